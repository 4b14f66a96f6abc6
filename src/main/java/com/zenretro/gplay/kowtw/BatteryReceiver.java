/*
 * Turns each battery broadcast into a whole percentage, level times 100 over scale (37 of 50 gives
 * 3700 / 50 = 74), and stores it through SDKInfo.SetBatteryLevel.
 */
package com.zenretro.gplay.kowtw;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.games.HZ.SDK.SDKInfo;

class BatteryReceiver extends BroadcastReceiver {
    
    @Override
    public void onReceive(Context context, Intent intent) {
        SDKInfo.SetBatteryLevel(intent.getExtras().getInt("level")*100 / intent.getExtras().getInt("scale"));
    }
}
