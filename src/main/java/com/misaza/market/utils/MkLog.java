package com.misaza.market.utils;

import android.util.Log;

/**
 * Logs under one tag; debug lines only while the config's log flag is on, errors always.
 */
public class MkLog {

    private static final String TAG = "MarketSDK";

    /**
     * Off until MarketSDK.init copies the config's flag, so debug lines before init are dropped.
     */
    private static boolean enable = false;

    public static void setEnable(boolean enable) {
        MkLog.enable = enable;
    }

    public static void debug(String msg) {
        if (enable) {
            Log.d(TAG, msg);
        }
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }
}
