/*
 * Calls SDKManager.getProtocolInfo and turns each returned map into an "id url name" string. The
 * test expects exactly the user, privacy and rule agreements in that order, each at its page under
 * SdkServer.BASE and named by its string resource.
 */
package com.zenretro.gplay.kowtw;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.example.sdkserver.SdkServer;
import com.misaza.global.SDKManager;
import com.ralsatec.global.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ProtocolInfoTest {

    @Test
    public void getProtocolInfoListsTheThreeAgreements() throws Exception {
        AppRunner app = AppRunner.startGame();
        Activity game = app.gameActivity();
        final List<String> shown = new ArrayList<>();

        SDKManager.getProtocolInfo(game, protocols -> {
            for (Object protocol : protocols) {
                Map<?, ?> entry = (Map<?, ?>) protocol;
                shown.add(entry.get("p_key_id") + " " + entry.get("p_key_url") + " " + entry.get("p_key_name"));
            }
        });
        // The callback is expected to have run within this settle; if it has not, the list stays
        // empty.
        app.settle(300);

        // List equality checks the count and the order of the agreements as well as their
        // contents.
        assertEquals(List.of(
                "p_type_user " + SdkServer.BASE + "agreement/user.html " + game.getString(R.string.hg_str_user_agreement),
                "p_type_privacy " + SdkServer.BASE + "agreement/privacy.html " + game.getString(R.string.hg_str_personnel_agreement),
                "p_type_rule " + SdkServer.BASE + "agreement/rule.html " + game.getString(R.string.hg_str_rule_agreement)), shown);
    }
}
