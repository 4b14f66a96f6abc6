package com.zenretro.gplay.kowtw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.example.sdkserver.SdkServer;
import com.facebook.FacebookStandIn;
import com.games.HZ.SDK.SDKConnector;
import com.ralsatec.global.bean.SdkUser;
import com.ralsatec.global.utils.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The game's BindingAccount: the personal centre shows the binds the server reports and stays
 * open; a Google bind the server refuses shows RelationFailedDialog and marks the row for a retry;
 * a bind's tip closed with its button records the login only then.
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
        // The bind is set at the server only, so the centre can show it only from what bindstatus
        // reports.
        guest.binds.put(SdkServer.LINE, "line-friend");

        SDKConnector.BindingAccount();
        app.settle(1500);
        assertEquals("AlreadyRelatedDialog", app.topName());
        List<String> texts = app.texts();
        assertTrue(texts.toString(), texts.contains("UID : " + guest.suid));
        int line = texts.indexOf("line-friend");
        // A row's status is the text right after its name, so this depends on the order of the
        // views.
        assertEquals("Bound", texts.get(line + 1));
        assertEquals("Bind", texts.get(texts.indexOf("Google") + 1));
        // Opening the centre asks the server for the binds exactly once.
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
        // After a refusal the row's status asks for a retry instead of showing Bind.
        assertEquals("Binding failed, tap to retry", app.texts().get(app.texts().indexOf("Google") + 1));

        // the retry with the player's own Google account binds it; the tip closes the centre by itself
        app.tap("txt_relation_google_status");
        app.answerOutside(Activity.RESULT_OK, new Intent().putExtra("id_token", "google-of-the-guest")
                .putExtra("display_name", "Guest").putExtra("email", "guest@mail.example"));
        assertEquals("RelationTipDialog", app.topName());
        assertEquals("google-of-the-guest", guest.binds.get(SdkServer.GOOGLE));
        // Wait out the tip's timer, which closes the centre without a tap.
        app.settle(3500);
        assertEquals("UnityPlayerActivity", app.topName());

        // a Facebook bind whose tip is closed with its button: the tip's timer records nothing more
        SDKConnector.BindingAccount();
        app.settle(1500);
        app.tap("txt_relation_fb_status");
        // Facebook's screen is answered by setting its result and finishing it.
        app.topActivity().setResult(Activity.RESULT_OK, FacebookStandIn.loginResult("fb-of-the-guest", "fb-guest"));
        app.topActivity().finish();
        app.settle(1500);
        assertEquals("RelationTipDialog", app.topName());
        app.tap("img_close");
        // Counted after the tip is closed with its button; the 3.5 s wait then shows its timer
        // adds no login.
        int logins = loginsOf(guest.suid);
        app.settle(3500);
        assertEquals(logins, loginsOf(guest.suid));

        // "switch account" leaves the centre for the account list
        SDKConnector.BindingAccount();
        app.settle(1500);
        // The Google bind made above is still reported when the centre opens again.
        assertEquals("Bound", app.texts().get(app.texts().indexOf("google-of-the-guest") + 1));
        app.tap("txt_switch_account");
        assertEquals("LoginHistoryDialog", app.topName());
    }

    /** The logins the history counts for this uid. */
    private static int loginsOf(String suid) {
        // The sum over every history entry with this uid; 0 when the uid has none.
        int logins = 0;
        for (SdkUser user : CommonUtils.getHistoryUserList(RuntimeEnvironment.getApplication())) {
            if (user.sdkUserId.equals(suid)) logins += user.localLoginCount;
        }
        return logins;
    }
}
