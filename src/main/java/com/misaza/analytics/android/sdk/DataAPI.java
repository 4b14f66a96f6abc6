/*
 * Wraps the analytics DataAPI from com.ultra.analytics.android.sdk in a singleton that belongs to
 * this package. sharedInstance creates the wrapper once and binds it to the underlying shared
 * instance. Every instance method then forwards to that bound object. The two static start methods
 * forward directly and never touch the wrapper.
 */
package com.misaza.analytics.android.sdk;

import android.content.Context;
import android.view.View;

import java.util.Map;

import org.json.JSONObject;

public class DataAPI {

    private DataAPI() {
    }

    public static void startGlobalDataApi(Context context, String key, Map<String, String> params, int mode, boolean enable) {
        com.ultra.analytics.android.sdk.DataAPI.startGlobalDataApi(context, key, params, mode, enable);
    }

    public static void initialDataApi(Context context, String key, String value) {
        com.ultra.analytics.android.sdk.DataAPI.initialDataApi(context, key, value);
    }

    public void onAgreeProtocol() {
        // This works only on a wrapper obtained from sharedInstance, because that is the only
        // place mBase is set.
        mBase.onAgreeProtocol();
    }

    /**
     * Synchronized so that two threads cannot each create a wrapper. Whichever overload runs first
     * decides whether the underlying instance was obtained with a context. Later calls to either
     * overload return that same wrapper and ignore their context argument.
     */
    public static synchronized DataAPI sharedInstance() {
        if (null == sInstance) {
            sInstance = new DataAPI();
            sInstance.mBase = com.ultra.analytics.android.sdk.DataAPI.sharedInstance();
        }
        return sInstance;
    }

    public static synchronized DataAPI sharedInstance(Context mContext) {
        if (null == sInstance) {
            sInstance = new DataAPI();
            sInstance.mBase = com.ultra.analytics.android.sdk.DataAPI.sharedInstance(mContext);
        }
        return sInstance;
    }

    public void registerDynamicSuperProperties(DataDynamicSuperProperties properties) {
        mBase.registerDynamicSuperProperties(properties);
    }

    public void registerDynamicSuperProperties(String name, DataDynamicSuperProperties properties) {
        mBase.registerDynamicSuperProperties(name, properties);
    }

    public void registerGameProperties(DataGameProperties properties) {
        mBase.registerGameProperties(properties);
    }

    public void registerGameProperties(String name, DataGameProperties properties) {
        mBase.registerGameProperties(name, properties);
    }

    public void track(String eventName) {
        mBase.track(eventName);
    }

    public void track(String eventName, JSONObject properties) {
        mBase.track(eventName, properties);
    }

    public void trackWindow(Context context) {
        mBase.trackWindow(context);
    }

    public void trackException(String message, Throwable throwable) {
        mBase.trackException(message, throwable);
    }

    public void trackViewAppClick(View view) {
        mBase.trackViewAppClick(view);
    }

    public void trackViewAppClick(View view, JSONObject properties) {
        mBase.trackViewAppClick(view, properties);
    }

    public void addEventListener(com.ultra.analytics.android.sdk.listener.SAEventListener listener) {
        mBase.addEventListener(listener);
    }


    private static DataAPI sInstance;
    /**
     * Assigned once, in sharedInstance, and never reassigned.
     */
    private com.ultra.analytics.android.sdk.DataAPI mBase;
}
