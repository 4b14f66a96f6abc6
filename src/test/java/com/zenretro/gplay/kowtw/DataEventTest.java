/*
 * Checks that the JSON events the SDK hands to its data-event listener carry the role the game
 * set. The test starts the game and analysis, and collects each event string as a parsed
 * JSONObject. It then sets a role and tracks a custom event, and looks the results up by event
 * name after a short settle.
 */
package com.zenretro.gplay.kowtw;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.misaza.global.SDKManager;
import com.misaza.global.domain.RoleInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataEventTest {

    @Test
    public void dataEventListenerReceivesTrackedEventsWithTheRole() throws Exception {
        AppRunner app = AppRunner.startGame();
        Activity game = app.gameActivity();
        final List<JSONObject> events = new ArrayList<>();
        SDKManager.startAnalyze(game, null);
        SDKManager.setDataEventListener(json -> {
            try {
                events.add(new JSONObject(json));
            } catch (Exception e) {
                // A string that is not valid JSON fails the test at once, with the raw text as the
                // message, instead of being dropped.
                throw new AssertionError(json, e);
            }
        });

        RoleInfo role = new RoleInfo();
        role.setRoleId("r1");
        role.setRoleName("Hero");
        role.setRoleLevel("12");
        role.setServerId("s1");
        role.setServerName("Server 1");
        // Setting a role is expected to emit a create_role_success event whose properties carry
        // the role name.
        SDKManager.setRoleInfo(game, role);
        // The level 13 sent here should come back as an int in the properties of level_up. The
        // role id of the role set above and the game id should be merged in beside it.
        SDKManager.track(game, "level_up", "{\"level\":13}");
        app.settle(300);

        JSONObject created = event(events, "create_role_success");
        assertEquals("Hero", created.getJSONObject("properties").getString("role_name"));
        JSONObject tracked = event(events, "level_up");
        assertEquals(13, tracked.getJSONObject("properties").getInt("level"));
        assertEquals("r1", tracked.getJSONObject("properties").getString("role_id"));
        assertEquals("15", tracked.getJSONObject("properties").getString("game_id"));
    }

    /**
     * Returns the first event whose "event" field equals the name, so among duplicates the
     * earliest wins. No match fails with the whole list in the message. An event without an
     * "event" key makes getString throw JSONException.
     */
    private static JSONObject event(List<JSONObject> events, String name) throws Exception {
        for (JSONObject event : events) {
            if (event.getString("event").equals(name)) return event;
        }
        throw new AssertionError("no " + name + " among " + events);
    }
}
