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
 * A guest sets a password with setAccountPassword (SET_PWD) and logs in with the UID and it
 * (startLoginWithSuid); the password page of setSuidPassword (AccountBindDialog) refuses a short
 * password and sets a valid one.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountPasswordTest {

    @Test
    public void passwordSetFromTheGameLogsInAndThePageRefusesAShortOne() throws Exception {
        AppRunner app = AppRunner.startGame();
        Activity game = app.gameActivity();
        SDKConnector.Login();
        app.settle(1500);
        app.tap("Guest");
        app.tap("img_close");
        String suid = AppRunner.lastLoginUid();

        List<Intent> results = new ArrayList<>();
        SDKManager.setAccountPassword(game, "secret123", results::add);
        app.settle(500);
        assertEquals(0, results.get(0).getIntExtra("state", -1));
        results.clear();
        SDKManager.startLoginWithSuid(game, suid, "secret123", results::add);
        app.settle(500);
        assertEquals(0, results.get(0).getIntExtra("state", -1));
        assertEquals(suid, results.get(0).getStringExtra("uid"));
        assertEquals(1, results.get(0).getIntExtra("pwdStatus", 0));

        List<String> status = new ArrayList<>();
        SDKManager.setSuidPassword(game, new IStatusListener() {
            @Override
            public void onSuccess() {
                status.add("success");
            }

            @Override
            public void onFailed(String msg) {
                status.add("failed " + msg);
            }
        });
        app.settle(1500);
        assertEquals("AccountBindDialog", app.topName());
        assertTrue(app.texts().toString(), app.texts().contains(suid));
        int setPasswordRequests = app.server.requests("v1/user/setPwd.lg").size();
        app.type("et_psd", "short1");
        app.tap("btn_modify_psd");
        assertEquals("Please enter a valid password of at least 8 characters", ShadowToast.getTextOfLatestToast());
        assertEquals("AccountBindDialog", app.topName());
        assertEquals(setPasswordRequests, app.server.requests("v1/user/setPwd.lg").size());

        app.type("et_psd", "another99");
        app.tap("btn_modify_psd");
        assertEquals("[success]", status.toString());
        assertEquals("another99", app.server.account(suid).password);
        assertEquals("UnityPlayerActivity", app.topName());
    }
}
