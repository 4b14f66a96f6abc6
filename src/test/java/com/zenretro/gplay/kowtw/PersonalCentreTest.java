package com.zenretro.gplay.kowtw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.example.sdkserver.SdkServer;
import com.games.HZ.SDK.SDKConnector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The game's BindingAccount: the personal centre shows the binds the server reports and stays
 * open; a Google bind the server refuses shows RelationFailedDialog and marks the row for a retry.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonalCentreTest {

    @Test
    public void personalCentreShowsTheBindsAndABindTheServerRefuses() throws Exception {
        AppRunner app = AppRunner.startGame();
        AppRunner.installPlayServices();
        SDKConnector.Login();
        app.settle(1500);
        app.tap("Guest");
        app.tap("img_close");
        SdkServer.Account guest = app.server.account(AppRunner.lastLoginUid());
        guest.binds.put(SdkServer.LINE, "line-friend");

        SDKConnector.BindingAccount();
        app.settle(1500);
        assertEquals("AlreadyRelatedDialog", app.topName());
        List<String> texts = app.texts();
        assertTrue(texts.toString(), texts.contains("UID : " + guest.suid));
        int line = texts.indexOf("line-friend");
        assertEquals("Bound", texts.get(line + 1));
        assertEquals("Bind", texts.get(texts.indexOf("Google") + 1));
        assertEquals(1, app.server.requests("v1/user/bindstatus.lg").size());

        // a Google account that belongs to someone else: the server refuses the bind
        app.server.createAccount(SdkServer.GOOGLE, "google-of-another");
        app.tap("txt_relation_google_status");
        app.answerOutside(Activity.RESULT_OK, new Intent().putExtra("id_token", "google-of-another")
                .putExtra("display_name", "Other").putExtra("email", "other@mail.example"));
        assertEquals("RelationFailedDialog", app.topName());
        assertTrue(app.texts().toString(), app.texts().contains("this google account is bound to another account"));
        app.tap("btn_confirm");
        assertEquals("AlreadyRelatedDialog", app.topName());
        assertEquals("Binding failed, tap to retry", app.texts().get(app.texts().indexOf("Google") + 1));

        // the retry with the player's own Google account binds it; the tip closes the centre by itself
        app.tap("txt_relation_google_status");
        app.answerOutside(Activity.RESULT_OK, new Intent().putExtra("id_token", "google-of-the-guest")
                .putExtra("display_name", "Guest").putExtra("email", "guest@mail.example"));
        assertEquals("RelationTipDialog", app.topName());
        assertEquals("google-of-the-guest", guest.binds.get(SdkServer.GOOGLE));
        app.settle(3500);
        assertEquals("UnityPlayerActivity", app.topName());

        // "switch account" leaves the centre for the account list
        SDKConnector.BindingAccount();
        app.settle(1500);
        assertEquals("Bound", app.texts().get(app.texts().indexOf("google-of-the-guest") + 1));
        app.tap("txt_switch_account");
        assertEquals("LoginHistoryDialog", app.topName());
    }
}
