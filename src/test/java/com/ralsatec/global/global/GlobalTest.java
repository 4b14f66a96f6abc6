/*
 * Checks that Global delivers one login result per resetForStartLogin. The first noticeLoginResult
 * sends an Intent built from the stored UserInfo, a later one carrying an error is dropped, and a
 * new reset re-arms delivery. The listener adds each Intent to a list, so the list size counts
 * deliveries.
 */
package com.ralsatec.global.global;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.ralsatec.global.domain.UserInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GlobalTest {

    @Test
    public void aLoginIsDeliveredOnceWithTheExtrasTheGameReads() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Global global = Global.getInstance();
        global.setApplicationContext(activity.getApplicationContext());
        List<Intent> delivered = new ArrayList<>();
        // Registers the activity and the listener; the delivery count below depends on this reset
        // arming exactly one answer.
        global.resetForStartLogin(activity, delivered::add);
        UserInfo user = new UserInfo();
        // The JSON's suid, accessToken, userType and pwdStatus are expected back as the extras
        // uid, token, userType and pwdStatus.
        user.parseJson(new JSONObject("{\"suid\":\"10000001\",\"accessToken\":\"token-1\",\"userType\":2,\"pwdStatus\":1}"));
        global.setLoginResult(user);

        global.noticeLoginResult();
        // a later close of the login page does not answer again
        global.noticeLoginResult(-1, "cancel");

        assertEquals(1, delivered.size());
        Intent result = delivered.get(0);
        // The default of -9 makes a missing extra fail; state 0 marks the successful login.
        assertEquals(0, result.getIntExtra("state", -9));
        assertEquals("10000001", result.getStringExtra("uid"));
        assertEquals("token-1", result.getStringExtra("token"));
        assertEquals(2, result.getIntExtra("userType", -9));
        assertEquals(1, result.getIntExtra("pwdStatus", -9));

        // the next login is delivered again
        global.resetForStartLogin(activity, delivered::add);
        global.noticeLoginResult();
        // A second entry shows that the reset re-armed delivery.
        assertEquals(2, delivered.size());
    }
}
