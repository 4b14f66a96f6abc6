package com.zenretro.gplay.kowtw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.example.sdkserver.SdkServer;
import com.games.HZ.SDK.SDKConnector;
import com.ralsatec.global.R;
import com.ralsatec.global.bean.SdkUser;
import com.ralsatec.global.utils.CommonUtils;
import com.ralsatec.global.utils.SharedPrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * SDKConnector.Login with a login history: the latest account logs in again by itself and the
 * welcome banner hands the login to Unity when it closes; its "switch account" opens the history
 * list, where another account is added, an entry is removed and the remaining one logs in; a login
 * on suidLogin's page is recorded as well. The list puts the most used account first, then the
 * newest login, and still offers its accounts when none is the latest login.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginHistoryTest {

    @Test
    public void loginWithAHistory() throws Exception {
        AppRunner app = AppRunner.startGame();
        AppRunner.installPlayServices();

        // first login: a guest who asks not to be reminded to save the account
        SDKConnector.Login();
        app.settle(1500);
        app.tap("Guest");
        // btn_cancel on BindDialog declines the reminder to save the account.
        app.tap("btn_cancel");
        String guestSuid = lastUid();
        // The masked name keeps the first 3 characters and everything from index 7, e.g.
        // "12345678901" becomes "123****8901". The suid needs at least 7 characters.
        String guestName = guestSuid.substring(0, 3) + "****" + guestSuid.substring(7);
        app.settle(3500); // the SDK ignores a login within 3.5 s of the last one

        // second login: the guest logs in again by itself; "switch account" on its banner opens
        // the history, from which a Google account is added (the stored guest offers to save it)
        SDKConnector.Login();
        // A login that happens by itself shows the welcome banner with btnSwitch; it can take a
        // while to appear.
        assertTrue(app.awaitView("btnSwitch", 20000));
        assertTrue(app.texts().toString(), app.texts().contains(guestName));
        app.tap("btnSwitch");
        assertEquals("LoginHistoryDialog", app.topName());
        app.tap("img_help");
        app.tap("img_back");
        assertEquals("LoginHistoryDialog", app.topName());
        app.tap("layout_add_new_account");
        app.tap("Google");
        app.answerOutside(Activity.RESULT_OK, new Intent().putExtra("id_token", "google-token-of-eve")
                .putExtra("display_name", "Eve").putExtra("email", "eve@mail.example"));
        assertEquals("SaveAccountDialog", app.topName());
        app.tap("btn_cancel");
        SdkServer.Account eve = app.server.accountByChannel(SdkServer.GOOGLE, "google-token-of-eve");
        assertEquals(eve.suid, lastUid());
        // Unity's messages minus one count the logins handed over: the guest's and Eve's make 2.
        assertEquals(2, AppRunner.unityMessages().size() - 1);
        app.settle(3500);

        // third login: Eve logs in by herself with the stored Google token; the banner closes by
        // itself and hands the login to Unity
        SDKConnector.Login();
        assertTrue(app.awaitView("btnSwitch", 20000));
        assertTrue(app.texts().toString(), app.texts().contains("Eve"));
        // While the banner is open, Eve's login has not reached Unity yet.
        assertEquals(2, AppRunner.unityMessages().size() - 1);
        app.settle(3500);
        assertEquals("UnityPlayerActivity", app.topName());
        // Closing the banner hands the login over, making 3.
        assertEquals(3, AppRunner.unityMessages().size() - 1);
        assertEquals(eve.suid, lastUid());
        List<SdkServer.Received> logins = app.server.requests("v1/login/lgn.lg");
        // The login that happened by itself sent the stored Google token as cToken.
        assertEquals("google-token-of-eve", logins.get(logins.size() - 1).params.get("cToken"));

        // fourth login: from the history list Eve's entry is removed, and the guest logs in
        SDKConnector.Login();
        assertTrue(app.awaitView("btnSwitch", 20000));
        app.tap("btnSwitch");
        app.tap("layout_more_account");
        View row = app.findView("Eve");
        while (row.findViewById(R.id.layout_del_account) == null) row = (View) row.getParent();
        row.findViewById(R.id.layout_del_account).performClick();
        app.settle(1500);
        assertEquals("DeleteTipDialog", app.topName());
        app.tap("btnSure");
        assertEquals("LoginHistoryDialog", app.topName());
        assertTrue(app.texts().toString(), app.texts().contains(guestName));
        // btnLogin logs in the account shown on the page, now the guest.
        app.tap("btnLogin");
        assertEquals("UnityPlayerActivity", app.topName());
        assertEquals(4, AppRunner.unityMessages().size() - 1);
        assertEquals(guestSuid, lastUid());
        app.settle(3500);

        // a Google login on the login page of suidLogin answers its listener and is recorded too:
        // the next login is Fay's, by itself
        List<Intent> answers = new ArrayList<>();
        // suidLogin answers its listener with an Intent whose "uid" extra is the account's suid.
        com.misaza.global.SDKManager.suidLogin(app.gameActivity(), answers::add);
        app.settle(1500);
        app.tap("Google");
        app.answerOutside(Activity.RESULT_OK, new Intent().putExtra("id_token", "google-token-of-fay")
                .putExtra("display_name", "Fay").putExtra("email", "fay@mail.example"));
        // btn_cancel closes SaveAccountDialog without saving.
        app.tap("btn_cancel");
        SdkServer.Account fay = app.server.accountByChannel(SdkServer.GOOGLE, "google-token-of-fay");
        assertEquals(fay.suid, answers.get(0).getStringExtra("uid"));
        app.settle(3500);
        SDKConnector.Login();
        assertTrue(app.awaitView("btnSwitch", 20000));
        assertTrue(app.texts().toString(), app.texts().contains("Fay"));
        app.settle(3500);
        assertEquals(fay.suid, lastUid());

        // Gus logs in, a month after Fay's last login (her stored login time is moved back)
        SDKConnector.Login();
        assertTrue(app.awaitView("btnSwitch", 20000));
        app.tap("btnSwitch");
        app.tap("layout_add_new_account");
        app.tap("Google");
        app.answerOutside(Activity.RESULT_OK, new Intent().putExtra("id_token", "google-token-of-gus")
                .putExtra("display_name", "Gus").putExtra("email", "gus@mail.example"));
        app.tap("btn_cancel");
        ArrayList<SdkUser> history = CommonUtils.getHistoryUserList(app.gameActivity());
        for (SdkUser user : history) {
            // 30 days is 2,592,000,000 ms. Fay's last login now predates Gus's, so Gus is the
            // newest.
            if (user.sdkUserId.equals(fay.suid)) user.lastLoginTime -= Duration.ofDays(30).toMillis();
        }
        // The changed list is written back under loginSwitchAccount before the account list is
        // opened.
        SharedPrefsHelper.getInstance(app.gameActivity()).put("loginSwitchAccount", history);

        // logged out, the account list puts the most used account (the guest) first, then the
        // newest login; Gus, the latest login, is removed and the page left
        com.misaza.global.SDKManager.logout(app.gameActivity());
        com.misaza.global.SDKManager.switchAccount(app.gameActivity(), answers::add);
        app.settle(1500);
        app.tap("layout_more_account");
        List<String> rows = app.texts();
        // Expected order: the guest (most used), then Gus (newest login), then Fay.
        assertTrue(rows.toString(), rows.indexOf(guestName) < rows.indexOf("Gus") && rows.indexOf("Gus") < rows.indexOf("Fay"));
        row = app.findView("Gus");
        while (row.findViewById(R.id.layout_del_account) == null) row = (View) row.getParent();
        row.findViewById(R.id.layout_del_account).performClick();
        app.settle(1500);
        app.tap("btnSure");
        // Finishing the page leaves it without a login.
        app.topActivity().finish();
        app.settle(1500);

        // opened again, the page has no latest login to show; its list still offers the
        // accounts, and Fay logs in from it
        answers.clear();
        com.misaza.global.SDKManager.switchAccount(app.gameActivity(), answers::add);
        app.settle(1500);
        assertEquals("LoginHistoryDialog", app.topName());
        app.tap("layout_more_account");
        // tapItem selects Fay's row; btnLogin then logs in the selected account.
        app.tapItem("Fay");
        app.tap("btnLogin");
        assertEquals(fay.suid, answers.get(0).getStringExtra("uid"));
    }

    private static String lastUid() throws Exception {
        List<String> unity = AppRunner.unityMessages();
        String last = unity.get(unity.size() - 1);
        assertTrue(last, last.startsWith("1|"));
        // Drops the "1|" prefix to read the login's JSON.
        return new org.json.JSONObject(last.substring(2)).getString("uid");
    }
}
