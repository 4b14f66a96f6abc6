package com.misaza.market.third;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.misaza.market.utils.MkLog;

import java.util.Map;

/**
 * Firebase Analytics bridge; events go to logEvent with the bundle as their parameters.
 */
public class ThirdFirebase extends BaseThird {

    private FirebaseAnalytics firebaseAnalytics;

    public ThirdFirebase(Context context) {
        super(context);
    }

    public ThirdChannel getChannel() {
        return ThirdChannel.FIREBASE;
    }

    @Override
    void init(Map<String, Object> params) {
        // The params are not read; only the context is needed here.
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    @Override
    public void logPurchase(String currency, double valueToSum, String eventName) {

    }

    @Override
    public void sendEvent(String event, Bundle bundle) {
        // Firebase allows no comma in a name, so a revenue event's item name goes into the
        // parameters instead.
        String[] name = splitEventName(event);
        if (name[1] != null) {
            // This writes into the caller's bundle: item_name stays in it after the call,
            // replacing any it had, and a null bundle throws.
            bundle.putString("item_name", name[1]);
        }
        MkLog.debug("firebase event:" + name[0]);
        // Example: "purchase,gem" is logged as "purchase" with item_name "gem".
        firebaseAnalytics.logEvent(name[0], bundle);
    }

    @Override
    public void sendEvent(String event, Double value, Bundle bundle) {

    }
}
