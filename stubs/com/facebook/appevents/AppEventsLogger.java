// Stand-in for the Facebook SDK's App Events (com.facebook.appevents.AppEventsLogger): nothing is
// sent; every event (name, parameters) and purchase (amount, currency) of every logger is kept in
// order so it can be read back.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

/**
 * Unlike the SDK, which queues events and uploads them in batches, this logger puts each record
 * into two static lists shared by all loggers. The two getters, which the SDK lacks, return
 * copies.
 */
public class AppEventsLogger {

    private static final List<Pair<String, Bundle>> loggedEvents = new ArrayList<>();
    private static final List<Pair<BigDecimal, Currency>> loggedPurchases = new ArrayList<>();

    private final String applicationId;

    private AppEventsLogger(String applicationId) {
        this.applicationId = applicationId;
    }

    public static AppEventsLogger newLogger(Context context, String applicationId) {
        return new AppEventsLogger(applicationId);
    }

    public void logEvent(String eventName, Bundle parameters) {
        Log.d("AppEventsLogger", applicationId + " logEvent " + eventName + " " + parameters);
        synchronized (loggedEvents) {
            loggedEvents.add(new Pair<>(eventName, parameters == null ? null : new Bundle(parameters)));
        }
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
        Log.d("AppEventsLogger", applicationId + " logPurchase " + purchaseAmount + " " + currency);
        synchronized (loggedPurchases) {
            loggedPurchases.add(new Pair<>(purchaseAmount, currency));
        }
    }

    public static List<Pair<String, Bundle>> getLoggedEvents() {
        synchronized (loggedEvents) {
            return new ArrayList<>(loggedEvents);
        }
    }

    public static List<Pair<BigDecimal, Currency>> getLoggedPurchases() {
        synchronized (loggedPurchases) {
            return new ArrayList<>(loggedPurchases);
        }
    }
}
