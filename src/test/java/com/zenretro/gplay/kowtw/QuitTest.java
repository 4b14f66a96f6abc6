/*
 * Checks that the connector's Quit sends Unity code 6 when asked for a dialog and code 7 without
 * one. Each check waits for the message count to grow before comparing.
 */
package com.zenretro.gplay.kowtw;

import static org.junit.Assert.assertEquals;

import com.games.HZ.SDK.SDKConnector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QuitTest {

    @Test
    public void quitWithDialogGives6AndWithoutGives7() throws Exception {
        AppRunner app = AppRunner.prepare();

        SDKConnector.Quit(true);
        assertEquals(List.of("6|null"), messages(app, 1));
        SDKConnector.Quit(false);
        // Unity's messages pile up across calls, so this check expects the earlier 6 and then the
        // new 7, in that order.
        assertEquals(List.of("6|null", "7|null"), messages(app, 2));
    }

    /** What Unity received once it has count messages (Quit sends from a thread of its own). */
    private static List<String> messages(AppRunner app, int count) throws InterruptedException {
        app.await(() -> AppRunner.unityMessages().size() >= count, 10000);
        return AppRunner.unityMessages();
    }
}
