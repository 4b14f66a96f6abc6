package com.ralsatec.global.utils;

import android.content.Context;

/**
 * Resource ids as the running app knows them.
 */
public class ResUtils {

    /**
     * aapt builds one resource table for the app and the SDK packages, so an SDK R constant is
     * already the app's id and is returned as it is (0 stays 0).
     */
    public static int id(Context context, int resId) {
        // The context is not read. The id comes back unchanged.
        return resId;
    }
}
