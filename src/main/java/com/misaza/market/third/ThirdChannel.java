package com.misaza.market.third;

/**
 * The third-party channels MarketSDK can send to. Each names the SDK class it needs and the third
 * extras that must all be set for the channel to be enabled at init.
 */
public enum ThirdChannel {
    /**
     * FIREBASE lists no extras, so none has to be set for it.
     */
    FIREBASE("firebase", "com.google.firebase.analytics.FirebaseAnalytics"),
    FACEBOOK("facebook", "com.facebook.appevents.AppEventsLogger", "fb_app_id"),
    APPSFLYER("appsflyer", "com.appsflyer.AppsFlyerLib", "af_dev_key"),
    ADJUST("adjust", "com.adjust.sdk.Adjust", "adjust_app_token"),
    Kwai("kwai", "com.kwai.monitor.log.TurboAgent", "kwai_app_id", "kwai_app_name", "kwai_is_debug");

    private final String tag;
    private final String sdkClassName;
    private final String[] params;

    ThirdChannel(String tag, String sdkClassName, String... params) {
        this.tag = tag;
        this.sdkClassName = sdkClassName;
        // getParams returns this same array, so changing it changes the list for the whole
        // process.
        this.params = params;
    }

    public String getTag() {
        return tag;
    }

    public String[] getParams() {
        return params;
    }

    /**
     * True when the channel's SDK is on the classpath.
     */
    public boolean isSupport() {
        try {
            // Only a missing class gives false; an error while loading or initialising the class
            // reaches the caller.
            Class.forName(sdkClassName);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
