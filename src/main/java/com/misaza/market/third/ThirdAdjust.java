package com.misaza.market.third;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
        Adjust.trackEvent(new AdjustEvent(event));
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
