/*
 * Bridges the Adjust channel for ThirdManager: sendEvent treats the given string as an Adjust
 * event token, writes a debug line and tracks an AdjustEvent built from it.
 */
package com.misaza.market.third;

import android.content.Context;
import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.misaza.market.utils.MkLog;

import java.util.Map;

/**
 * Adjust bridge; the event passed in is an Adjust event token.
 */
public class ThirdAdjust extends BaseThird {

    public ThirdAdjust(Context context) {
        super(context);
    }

    public ThirdChannel getChannel() {
        return ThirdChannel.ADJUST;
    }

    @Override
    void init(Map<String, Object> params) {

    }

    @Override
    public void logPurchase(String currency, double valueToSum, String eventName) {

    }

    @Override
    public void sendEvent(String event, Bundle bundle) {
        MkLog.debug("adjust event:" + event);
        // Only the token reaches Adjust; none of the bundle's entries are attached to the tracked
        // event.
        Adjust.trackEvent(new AdjustEvent(event));
    }

    @Override
    public void sendEvent(String event, Double value, Bundle bundle) {

    }
}
