/*
 * Drives one guest through the password flow in a single test, using AppRunner to start the game,
 * tap the top window and read what the server stored. A plain IStatusListener appends each answer
 * as text to one list, which is cleared between calls. The steps must stay in order: the UID comes
 * from the guest login, and the password set on the page is later used to log in and is then
 * changed.
 */
package com.zenretro.gplay.kowtw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.games.HZ.SDK.SDKConnector;
import com.misaza.global.SDKManager;
import com.misaza.global.listener.IStatusListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * A guest closes the password page of setSuidPassword (AccountBindDialog) without a password, then
 * sets one there (the page refuses a short one) and logs in with the UID and it (startLoginWithSuid); with a password set,
 * the page's modify button opens ModifySuidPsd, whose two entries must match.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountPasswordTest {

    @Test
    public void passwordSetOnThePageLogsInAndIsChangedWithTwoMatchingEntries() throws Exception {
        AppRunner app = AppRunner.startGame();
        Activity game = app.gameActivity();
        // Login opens the SDK's login page over the game, and settle lets it show before Guest is
        // tapped.
        SDKConnector.Login();
        app.settle(1500);
        app.tap("Guest");
        app.tap("img_close");
        // The guest's UID is taken from the last message Unity received, which is the login
        // callback sent once the page closed.
        String suid = AppRunner.lastLoginUid();

        List<String> status = new ArrayList<>();
        // Keeping each answer as text lets one assertion check the whole sequence, for example
        // "[success]" after a single call.
        IStatusListener listener = new IStatusListener() {
            @Override
            public void onSuccess() {
                status.add("success");
            }

            @Override
            public void onFailed(String msg) {
                status.add("failed " + msg);
            }
        };
        SDKManager.setSuidPassword(game, listener);
        app.settle(1500);
        app.tap("img_back");
        // Closing without a password reports a failure with its reason, so the list holds exactly
        // one entry.
        assertEquals("[failed The password page was closed without a password set]", status.toString());
        status.clear();
        SDKManager.setSuidPassword(game, listener);
        app.settle(1500);
        assertEquals("AccountBindDialog", app.topName());
        assertTrue(app.texts().toString(), app.texts().contains(suid));
        app.type("et_psd", "short1");
        app.tap("btn_confirm");
        assertEquals("Please enter a valid password of at least 8 characters", ShadowToast.getTextOfLatestToast());
        assertEquals("AccountBindDialog", app.topName());
        // No setPwd request reached the server, so the page rejects "short1" (6 characters, fewer
        // than 8) before making any call.
        assertEquals(0, app.server.requests("v1/user/setPwd.lg").size());
        app.type("et_psd", "secret123");
        app.tap("btn_confirm");
        assertEquals("[success]", status.toString());
        assertEquals("UnityPlayerActivity", app.topName());

        List<Intent> results = new ArrayList<>();
        SDKManager.startLoginWithSuid(game, suid, "secret123", results::add);
        app.settle(500);
        assertEquals(0, results.get(0).getIntExtra("state", -1));
        assertEquals(suid, results.get(0).getStringExtra("uid"));
        // pwdStatus 1 shows that the UID login sees the password just set.
        assertEquals(1, results.get(0).getIntExtra("pwdStatus", 0));

        SDKManager.setSuidPassword(game, listener);
        app.settle(1500);
        app.tap("btn_modify_psd");
        assertEquals("ModifySuidPsd", app.topName());
        app.type("et_psd_first", "another99");
        app.type("et_psd_second", "another98");
        app.tap("btn_modify_psd");
        assertEquals("The two passwords do not match", ShadowToast.getTextOfLatestToast());
        // The mismatch leaves the server's stored password unchanged.
        assertEquals("secret123", app.server.account(suid).password);
        app.type("et_psd_second", "another99");
        app.tap("btn_modify_psd");
        assertEquals("Password changed", ShadowToast.getTextOfLatestToast());
        assertEquals("another99", app.server.account(suid).password);
        // After a successful change, the modify page closes back to the password page.
        assertEquals("AccountBindDialog", app.topName());
    }
}
