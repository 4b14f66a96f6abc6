/*
 * Checks that BDCSDKConnector's static calls reach RecordSDK once AppRunner.startGame has run: a
 * recorded action, the ad JSON, the device id from ConfigSDK, and the server configuration for the
 * channel the game started with.
 */
package com.games.HZ.SDK.BDCSDK;

import static org.junit.Assert.assertEquals;

import com.games.HZ.SDK.SDKConfig;
import com.yingxiong.common.ConfigSDK;
import com.yingxiong.recordsdk.RecordSDK;
import com.zenretro.gplay.kowtw.AppRunner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BDCSDKConnectorTest {

    @Test
    public void theGamesReportsReachRecordSdk() throws Exception {
        AppRunner.startGame();

        // the call's id and name win over the same keys in the JSON
        BDCSDKConnector.RecordAction("level_up", "1001", "{\"level\":\"5\",\"role_id\":\"r1\",\"event_id\":\"old\"}");
        // Actions are appended in order, so the entry at size() - 1 is the one just sent, and its
        // event_id must be "1001" and not the JSON's "old".
        List<Map<String, String>> actions = RecordSDK.getInstance().getRecordedActions();
        Map<String, String> action = actions.get(actions.size() - 1);
        assertEquals("1001", action.get("event_id"));
        assertEquals("level_up", action.get("event_name"));
        assertEquals("5", action.get("level"));
        assertEquals("r1", action.get("role_id"));

        BDCSDKConnector.RecordAdJson("{\"ad\":\"banner\"}");
        // RecordAdJson passes the string through unchanged, so an exact text match is expected.
        assertEquals("{\"ad\":\"banner\"}", RecordSDK.getInstance().getAdsJson());

        // GetDeviceId must hand back the same value that ConfigSDK holds rather than producing one
        // of its own.
        assertEquals(ConfigSDK.instance().getDeviceId(), BDCSDKConnector.GetDeviceId());

        // the configuration RecordSDK sent for the channel the game started with
        JSONObject server = new JSONObject(BDCSDKConnector.GetBDCValue());
        assertEquals(SDKConfig.BDC_SDK_APPID, server.getString("channel_id"));
        assertEquals(SDKConfig.BDC_SDK_APPNAME, server.getString("channel_name"));
        assertEquals("0", server.getString("app_channel_id"));
    }
}
