/*
 * Registers a Google account on the server under a token, then plays the login page and answers
 * the sign-in screen with that same id_token. It follows the token to the cToken of the
 * v1/login/lgn.lg request. The account's suid must reach Unity's last message, and its access
 * token must come back from GetTokenID.
 */
package com.zenretro.gplay.kowtw;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.example.sdkserver.SdkServer;
import com.games.HZ.SDK.SDKConnector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * SDKConnector.Login with the Google tile: Google's sign-in screen answers, the SDK logs the Google
 * account in at the server and Unity gets callback 1 with its uid.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleLoginTest {

    @Test
    public void googleLoginReachesUnity() throws Exception {
        AppRunner app = AppRunner.startGame();
        AppRunner.installPlayServices();
        SdkServer.Account player = app.server.createAccount(SdkServer.GOOGLE, "google-token-of-ann");

        SDKConnector.Login();
        // Gives the login page 1.5 s to appear before its Google tile is tapped.
        app.settle(1500);
        app.tap("Google");
        // Exactly one screen was started outside the app, and it must be the Google sign-in
        // action.
        assertEquals(1, app.outside.size());
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", app.outside.get(0).intent.getAction());
        app.answerOutside(Activity.RESULT_OK, new Intent().putExtra("id_token", "google-token-of-ann")
                .putExtra("display_name", "Ann").putExtra("email", "ann@mail.example"));

        assertEquals("UnityPlayerActivity", app.topName());
        assertEquals("google-token-of-ann", app.server.requests("v1/login/lgn.lg").get(0).params.get("cToken"));
        List<String> unity = AppRunner.unityMessages();
        // Only the latest Unity message is checked, in the form "1|" followed by the JSON with uid
        // and Login.
        assertEquals("1|{\"uid\":\"" + player.suid + "\",\"Login\":\"1\"}", unity.get(unity.size() - 1));
        assertEquals(player.accessToken, SDKConnector.GetTokenID());
    }
}
