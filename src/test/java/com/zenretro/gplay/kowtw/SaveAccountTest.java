/*
 * Drives the account-binding flow through the SDK's own screens on a Robolectric game activity
 * backed by an in-process SDK server. It then checks both what Unity was told about the login and
 * what the server stored.
 */
package com.zenretro.gplay.kowtw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;

import com.example.sdkserver.SdkServer;
import com.games.HZ.SDK.SDKConnector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        AppRunner.installPlayServices();
        SDKConnector.Login();
        app.settle(1500);
        // Logs in as a guest first; the UID recorded just after is the one the later bind must
        // keep.
        app.tap("Guest");
        app.tap("img_close");
        List<String> unity = AppRunner.unityMessages();
        String guest = AppRunner.lastLoginUid();

        SDKConnector.BindingAccount();
        app.settle(1500);
        app.tap("txt_switch_account");
        app.tap("layout_add_new_account");
        app.tap("Google");
        // Plays back the Google sign-in screen's answer with a token the server has not seen,
        // which is what makes the save-progress dialog appear.
        app.answerOutside(Activity.RESULT_OK, new Intent().putExtra("id_token", "google-new")
                .putExtra("email", "new@mail.example"));
        assertEquals("SaveAccountDialog", app.topName());
        app.tap("btn_confirm");
        assertEquals("RelationTipDialog", app.topName());
        // No tap follows, so RelationTipDialog must close by itself within this wait and hand
        // control back to the game.
        app.settle(3500);
        assertEquals("UnityPlayerActivity", app.topName());
        unity = AppRunner.unityMessages();
        assertEquals(guest, AppRunner.lastLoginUid());
        // Looking the account up by the guest UID proves the Google token landed on the guest's
        // record rather than on a new account.
        SdkServer.Account saved = app.server.account(guest);
        assertEquals("google-new", saved.binds.get(SdkServer.GOOGLE));
        // Binding Google is expected to clear the guest's device id on the server.
        assertNull(saved.deviceId);
    }
}
