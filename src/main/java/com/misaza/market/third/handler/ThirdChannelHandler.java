/*
 * The contract each channel handler meets: sending events with or without a value, logging
 * purchases, and receiving the host's activity lifecycle, result and permission callbacks.
 * BaseThird gives empty lifecycle bodies, so a channel overrides only what its service needs.
 */
package com.misaza.market.third.handler;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * One third-party channel as ThirdManager drives it: events, purchases and the activity lifecycle.
 */
public interface ThirdChannelHandler {

    /**
     * eventName comes from MarketSDK.trackRevenue; ThirdFacebook ignores it and logs only the
     * value and currency.
     */
    void logPurchase(String currency, double valueToSum, String eventName);

    /**
     * event may be "name,item" for revenue events; BaseThird.splitEventName separates the two
     * parts.
     */
    void sendEvent(String event, Bundle bundle);

    void sendEvent(String event, Double value, Bundle bundle);

    void onStart(Activity activity);

    void onStop(Activity activity);

    void onPause(Activity activity);

    void onResume(Activity activity);

    void onRestart(Activity activity);

    void onCreate(Activity activity, Bundle savedInstanceState);

    void onDestroy(Activity activity);

    void onNewIntent(Activity activity, Intent intent);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);
}
