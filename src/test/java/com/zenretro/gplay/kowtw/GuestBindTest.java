/*
 * Drives a guest login into the bind reminder, accepts it, and picks Google in RelationDialog. The
 * sign-in screen is answered with an id_token. RelationTipDialog must then close by itself within
 * 3.5 s and the login reach the game. The last Unity message's uid is used to fetch the account
 * from the server, whose Google bind must equal that token.
 */
package com.zenretro.gplay.kowtw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.example.sdkserver.SdkServer;
import com.games.HZ.SDK.SDKConnector;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * A guest saves the account from the reminder after login: BindDialog, RelationDialog, Google
 * sign-in, THIRD_BIND, RelationTipDialog closing by itself, and the login reaches the game.
 */
@RunWith(RobolectricTestRunner.class)
public class GuestBindTest {

    @Test
    public void guestBindsGoogleFromTheReminderAndTheLoginCompletes() throws Exception {
        AppRunner app = AppRunner.startGame();
        AppRunner.installPlayServices();
        SDKConnector.Login();
        app.settle(1500);
        app.tap("Guest");
        assertEquals("BindDialog", app.topName());
        app.tap("btn_confirm");
        assertEquals("RelationDialog", app.topName());
        assertTrue(app.texts().toString(), app.texts().contains("Google"));
        // At this point Unity has received exactly one message; the message list is printed on
        // failure.
        assertTrue(AppRunner.unityMessages().toString(), AppRunner.unityMessages().size() == 1);

        app.tap("layout_google");
        // Only id_token and email are supplied, with no display name.
        app.answerOutside(Activity.RESULT_OK, new Intent().putExtra("id_token", "google-of-the-guest")
                .putExtra("email", "guest@mail.example"));
        assertEquals("RelationTipDialog", app.topName());
        app.settle(3500);
        assertEquals("UnityPlayerActivity", app.topName());
        List<String> unity = AppRunner.unityMessages();
        // substring(2) drops the "1|" prefix, assuming a one-digit callback code.
        JSONObject login = new JSONObject(unity.get(unity.size() - 1).substring(2));
        assertEquals("1", login.getString("Login"));
        SdkServer.Account guest = app.server.account(login.getString("uid"));
        assertEquals("google-of-the-guest", guest.binds.get(SdkServer.GOOGLE));
    }
}
