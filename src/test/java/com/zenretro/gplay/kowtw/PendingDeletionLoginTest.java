package com.zenretro.gplay.kowtw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.example.sdkserver.SdkServer;
import com.games.HZ.SDK.SDKConnector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A login of an account whose deletion is pending shows the tip with its UID; continuing withdraws
 * the deletion at the server and the login reaches Unity.
 */
@RunWith(RobolectricTestRunner.class)
public class PendingDeletionLoginTest {

    @Test
    public void pendingDeletionShowsItsTipAndContinuingLogsIn() throws Exception {
        AppRunner app = AppRunner.startGame();
        AppRunner.installPlayServices();
        SdkServer.Account player = app.server.createAccount(SdkServer.GOOGLE, "google-token-of-dee");
        player.deletionPending = true;
        player.logoutCreateTime = System.currentTimeMillis();

        SDKConnector.Login();
        app.settle(1500);
        app.tap("Google");
        app.answerOutside(Activity.RESULT_OK, new Intent().putExtra("id_token", "google-token-of-dee")
                .putExtra("display_name", "Dee").putExtra("email", "dee@mail.example"));
        assertEquals("AccountCancellatingTipDialog", app.topName());
        assertTrue(app.texts().toString(), app.texts().toString().contains(player.suid));
        assertEquals("[0|null]", AppRunner.unityMessages().toString());

        app.tap("check");
        app.tap("btn_confirm");
        assertEquals("1", app.server.requests("v1/user/actionLogout.lg").get(0).params.get("type"));
        assertFalse(player.deletionPending);
        assertEquals("UnityPlayerActivity", app.topName());
        assertEquals("[0|null, 1|{\"uid\":\"" + player.suid + "\",\"Login\":\"1\"}]", AppRunner.unityMessages().toString());
    }
}
