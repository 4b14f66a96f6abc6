package com.misaza.market;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.misaza.market.core.SdkEnvironment;
import com.misaza.market.third.ThirdChannel;
import com.misaza.market.third.ThirdManager;
import com.misaza.market.utils.MkLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Entry of the marketing SDK. Every call before init does nothing, because ThirdManager returns
 * while the environment has no context.
 */
public final class MarketSDK {

    /**
     * The channels whose keys were all set at init; the unified event goes to each of them.
     */
    private static List<ThirdChannel> enabledChannels = new ArrayList<>();

    private MarketSDK() {
    }

    /**
     * Creates the enabled channels and drives their lifecycle from the application's activities.
     * The activity that calls init is already created, so its onCreate is not passed on.
     */
    public static void init(Application application, MkConfig config) {
        // Stored first, so the config and application are held before any channel is checked or
        // created.
        SdkEnvironment.getInstance().init(application, config);
        // Set before the channels are created, so their debug lines already follow the config's
        // flag.
        MkLog.setEnable(config.isLog());
        // Replaces the list, so a later init drops the channels found by an earlier one.
        enabledChannels = ThirdManager.checkChannels(config);
        ThirdManager.initChannels(application, config, enabledChannels);

        // Each init adds one more callback, so a second init would pass every lifecycle event
        // twice.
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                ThirdManager.onCreate(activity, savedInstanceState);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                ThirdManager.onStart(activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                ThirdManager.onResume(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                ThirdManager.onPause(activity);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                ThirdManager.onStop(activity);
            }

            // The handler interface has no step for saved state, so nothing is passed on.
            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                ThirdManager.onDestroy(activity);
            }
        });
    }

    public static void sendFirebaseEvent(String eventName, Bundle bundle) {
        // A one-element list sends the event to Firebase alone.
        ThirdManager.sendEventThird(eventName, bundle, Collections.singletonList(ThirdChannel.FIREBASE));
    }

    public static void sendFacebookEvent(String eventName, Bundle bundle) {
        ThirdManager.sendEventThird(eventName, bundle, Collections.singletonList(ThirdChannel.FACEBOOK));
    }

    public static void sendAppsflyerEvent(String eventName, Bundle bundle) {
        ThirdManager.sendEventThird(eventName, bundle, Collections.singletonList(ThirdChannel.APPSFLYER));
    }

    public static void sendAdjustEvent(String eventToken, Bundle bundle) {
        // Adjust is given only the token; ThirdAdjust does not read the bundle.
        ThirdManager.sendEventThird(eventToken, bundle, Collections.singletonList(ThirdChannel.ADJUST));
    }

    /**
     * Each enabled channel maps the numeric event code to its own event.
     */
    public static void sendUnifiedEvent(String eventToken, Bundle bundle) {
        // Before init this list is empty.
        ThirdManager.sendEventThird(eventToken, bundle, enabledChannels);
    }

    public static void trackRevenue(ThirdChannel channel, String eventName, double amount, String currency) {
        // The handler takes currency and amount before the event name, the reverse of this
        // method's order.
        ThirdManager.logPurchase(channel, currency, amount, eventName);
    }
}
