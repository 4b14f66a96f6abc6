/*
 * Checks that registering BatteryReceiver picks up the sticky battery broadcast already sent and
 * that SDKInfo stores the level as a percentage.
 */
package com.zenretro.gplay.kowtw;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.games.HZ.SDK.SDKInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BatteryReceiverTest {

    @Test
    public void stickyBatteryBroadcastSetsThePercentage() {
        Context context = RuntimeEnvironment.getApplication();
        // The broadcast is sent before the receiver is registered, so only its sticky delivery on
        // registration can reach it.
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45)
                .putExtra(BatteryManager.EXTRA_SCALE, 50));

        context.registerReceiver(new BatteryReceiver(), new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        // Level 45 of scale 50 gives 45 * 100 / 50 = 90.
        assertEquals(90, SDKInfo.GetBatteryLevel());
    }
}
