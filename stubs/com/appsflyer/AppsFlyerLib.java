// Stand-in for the AppsFlyer SDK (com.appsflyer.AppsFlyerLib): nothing is sent; every logged event
// is kept in order as (name, values) so it can be read back.
package com.appsflyer;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {

    private static final AppsFlyerLib sInstance = new AppsFlyerLib();

    private final List<Pair<String, Map<String, Object>>> loggedEvents = new ArrayList<>();

    private AppsFlyerLib() {
    }

    public static AppsFlyerLib getInstance() {
        return sInstance;
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.d("AppsFlyerLib", "logEvent " + eventName + " " + eventValues);
        synchronized (loggedEvents) {
            loggedEvents.add(new Pair<>(eventName, eventValues == null ? null : new HashMap<>(eventValues)));
        }
    }

    public List<Pair<String, Map<String, Object>>> getLoggedEvents() {
        synchronized (loggedEvents) {
            return new ArrayList<>(loggedEvents);
        }
    }
}
