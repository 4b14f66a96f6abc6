package com.zenretro.gplay.kowtw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.example.sdkserver.SdkServer;
import com.games.HZ.SDK.SDKConnector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * SDKConnector.Login with the account tile: the account and password page refuses a wrong
 * password and stays open; the right one logs in and Unity gets callback 1.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountLoginTest {

    @Test
    public void accountLoginRefusesAWrongPasswordAndReachesUnity() throws Exception {
        AppRunner app = AppRunner.startGame();
        SdkServer.Account player = app.server.createAccount(SdkServer.GOOGLE, "google-of-bob");
        player.loginName = "bob";
        player.password = "bob-secret-1";

        SDKConnector.Login();
        app.settle(1500);
        app.tap("Account");
        assertEquals("AccountPsdLogin", app.topName());
        app.type("et_account", "bob");
        app.type("et_account_psd", "not-his-password");
        app.tap("btn_account_confirm");
        // A refused password shows a toast and keeps the page. Unity has received nothing beyond
        // its first message.
        assertEquals("Wrong account or password", ShadowToast.getTextOfLatestToast());
        assertEquals("AccountPsdLogin", app.topName());
        assertEquals("[0|null]", AppRunner.unityMessages().toString());

        // a moment later (the SDK ignores a second login within 3.5 s) the right password
        app.settle(3500);
        app.type("et_account_psd", "bob-secret-1");
        // settle above ran at least 3500 ms, which clears the window in which a second login is
        // ignored.
        app.tap("btn_account_confirm");
        assertEquals("UnityPlayerActivity", app.topName());
        List<String> unity = AppRunner.unityMessages();
        // The last Unity message is callback 1, with the uid and the Login flag as JSON.
        assertEquals("1|{\"uid\":\"" + player.suid + "\",\"Login\":\"1\"}", unity.get(unity.size() - 1));
        // The SDK now holds the account's access token.
        assertEquals(player.accessToken, SDKConnector.GetTokenID());
    }
}
