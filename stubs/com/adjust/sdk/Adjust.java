// Stand-in for the Adjust attribution SDK (com.adjust.sdk.Adjust): nothing is sent; every tracked
// event is kept in order so it can be read back.
package com.adjust.sdk;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Adjust {

    private static final List<AdjustEvent> trackedEvents = new ArrayList<>();

    public static void trackEvent(AdjustEvent event) {
        Log.d("Adjust", "trackEvent " + event.getEventToken() + " " + event.getRevenue() + " " + event.getCurrency());
        synchronized (trackedEvents) {
            trackedEvents.add(event);
        }
    }

    public static List<AdjustEvent> getTrackedEvents() {
        synchronized (trackedEvents) {
            return new ArrayList<>(trackedEvents);
        }
    }
}
