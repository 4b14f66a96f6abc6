// Stand-in for the Kuaishou (Kwai) ad-attribution SDK (com.kwai.monitor.log.TurboAgent): nothing is
// sent; every report is logged as "name" or "name:value".
package com.kwai.monitor.log;

import android.app.Activity;
import android.util.Log;

/**
 * Each method builds one report string and passes it to record, which writes it to logcat at debug
 * level under the tag TurboAgent.
 */
public class TurboAgent {

    public static void init(TurboConfig turboConfig) {
        record("init:" + turboConfig.appId + "," + turboConfig.appName + "," + turboConfig.appChannel
                + "," + turboConfig.enableDebug);
    }

    public static void onRegister() {
        record("register");
    }

    public static void onPay(double amount) {
        record("pay:" + amount);
    }

    public static void onOrderPayed(double amount) {
        record("orderPayed:" + amount);
    }

    public static void onOrderSubmit(double amount) {
        record("orderSubmit:" + amount);
    }

    public static void onGameCreateRole(String roleName) {
        record("createRole:" + roleName);
    }

    public static void onGameUpgradeRole(int level) {
        record("upgradeRole:" + level);
    }

    public static void onGameWatchRewardVideo() {
        record("watchRewardVideo");
    }

    public static void onWatchAppAd() {
        record("watchAppAd");
    }

    public static void onPagePause(Activity activity) {
        record("pagePause:" + activity.getClass().getName());
    }

    public static void onPageResume(Activity activity) {
        record("pageResume:" + activity.getClass().getName());
    }

    private static void record(String report) {
        Log.d("TurboAgent", report);
    }
}
