package com.zenretro.gplay.kowtw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.example.sdkserver.SdkServer;
import com.games.HZ.SDK.SDKConnector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The game's SDKConnector.Login played as a guest: the login page, the server's refusal of a device
 * with several guests, then the guest login, its reminder to save the account and Unity's callback 1.
 */
@RunWith(RobolectricTestRunner.class)
public class GuestLoginTest {

    @Test
    public void guestLoginReachesUnity() throws Exception {
        AppRunner app = AppRunner.startGame();
        // The guests are created on the device id the SDK sent at init, so the server sees two
        // guests on this device.
        String deviceId = app.server.requests("v1/sys/init.lg").get(0).params.get("deviceId");
        SdkServer.Account first = app.server.createTourist(deviceId);
        SdkServer.Account second = app.server.createTourist(deviceId);

        SDKConnector.Login();
        app.settle(1500);
        assertEquals("LoginDialog", app.topName());
        assertEquals("[Google, Facebook, Twitter, Guest, LINE, Account, User Agreement Privacy Policy Game Rules]",
                app.texts().toString());

        // two guests on this device: the server answers code 1 and the login stops there
        app.tap("Guest");
        assertEquals("MoreTouristDialog", app.topName());
        // The dialog lists both guests' suids, in creation order.
        assertTrue(app.texts().toString(), app.texts().toString().contains(first.suid + ", " + second.suid));
        app.tap("txt_right");
        assertEquals("UnityPlayerActivity", app.topName());
        // Leaving the dialog hands Unity callback 0 with a null payload, and nothing else.
        assertEquals("[0|null]", AppRunner.unityMessages().toString());

        // one guest left: it logs in, is reminded to save the account, and Unity gets callback 1
        second.deviceId = null;
        app.settle(3500); // the SDK ignores a login within 3.5 s of the last one
        SDKConnector.Login();
        app.settle(1500);
        app.tap("Guest");
        assertEquals("BindDialog", app.topName());
        app.tap("btn_confirm");
        assertEquals("RelationDialog", app.topName());
        // Closing RelationDialog skips binding; the login still reaches Unity.
        app.tap("img_close");
        assertEquals("UnityPlayerActivity", app.topName());
        List<String> unity = AppRunner.unityMessages();
        assertEquals("1|{\"uid\":\"" + first.suid + "\",\"Login\":\"1\"}", unity.get(unity.size() - 1));
        // The token the game reads afterwards is the logged-in guest's access token.
        assertEquals(first.accessToken, SDKConnector.GetTokenID());
    }
}
