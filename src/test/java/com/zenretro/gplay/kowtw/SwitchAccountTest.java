package com.zenretro.gplay.kowtw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.example.sdkserver.SdkServer;
import com.facebook.FacebookActivity;
import com.facebook.FacebookStandIn;
import com.games.HZ.SDK.SDKConnector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Logins with a given channel: a cancelled one answers -1 and gives Unity nothing, a LINE login
 * whose screen cannot start answers -2; the game's SwitchAccount with a Facebook account the server
 * does not know answers state 2, the game registers it and Unity gets callback 1; a second LINE
 * login (its cached token alone) is the same account.
 */
@RunWith(RobolectricTestRunner.class)
public class SwitchAccountTest {

    @Test
    public void cancelAnswersMinusOneAndAnUnknownAccountIsRegistered() throws Exception {
        AppRunner app = AppRunner.startGame();

        // the LINE login of the facade, cancelled on LINE's screen
        List<Integer> states = new ArrayList<>();
        // 9 as the default, so a missing state shows up as 9 rather than as a real state.
        com.misaza.global.SDKManager.lineLogin(app.gameActivity(), data -> states.add(data.getIntExtra("state", 9)));
        app.settle(1500);
        // The first outside launch is LINE's login screen.
        assertEquals("com.linecorp.linesdk.auth.LOGIN", app.outside.get(0).intent.getAction());
        app.answerOutside(Activity.RESULT_CANCELED, null);
        assertEquals("[-1]", states.toString());
        assertEquals("UnityPlayerActivity", app.topName());

        // LINE's screen cannot be started: the login fails (-2) instead of waiting
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Wait past the 3.5 s in which the SDK ignores another login.
        app.settle(3500);
        com.misaza.global.SDKManager.lineLogin(app.gameActivity(), data -> states.add(data.getIntExtra("state", 9)));
        app.settle(1500);
        // Switched off again so that later screens can start.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        assertEquals("[-1, -2]", states.toString());
        assertEquals("UnityPlayerActivity", app.topName());

        // the game's SwitchAccount (Facebook), cancelled: Unity receives nothing
        SDKConnector.SwitchAccount();
        app.settle(1500);
        assertTrue(app.topActivity() instanceof FacebookActivity);
        app.topActivity().finish();
        app.settle(1500);
        assertEquals("UnityPlayerActivity", app.topName());
        // 0|null was already there; the cancelled switch adds nothing.
        assertEquals("[0|null]", AppRunner.unityMessages().toString());

        // a Facebook account the server does not know: state 2, the game registers it
        SDKConnector.SwitchAccount();
        app.settle(1500);
        app.topActivity().setResult(Activity.RESULT_OK, FacebookStandIn.loginResult("fb-token-of-cid", "fb-cid"));
        app.topActivity().finish();
        app.settle(1500);
        // The unknown account leads to exactly one checkreg request.
        assertEquals(1, app.server.requests("v1/login/checkreg.lg").size());
        SdkServer.Account player = app.server.accountByChannel(SdkServer.FB, "fb-cid");
        assertEquals("UnityPlayerActivity", app.topName());
        assertEquals("[0|null, 1|{\"uid\":\"" + player.suid + "\",\"Login\":\"1\"}]", AppRunner.unityMessages().toString());
        // The token the game reads is the one of the newly registered account.
        assertEquals(player.accessToken, SDKConnector.GetTokenID());

        // LINE on the login page of suidLogin, twice: the second login sends the cached token
        // alone and is the same account
        List<String> uids = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            // Each round waits out the 3.5 s in which a new login is ignored.
            app.settle(3500);
            com.misaza.global.SDKManager.suidLogin(app.gameActivity(), data -> uids.add(data.getStringExtra("uid")));
            app.settle(1500);
            app.tap("LINE");
            // Only the first round answers LINE's screen; the second relies on the cached token.
            if (i == 0) {
                app.answerOutside(Activity.RESULT_OK, new Intent().putExtra("access_token", "line-token-of-lee")
                        .putExtra("user_id", "U1001").putExtra("display_name", "Lee"));
            }
        }
        String lee = app.server.accountByChannel(SdkServer.LINE, "U1001").suid;
        assertEquals(List.of(lee, lee), uids);
    }
}
