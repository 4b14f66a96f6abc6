package com.misaza.market.third;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
        logger = AppEventsLogger.newLogger(context, (String) params.get("fb_app_id"));
    }

    /**
     * Facebook has one purchase event of its own, so eventName is not used. An unknown or missing
     * currency code throws out of Currency.getInstance.
     */
    @Override
    public void logPurchase(String currency, double valueToSum, String eventName) {
        MkLog.debug("facebook purchase:" + valueToSum + " " + currency);
        logger.logPurchase(BigDecimal.valueOf(valueToSum), Currency.getInstance(currency));
    }

    @Override
    public void sendEvent(String event, Bundle bundle) {
        MkLog.debug("facebook event:" + event);
        logger.logEvent(event, bundle);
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
