/*
 * One test logs in by UID and password an account created through Facebook on the server, binds
 * Google twice, and then reads the bind state and the personal centre. A single results list
 * collects the Intent of each callback and is cleared before each call, so results.get(0) is that
 * call's answer. Each Google sign-in is answered through answerOutside, and the id_token of that
 * answer is the id the server binds.
 */
package com.zenretro.gplay.kowtw;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.example.sdkserver.SdkServer;
import com.games.HZ.SDK.SDKConnector;
import com.misaza.global.SDKManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * bindGoogle from the game: Google sign-in, THIRD_BIND, and the listener's answer; a Google
 * account bound elsewhere gets the server's error; getBindState then reports the bind.
 */
@RunWith(RobolectricTestRunner.class)
public class BindThirdTest {

    @Test
    public void bindGoogleAnswersAndGetBindStateShowsItBound() throws Exception {
        AppRunner app = AppRunner.startGame();
        // Play services must be installed for the SDK to start Google sign-in.
        AppRunner.installPlayServices();
        Activity game = app.gameActivity();
        SdkServer.Account player = app.server.createAccount(SdkServer.FB, "fb-player");
        // The password is set on the server account directly, so startLoginWithSuid can log in
        // with it.
        player.password = "secret123";
        List<Intent> results = new ArrayList<>();
        SDKManager.startLoginWithSuid(game, player.suid, "secret123", results::add);
        app.settle(500);
        // This Google id already belongs to a second account, so binding it to the player must
        // fail.
        app.server.createAccount(SdkServer.GOOGLE, "google-of-another");

        results.clear();
        SDKManager.bindGoogle(game, results::add);
        app.settle(500);
        app.answerOutside(Activity.RESULT_OK, new Intent().putExtra("id_token", "google-of-another")
                .putExtra("email", "other@mail.example"));
        assertEquals(1, results.size());
        // state -2 carries the server's message, and no SDK page stays open over the game.
        assertEquals(-2, results.get(0).getIntExtra("state", 0));
        assertEquals("this google account is bound to another account", results.get(0).getStringExtra("msg"));
        assertEquals("UnityPlayerActivity", app.topName());

        results.clear();
        SDKManager.bindGoogle(game, results::add);
        app.settle(500);
        app.answerOutside(Activity.RESULT_OK, new Intent().putExtra("id_token", "google-of-the-player")
                .putExtra("email", "player@mail.example"));
        assertEquals(1, results.size());
        assertEquals(0, results.get(0).getIntExtra("state", -1));
        assertEquals(2, results.get(0).getIntExtra("userType", 0));
        // The server now records the second id_token under the player's Google bind.
        assertEquals("google-of-the-player", player.binds.get(SdkServer.GOOGLE));
        assertEquals("UnityPlayerActivity", app.topName());

        results.clear();
        SDKManager.getBindState(game, results::add);
        app.settle(500);
        assertEquals(0, results.get(0).getIntExtra("state", -1));
        JSONObject bindState = new JSONObject(results.get(0).getStringExtra("bindState"));
        assertEquals(1, bindState.getInt("googleBind"));
        // fbBind is 1 because the account was created through Facebook, googleBind is 1 from the
        // bind just made, and lineBind stays 0.
        assertEquals(1, bindState.getInt("fbBind"));
        assertEquals(0, bindState.getInt("lineBind"));

        // the personal centre after this UID login shows the bind too
        SDKConnector.BindingAccount();
        app.settle(1500);
        assertEquals("AlreadyRelatedDialog", app.topName());
        List<String> texts = app.texts();
        // In view order, the text after the Google id in the personal centre is that id's bind
        // label.
        assertEquals("Bound", texts.get(texts.indexOf("google-of-the-player") + 1));
    }
}
