/*
 * Drives MarketSDKConnector.MarketSendEvent with JSON strings and reads each analytics library's
 * recorded calls to see where each type number goes: 0 to FirebaseAnalytics, 1 to AppEventsLogger,
 * 2 to AppsFlyerLib, 3 to Adjust, and 4 to the unified event. setUp builds a fresh activity and
 * passes it to Init before each test. The assertions read only the newest entry of each list
 * through last(). A separate test calls MarketSDK.init directly with the kwai keys and reads what
 * is logged under the "TurboAgent" tag.
 */
package com.games.HZ.SDK.MarketSDK;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Bundle;
import android.util.Pair;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.misaza.market.MarketSDK;
import com.misaza.market.MkConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MarketSDKConnectorTest {

    /**
     * Rebuilt before each test; firebase() also uses it to look up the FirebaseAnalytics instance.
     */
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Init must run before MarketSendEvent, because type 4 depends on the channels enabled at
        // this point.
        MarketSDKConnector.Init(activity);
    }

    @Test
    public void eventsReachEachChannelsService() {
        // For type 0 the eventName becomes the logged name, and the other keys such as role_level
        // arrive in the Bundle as strings.
        MarketSDKConnector.MarketSendEvent(0, "{\"eventName\":\"level_up\",\"eventToken\":\"t0\",\"role_level\":\"12\"}");
        assertEquals("level_up", last(firebase()).first);
        assertEquals("12", last(firebase()).second.getString("role_level"));

        MarketSDKConnector.MarketSendEvent(1, "{\"eventName\":\"tutorial\",\"eventToken\":\"t1\"}");
        assertEquals("tutorial", last(AppEventsLogger.getLoggedEvents()).first);

        MarketSDKConnector.MarketSendEvent(2, "{\"eventName\":\"login\",\"eventToken\":\"t2\"}");
        assertEquals("login", last(AppsFlyerLib.getInstance().getLoggedEvents()).first);

        MarketSDKConnector.MarketSendEvent(3, "{\"eventName\":\"open\",\"eventToken\":\"adj3\"}");
        // Adjust tracks by token, so the check expects "adj3" and not the name "open".
        assertEquals("adj3", last(Adjust.getTrackedEvents()).getEventToken());

        // The unified event goes by its token to every channel enabled by its keys at Init.
        MarketSDKConnector.MarketSendEvent(4, "{\"eventName\":\"register\",\"eventToken\":\"10006\"}");
        // The token "10006" becomes the event name at AppEventsLogger and AppsFlyerLib and the
        // tracked token at Adjust; Firebase is not checked for this type.
        assertEquals("10006", last(AppEventsLogger.getLoggedEvents()).first);
        assertEquals("10006", last(AppsFlyerLib.getInstance().getLoggedEvents()).first);
        assertEquals("10006", last(Adjust.getTrackedEvents()).getEventToken());
    }

    @Test
    public void revenueEventsCarryPriceAndCurrency() {
        // One purchase JSON goes to each type in turn; price and currency arrive as text, so each
        // channel has to convert them itself.
        String buy = "{\"eventName\":\"buy\",\"eventToken\":\"adjbuy\",\"price\":\"4.5\",\"currency\":\"USD\",\"itemName\":\"gems\"}";

        MarketSDKConnector.MarketSendEvent(0, buy);
        Pair<String, Bundle> firebase = last(firebase());
        assertEquals("buy", firebase.first);
        // Firebase gets price as the float 4.5, with itemName renamed to item_name; a delta of 0
        // works because 4.5 is exact in binary.
        assertEquals(4.5f, firebase.second.getFloat("price"), 0f);
        assertEquals("USD", firebase.second.getString("currency"));
        assertEquals("gems", firebase.second.getString("item_name"));

        MarketSDKConnector.MarketSendEvent(1, buy);
        // AppEventsLogger records a purchase instead of a named event, so the check reads
        // getLoggedPurchases; compareTo ignores scale, so both 4.5 and 4.50 pass.
        Pair<BigDecimal, java.util.Currency> purchase = last(AppEventsLogger.getLoggedPurchases());
        assertEquals(0, new BigDecimal("4.5").compareTo(purchase.first));
        assertEquals("USD", purchase.second.getCurrencyCode());

        MarketSDKConnector.MarketSendEvent(2, buy);
        Pair<String, Map<String, Object>> appsFlyer = last(AppsFlyerLib.getInstance().getLoggedEvents());
        assertEquals("buy", appsFlyer.first);
        // assertEquals on Objects needs a Float 4.5f under af_revenue; a Double 4.5 or the string
        // "4.5" would fail. itemName lands under af_content_id.
        assertEquals(4.5f, appsFlyer.second.get("af_revenue"));
        assertEquals("gems", appsFlyer.second.get("af_content_id"));

        MarketSDKConnector.MarketSendEvent(3, buy);
        AdjustEvent adjust = last(Adjust.getTrackedEvents());
        assertEquals("adjbuy", adjust.getEventToken());
        // Adjust keeps the revenue as a double next to the currency code and the token "adjbuy".
        assertEquals(4.5, adjust.getRevenue(), 0);
        assertEquals("USD", adjust.getCurrency());
    }

    @Test
    public void missingEventNameOrUnknownTypeSendsNothing() {
        // Sums all five recorded lists, so a send that reaches any channel changes the total.
        int before = sent();

        // Without an eventName, types 0 and 3 send nothing, even though type 3 would otherwise go
        // by its token; type 9 matches no channel.
        MarketSDKConnector.MarketSendEvent(0, "{\"eventToken\":\"t0\"}");
        MarketSDKConnector.MarketSendEvent(3, "{\"eventToken\":\"t3\"}");
        MarketSDKConnector.MarketSendEvent(9, "{\"eventName\":\"level_up\",\"eventToken\":\"t9\"}");

        assertEquals(before, sent());
    }

    @Test
    public void kwaiTakesItsDebugFlagAsText() {
        // Skips MarketSDKConnector and hands MarketSDK the kwai settings directly as third extras.
        MkConfig config = new MkConfig();
        config.putThirdExtra("kwai_app_id", "k1");
        config.putThirdExtra("kwai_app_name", "kowtw");
        config.putThirdExtra("kwai_is_debug", "true");
        MarketSDK.init(activity.getApplication(), config);

        // The unified token "10006" is expected to come out as "register" under the TurboAgent
        // tag.
        MarketSDK.sendUnifiedEvent("10006", new Bundle());

        List<String> kwai = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TurboAgent")) {
            kwai.add(item.msg);
        }
        // The init line lists k1, kowtw, null for the value that was never given, and the text
        // flag true; exactly two entries means nothing else was logged under that tag.
        assertEquals(Arrays.asList("init:k1,kowtw,null,true", "register"), kwai);
    }

    private List<Pair<String, Bundle>> firebase() {
        return FirebaseAnalytics.getInstance(activity).getLoggedEvents();
    }

    /**
     * Counts every recorded event and purchase across the four libraries, giving one
     * before-and-after number.
     */
    private int sent() {
        return firebase().size() + AppEventsLogger.getLoggedEvents().size() + AppEventsLogger.getLoggedPurchases().size()
                + AppsFlyerLib.getInstance().getLoggedEvents().size() + Adjust.getTrackedEvents().size();
    }

    /**
     * Throws IndexOutOfBoundsException on an empty list, so a channel that received nothing fails
     * there instead of at an assertion.
     */
    private static <T> T last(List<T> list) {
        return list.get(list.size() - 1);
    }
}
