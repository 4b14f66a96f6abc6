/*
 * Reads the AppsFlyer device id and SDK version with no compile-time dependency on AppsFlyer. Each
 * method gets the singleton through ReflectUtils, looks up the target method by name on its
 * runtime class and keeps the answer only if it is a String. Every failure is logged at debug
 * level and becomes null.
 */
package com.ralsatec.global.reflect;

import android.content.Context;

import com.ralsatec.global.analyze.ReflectUtils;
import com.ralsatec.global.utils.Logger;

/**
 * Optional AppsFlyer ids, reached by reflection. Both return null when AppsFlyer is not packaged
 * or does not answer.
 */
public class AppsFlyerIds {

    private static final String TAG = "hgsdk." + AppsFlyerIds.class.getSimpleName();
    private static final String APPS_FLYER_LIB = "com.appsflyer.AppsFlyerLib";

    private static Object getAppsFlyerLib() {
        return ReflectUtils.invokeStaticMethod(APPS_FLYER_LIB, "getInstance", null);
    }

    /**
     * AppsFlyerLib.getInstance().getAppsFlyerUID(context). The context may be null.
     */
    public static String getAppsFlyerId(Context context) {
        try {
            Object lib = getAppsFlyerLib();
            // Without this check, getClass on a null lib would throw.
            if (lib == null) return null;
            Object id = lib.getClass().getMethod("getAppsFlyerUID", Context.class).invoke(lib, context);
            // A null or non-String answer also gives null.
            return id instanceof String ? (String) id : null;
        } catch (Throwable e) {
            Logger.d(TAG, "getAppsFlyerId...null: " + e);
            return null;
        }
    }

    /**
     * AppsFlyerLib.getInstance().getSdkVersion().
     */
    public static String getAfVersion() {
        try {
            Object lib = getAppsFlyerLib();
            if (lib == null) return null;
            Object version = lib.getClass().getMethod("getSdkVersion").invoke(lib);
            return version instanceof String ? (String) version : null;
        } catch (Throwable e) {
            Logger.d(TAG, "getAfVersion...null: " + e);
            return null;
        }
    }
}
