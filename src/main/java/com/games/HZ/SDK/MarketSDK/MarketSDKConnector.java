/*
 * Sends game analytics events to one of several marketing back ends. Init sets up MarketSDK with
 * logging and debug off and with the three third-party keys held in static fields. MarketSendEvent
 * parses a JSON object into a map and requires both eventName and eventToken. It copies the other
 * entries into a Bundle, picks a MarketType by ordinal, and sends through MarketSDK. Priced events
 * of the Adjust type go directly through Adjust instead. The order of the MarketType constants is
 * the typeIndex contract with callers.
 */
package com.games.HZ.SDK.MarketSDK;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.google.gson.Gson;
import com.misaza.market.MarketSDK;
import com.misaza.market.MkConfig;
import com.misaza.market.third.ThirdChannel;

import java.util.HashMap;
import java.util.Map;

public class MarketSDKConnector {

    private static boolean DEBUG = true;

    /**
     * These three values reach MkConfig as third-party extras under af_dev_key, fb_app_id and
     * adjust_app_token.
     */
    private static String FacebookAppId = "YOUR_FACEBOOK_APP_ID";
    private static String AppFlyerDevKey = "YOUR_APPSFLYER_DEV_KEY";
    private static String AdjustAppToken = "YOUR_ADJUST_APP_TOKEN";
    private static Activity s_activity;
    public static void Init(Activity activity) {
        s_activity = activity;
        Application application = s_activity.getApplication();
        MkConfig config = new MkConfig();
        config.setLog(false);
        config.setDebug(false);
        config.putThirdExtra("af_dev_key", AppFlyerDevKey);
        config.putThirdExtra("fb_app_id", FacebookAppId);
        config.putThirdExtra("adjust_app_token", AdjustAppToken);

        MarketSDK.init(application, config);
    }

    public static void MarketSendEvent(int typeIndex, String json){
        Map<String, String> map = GetMapByJsonString(json);
        String eventName = map.get("eventName");
        String eventToken = map.get("eventToken");
        // Both keys are required for every type, even types that use only one of them. If either
        // is missing, the method logs and sends nothing.
        if (eventName == null) {
            Log.d("MarketSDK", "event name not find");
        }else if (eventToken == null) {
            Log.d("MarketSDK", "event token not find");
        }else {
            // These are removed so they do not travel in the bundle. Every other key, including
            // price and currency, is copied in as a string.
            map.remove("eventName");
            map.remove("eventToken");
            Bundle bundle = new Bundle();
            for (String key : map.keySet()) {
                // String.valueOf is used because Gson may have stored values such as numbers as
                // Double rather than String.
                bundle.putString(key, String.valueOf(map.get(key)));
            }

            MarketSDKConnector.MarketType[] types = MarketSDKConnector.MarketType.values();
            MarketSDKConnector.MarketType type = MarketSDKConnector.MarketType.Other;
            // An index of 2 selects AppsFlyer. An index of 9 falls back to Other, which matches no
            // case below and sends nothing. A negative index throws
            // ArrayIndexOutOfBoundsException.
            if (types.length > typeIndex) {
                type = types[typeIndex];
            }
            boolean hasPrice = false;
            float price = 0.0F;

            String priceStr = map.get("price");
            String currency = map.get("currency");
            // A price turns the event into a revenue event; for example, "4.99" gives 4.99f. A
            // price that is not numeric throws NumberFormatException out of this method.
            if (priceStr != null) {
                price = Float.parseFloat(priceStr);
                hasPrice = true;
            }
            Log.d("MarketSDK", "event name:" + eventName + "Type:" + type + types.length + " " + typeIndex);
            switch (type) {
                case Firebase:
                    if (hasPrice) {
                        // Replaces the string price copied earlier with a float and appends
                        // itemName. For example, "purchase" with itemName "gem" becomes
                        // "purchase,gem", or "purchase,null" if itemName is absent.
                        bundle.putFloat("price", price);
                        bundle.putString("currency", currency);
                        eventName = eventName + "," + map.get("itemName");
                    }
                    MarketSDK.sendFirebaseEvent(eventName, bundle);
                    break;
                case Facebook:
                    if (hasPrice){
                        // A priced event is reported through trackRevenue with an empty name, and
                        // the named event and its bundle are not sent.
                        MarketSDK.trackRevenue(ThirdChannel.FACEBOOK, "", Float.parseFloat(priceStr), currency);
                    }else {
                        MarketSDK.sendFacebookEvent(eventName, bundle);
                    }
                    break;
                case AppsFlyer:
                    if (hasPrice) {
                        bundle.putFloat("af_revenue", price);
                        bundle.putString("af_currency", currency);
                        eventName = eventName + "," + map.get("itemName");
                    }
                    Log.d("MarketSDK--AF", "event name:" + eventName+ "token:" + eventToken);
                    MarketSDK.sendAppsflyerEvent(eventName, bundle);
                    break;
                case Adjust:
                    if (hasPrice){
                        // A priced event skips MarketSDK and goes to Adjust directly with the
                        // token and revenue; the bundle is not sent.
                        AdjustEvent adjustEvent = new AdjustEvent(eventToken);
                        adjustEvent.setRevenue(price, currency);
                        Adjust.trackEvent(adjustEvent);
                    }else {
                        MarketSDK.sendAdjustEvent(eventToken, bundle);
                    }
                    break;
                case Market:
                    MarketSDK.sendUnifiedEvent(eventToken, bundle);
                    break;
            }
        }
    }

    private static Map<String, String> GetMapByJsonString(String json) {
        Map<String, String> map = new HashMap();

        try {
            Gson gson = new Gson();
            map = gson.fromJson(json, map.getClass());
        } catch (Exception e) {
        }

        // Gson 对空输入返回 null
        if (map == null) {
            map = new HashMap();
        }

        return map;
    }

    // 发送event统一匹配枚举
    public enum MarketType {
        /**
         * The ordinals are the typeIndex values callers pass, from Firebase at 0 to Other at 5.
         */
        Firebase,
        Facebook,
        AppsFlyer,
        Adjust,
        Market,
        Other
    }
}
