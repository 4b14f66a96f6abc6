package com.misaza.market.third;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {

    }
}
