package com.zenretro.gplay.kowtw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.example.sdkserver.SdkServer;
import com.games.HZ.SDK.SDKConnector;
import com.misaza.global.SDKManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A login of an account whose deletion was applied for on the deletion page shows the tip with its
 * UID; continuing withdraws the deletion at the server and the login reaches Unity.
 */
@RunWith(RobolectricTestRunner.class)
public class PendingDeletionLoginTest {

    @Test
    public void pendingDeletionShowsItsTipAndContinuingLogsIn() throws Exception {
        AppRunner app = AppRunner.startGame();
        AppRunner.installPlayServices();
        SDKConnector.Login();
        app.settle(1500);
        app.tap("Google");
        app.answerOutside(Activity.RESULT_OK, new Intent().putExtra("id_token", "google-token-of-dee")
                .putExtra("display_name", "Dee").putExtra("email", "dee@mail.example"));
        SdkServer.Account player = app.server.accountByChannel(SdkServer.GOOGLE, "google-token-of-dee");
        // The login message Unity gets for this account, expected twice below.
        String login = "1|{\"uid\":\"" + player.suid + "\",\"Login\":\"1\"}";
        SDKManager.accountCancellation(app.gameActivity());
        app.settle(500);
        app.tapLink("Delete");
        // Calls the SDK's handlers by name: first cancelSuccess, then close.
        app.invokeSdkMethod("$1_10.5", "cancelSuccess");
        app.invokeSdkMethod("$2_20.5", "close");
        app.settle(3500); // the SDK ignores a login within 3.5 s of the last one

        SDKConnector.Login();
        app.settle(1500);
        assertEquals("AccountCancellatingTipDialog", app.topName());
        assertTrue(app.texts().toString(), app.texts().toString().contains(player.suid));
        // The second Login has sent Unity nothing yet; the tip holds it back until the player
        // continues.
        assertEquals("[0|null, " + login + "]", AppRunner.unityMessages().toString());

        app.tap("check");
        app.tap("btn_confirm");
        // The withdrawal reaches the server as actionLogout with type 1.
        assertEquals("1", app.server.requests("v1/user/actionLogout.lg").get(0).params.get("type"));
        assertFalse(player.deletionPending);
        assertEquals("UnityPlayerActivity", app.topName());
        // Only after continuing does the second login reach Unity, with the same message as the
        // first.
        assertEquals("[0|null, " + login + ", " + login + "]", AppRunner.unityMessages().toString());
    }
}
