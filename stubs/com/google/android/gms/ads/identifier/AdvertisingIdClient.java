// Stand-in for the Play services advertising id client
// (com.google.android.gms.ads.identifier.AdvertisingIdClient): the id is a random UUID made on first
// use and kept in this app's preferences (Play services keeps one per device). Like the real
// client it refuses the main thread, and it fails with an IOException while Play services are
// missing (see GoogleApiAvailability).
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {

    /**
     * Holds only the id; the real Info also tells whether ad tracking is limited.
     */
    public static final class Info {
        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }

    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Calling this from your main thread can lead to deadlock");
        }
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) != ConnectionResult.SUCCESS) {
            throw new IOException("Google Play services is not available");
        }
        SharedPreferences prefs = context.getApplicationContext()
                .getSharedPreferences("com.google.android.gms.ads.identifier", Context.MODE_PRIVATE);
        synchronized (AdvertisingIdClient.class) {
            String id = prefs.getString("adid", null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                prefs.edit().putString("adid", id).commit();
            }
            return new Info(id);
        }
    }
}
