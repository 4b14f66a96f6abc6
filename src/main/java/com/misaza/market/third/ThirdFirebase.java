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
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    @Override
    public void logPurchase(String currency, double valueToSum, String eventName) {

    }

    @Override
    public void sendEvent(String event, Bundle bundle) {
        // Revenue events arrive as "event,itemName" ("event,null" without an item). Firebase
        // allows no comma in a name, so the item name goes into the parameters instead.
        int comma = event.indexOf(',');
        if (comma >= 0) {
            String itemName = event.substring(comma + 1);
            event = event.substring(0, comma);
            if (!"null".equals(itemName)) {
                bundle.putString("item_name", itemName);
            }
        }
        MkLog.debug("firebase event:" + event);
        firebaseAnalytics.logEvent(event, bundle);
    }

    @Override
    public void sendEvent(String event, Double value, Bundle bundle) {

    }
}
