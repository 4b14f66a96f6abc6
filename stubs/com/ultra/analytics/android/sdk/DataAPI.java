// Stand-in for the ultra analytics SDK (com.ultra.analytics.android.sdk.DataAPI): nothing is uploaded;
// track builds the event JSON {event, time, properties}, with the registered dynamic super and game
// properties merged under the event's own, and hands it to the added listeners.
package com.ultra.analytics.android.sdk;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.ultra.analytics.android.sdk.listener.SAEventListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DataAPI {

    private static final String TAG = "DataAPI";

    private static DataAPI sInstance;

    private final Map<String, DataDynamicSuperProperties> dynamicSuperProperties = new LinkedHashMap<>();
    private final Map<String, DataGameProperties> gameProperties = new LinkedHashMap<>();
    private final List<SAEventListener> listeners = new ArrayList<>();

    private DataAPI() {
    }

    public static void startGlobalDataApi(Context context, String key, Map<String, String> params, int flushBulkSize, boolean debug) {
        Log.d(TAG, "startGlobalDataApi " + key + " " + params + " " + flushBulkSize + " " + debug);
        sharedInstance(context);
    }

    public static void initialDataApi(Context context, String url, String sdkType) {
        Log.d(TAG, "initialDataApi " + url + " " + sdkType);
        sharedInstance(context);
    }

    public static synchronized DataAPI sharedInstance() {
        if (sInstance == null) {
            sInstance = new DataAPI();
        }
        return sInstance;
    }

    public static DataAPI sharedInstance(Context context) {
        return sharedInstance();
    }

    public void onAgreeProtocol() {
        Log.d(TAG, "onAgreeProtocol");
    }

    public void registerDynamicSuperProperties(DataDynamicSuperProperties properties) {
        registerDynamicSuperProperties("", properties);
    }

    public synchronized void registerDynamicSuperProperties(String name, DataDynamicSuperProperties properties) {
        dynamicSuperProperties.put(name, properties);
    }

    public void registerGameProperties(DataGameProperties properties) {
        registerGameProperties("", properties);
    }

    public synchronized void registerGameProperties(String name, DataGameProperties properties) {
        gameProperties.put(name, properties);
    }

    public synchronized void addEventListener(SAEventListener listener) {
        listeners.add(listener);
    }

    public void track(String eventName) {
        track(eventName, null);
    }

    public synchronized void track(String eventName, JSONObject properties) {
        try {
            JSONObject merged = new JSONObject();
            for (DataDynamicSuperProperties p : dynamicSuperProperties.values()) {
                merge(merged, p.getDynamicSuperProperties());
            }
            for (DataGameProperties p : gameProperties.values()) {
                merge(merged, p.getGameProperties());
            }
            merge(merged, properties);

            JSONObject event = new JSONObject();
            event.put("event", eventName);
            event.put("time", System.currentTimeMillis());
            event.put("properties", merged);
            Log.d(TAG, "track " + event);
            for (SAEventListener listener : listeners) {
                listener.trackEvent(event);
            }
        } catch (JSONException e) {
            Log.e(TAG, "track " + eventName + " failed", e);
        }
    }

    public void trackWindow(Context context) {
        try {
            track("$AppViewScreen", new JSONObject().put("$screen_name", context.getClass().getName()));
        } catch (JSONException e) {
            Log.e(TAG, "trackWindow failed", e);
        }
    }

    public void trackException(String message, Throwable throwable) {
        try {
            track("$AppException", new JSONObject().put("message", message).put("exception", String.valueOf(throwable)));
        } catch (JSONException e) {
            Log.e(TAG, "trackException failed", e);
        }
    }

    public void trackViewAppClick(View view) {
        trackViewAppClick(view, null);
    }

    public void trackViewAppClick(View view, JSONObject properties) {
        try {
            JSONObject click = new JSONObject().put("$element_id", view.getId());
            merge(click, properties);
            track("$AppClick", click);
        } catch (JSONException e) {
            Log.e(TAG, "trackViewAppClick failed", e);
        }
    }

    private static void merge(JSONObject into, JSONObject from) throws JSONException {
        if (from == null) {
            return;
        }
        Iterator<String> keys = from.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            into.put(key, from.get(key));
        }
    }
}
