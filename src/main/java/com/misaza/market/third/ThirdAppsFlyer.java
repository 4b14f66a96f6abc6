/*
 * Bridges the AppsFlyer channel: sendEvent copies each bundle entry into a fresh map, adds a
 * revenue event's item name as the content id, and logs the bare event name with that map through
 * AppsFlyerLib.
 */
package com.misaza.market.third;

import android.content.Context;
import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.misaza.market.utils.MkLog;

import java.util.HashMap;
import java.util.Map;

/**
 * AppsFlyer bridge; events go to logEvent with the bundle's entries as the event values.
 */
public class ThirdAppsFlyer extends BaseThird {

    public ThirdAppsFlyer(Context context) {
        super(context);
    }

    public ThirdChannel getChannel() {
        return ThirdChannel.APPSFLYER;
    }

    @Override
    void init(Map<String, Object> params) {

    }

    @Override
    public void logPurchase(String currency, double valueToSum, String eventName) {

    }

    @Override
    public void sendEvent(String event, Bundle bundle) {
        Map<String, Object> values = new HashMap<>();
        // The bundle must not be null, since its key set is read directly.
        for (String key : bundle.keySet()) {
            values.put(key, bundle.get(key));
        }
        // a revenue event's item name becomes the content id
        String[] name = splitEventName(event);
        // For "purchase,gem_pack" name is {"purchase", "gem_pack"}; for "purchase,null" or plain
        // "purchase" the item is null, no id is added, and a bundle key named af_content_id is
        // kept.
        if (name[1] != null) {
            values.put("af_content_id", name[1]);
        }
        MkLog.debug("appsflyer event:" + name[0]);
        AppsFlyerLib.getInstance().logEvent(context, name[0], values);
    }

    @Override
    public void sendEvent(String event, Double value, Bundle bundle) {

    }
}
