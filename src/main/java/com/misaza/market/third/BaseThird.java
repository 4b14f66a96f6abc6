package com.misaza.market.third;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.misaza.market.third.handler.ThirdChannelHandler;

import java.util.Map;

/**
 * Base of every channel handler; ThirdFactory constructs it with a context and then calls init
 * with the config's third extras.
 */
public abstract class BaseThird implements ThirdChannelHandler {

    protected Context context;

    public BaseThird(Context context) {
        this.context = context;
    }

    /**
     * Package-private, so only classes in this package can complete a handler.
     */
    abstract ThirdChannel getChannel();

    abstract void init(Map<String, Object> params);

    /**
     * Revenue events arrive as "event,itemName" ("event,null" without an item): the event name,
     * then the item name or null.
     */
    static String[] splitEventName(String event) {
        // Splits at the first comma only. Example: "purchase,gem_pack" gives {"purchase",
        // "gem_pack"}, "a,b,c" gives {"a", "b,c"}, "a," gives {"a", ""}, and a null event throws.
        int comma = event.indexOf(',');
        if (comma < 0) {
            return new String[]{event, null};
        }
        // Only the literal "null" means no item; an empty item name stays empty.
        String itemName = event.substring(comma + 1);
        return new String[]{event.substring(0, comma), "null".equals(itemName) ? null : itemName};
    }

    // A channel whose service needs no activity callbacks leaves these as they are.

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
