/*
 * Checks start-up in three independent tests: the launcher path up to a ready SDK, a game activity
 * held back until GameStart, and direct server addresses kept only once. The first test uses
 * startGame and the second uses prepare, which skips the launcher. The third calls ServerConfig
 * alone.
 */
package com.zenretro.gplay.kowtw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.content.res.Configuration;

import com.example.sdkserver.SdkServer;
import com.games.HZ.SDK.SDKConfig;
import com.ralsatec.global.constants.ServerConfig;
import com.ralsatec.global.global.GlobalSwitches;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherWithThePermissionStartsTheGameWithTheSdkInitialised() throws Exception {
        AppRunner app = AppRunner.startGame();

        assertNotNull(app.gameActivity());
        assertEquals("UnityPlayerActivity", app.topName());
        // Exactly one INIT request reached the server, and it carried the configured game id.
        List<SdkServer.Received> init = app.server.requests(ServerConfig.Endpoint.INIT.getPath());
        assertEquals(1, init.size());
        assertEquals(SDKConfig.APP_GAME_ID, init.get(0).params.get("gameId"));
        assertTrue(GlobalSwitches.isReady());
        // After start-up, the text of the only message Unity received is "0|null".
        assertEquals(Collections.singletonList("0|null"), AppRunner.unityMessages());
    }

    @Test
    public void gameHeldBackByTheProtocolOutlivesRotationAndLowMemoryUntilItStarts() throws Exception {
        AppRunner app = AppRunner.prepare();
        // With HeroProtocol false, the game activity starts without creating its player, as the
        // null check below shows.
        app.start(new Intent(RuntimeEnvironment.getApplication(), UnityPlayerActivity.class)
                .putExtra("HeroProtocol", false), null, -1);
        app.settle(500);
        UnityPlayerActivity game = (UnityPlayerActivity) app.gameActivity();
        assertNull(game.mUnityPlayer);

        Configuration landscape = new Configuration(game.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Rotation and the memory callbacks arrive while mUnityPlayer is still null. Reaching
        // GameStart shows that none of them throws.
        game.onConfigurationChanged(landscape);
        game.onLowMemory();
        game.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL);

        game.GameStart(true);
        assertNotNull(game.mUnityPlayer);
    }

    @Test
    public void aDirectAddressGivenTwiceIsKeptOnce() {
        // The same address line given twice, separated by a newline, yields one entry.
        ServerConfig.parseEntries("v1/pay;https://direct.example\nv1/pay;https://direct.example");
        assertEquals(1, ServerConfig.getEntries().size());
    }
}
