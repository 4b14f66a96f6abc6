package com.misaza.market.third;

import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.misaza.market.utils.MkLog;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Map;

/**
 * Facebook App Events bridge; a logger for the configured app id takes the events and purchases.
 */
public class ThirdFacebook extends BaseThird {

    private AppEventsLogger logger;

    public ThirdFacebook(Context context) {
        super(context);
    }

    public ThirdChannel getChannel() {
        return ThirdChannel.FACEBOOK;
    }

    @Override
    void init(Map<String, Object> params) {
        // A value that is not a String throws ClassCastException, which ThirdFactory catches,
        // leaving the channel without a handler.
        logger = AppEventsLogger.newLogger(context, (String) params.get("fb_app_id"));
    }

    /**
     * Facebook has one purchase event of its own, so eventName is not used. An unknown or missing
     * currency code throws out of Currency.getInstance.
     */
    @Override
    public void logPurchase(String currency, double valueToSum, String eventName) {
        MkLog.debug("facebook purchase:" + valueToSum + " " + currency);
        // valueOf goes through the double's shortest decimal form: 4.99 stays 4.99, where new
        // BigDecimal(4.99) would give the long binary expansion.
        logger.logPurchase(BigDecimal.valueOf(valueToSum), Currency.getInstance(currency));
    }

    @Override
    public void sendEvent(String event, Bundle bundle) {
        MkLog.debug("facebook event:" + event);
        // The bundle becomes the event's parameters unchanged.
        logger.logEvent(event, bundle);
    }

    @Override
    public void sendEvent(String event, Double value, Bundle bundle) {

    }
}
