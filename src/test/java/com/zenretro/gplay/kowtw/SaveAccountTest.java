package com.zenretro.gplay.kowtw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.example.sdkserver.SdkServer;
import com.games.HZ.SDK.SDKConnector;
import com.ralsatec.global.global.GlobalSwitches;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * A guest switches to a new Google account: SaveAccountDialog offers to keep the guest's
 * progress, TOURIST_BIND moves the Google account onto the guest, and the game gets the guest's
 * UID.
 */
@RunWith(RobolectricTestRunner.class)
public class SaveAccountTest {

    @Test
    public void aNewAccountAfterAGuestSavesTheGuestsProgress() throws Exception {
        AppRunner app = AppRunner.startGame();
        assertTrue("the SDK has its INIT answer", app.await(GlobalSwitches::isReady, 20000));
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(playServices);
        SDKConnector.Login();
        app.settle(1500);
        app.tap("Guest");
        app.tap("img_close");
        List<String> unity = AppRunner.unityMessages();
        String guest = new JSONObject(unity.get(unity.size() - 1).substring(2)).getString("uid");

        SDKConnector.BindingAccount();
        app.settle(1500);
        app.tap("txt_switch_account");
        app.tap("layout_add_new_account");
        app.tap("Google");
        app.answerOutside(Activity.RESULT_OK, new Intent().putExtra("id_token", "google-new")
                .putExtra("email", "new@mail.example"));
        assertEquals("SaveAccountDialog", app.topName());
        app.tap("btn_confirm");
        assertEquals("RelationTipDialog", app.topName());
        app.settle(3500);
        assertEquals("UnityPlayerActivity", app.topName());
        unity = AppRunner.unityMessages();
        assertEquals(guest, new JSONObject(unity.get(unity.size() - 1).substring(2)).getString("uid"));
        SdkServer.Account saved = app.server.account(guest);
        assertEquals("google-new", saved.binds.get(SdkServer.GOOGLE));
        assertNull(saved.deviceId);
    }
}
