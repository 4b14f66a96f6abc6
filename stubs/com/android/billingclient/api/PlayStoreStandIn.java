// Stand-in for the Google Play side of the Google Play Billing library (com.android.billingclient
// 4.0): the store's catalogue and the purchases it holds for this app, shared by every BillingClient
// in the process. Nothing is known until a test or Launch registers it, and nothing is paid until a
// test's own call says so:
//   PlayStoreStandIn.addProduct(productId, price, currency)  makes an in-app product known
//       (price in currency units, e.g. 1.99 and "USD"); a query of unknown products answers
//       ITEM_UNAVAILABLE.
//   PlayStoreStandIn.markNextPurchasePaid()  makes the next launchBillingFlow end in a paid,
//       owned purchase; without it the flow answers USER_CANCELED (the player did not pay).
//   PlayStoreStandIn.reset()  forgets products, purchases and the paid mark.
// A paid purchase carries a new order id and token, its JSON, a signature (Base64 SHA-256 of the
// JSON: the stand-in has no Play signing key) and the flow's obfuscated account id; it stays
// owned until consumed, and queryPurchasesAsync, consumeAsync and acknowledgePurchase see it.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Currency;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public final class PlayStoreStandIn {

    private static final Map<String, SkuDetails> products = new LinkedHashMap<>();
    private static final List<JSONObject> ownedPurchases = new ArrayList<>();
    private static boolean nextPurchasePaid;
    private static int orderCount;

    private PlayStoreStandIn() {
    }

    public static synchronized void addProduct(String productId, double price, String currency) {
        // The price text is always in US format, e.g. 1.99 USD gives "$1.99"; Play formats it for
        // the user.
        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.US);
        format.setCurrency(Currency.getInstance(currency));
        products.put(productId, new SkuDetails(productId, BillingClient.SkuType.INAPP,
                format.format(price), Math.round(price * 1000000d), currency, productId, ""));
    }

    public static synchronized void markNextPurchasePaid() {
        nextPurchasePaid = true;
    }

    public static synchronized void reset() {
        products.clear();
        ownedPurchases.clear();
        nextPurchasePaid = false;
    }

    static synchronized List<SkuDetails> findProducts(String type, List<String> productIds) {
        List<SkuDetails> found = new ArrayList<>();
        for (String productId : productIds) {
            SkuDetails details = products.get(productId);
            if (details != null && details.getType().equals(type)) {
                found.add(details);
            }
        }
        return found;
    }

    static synchronized boolean isKnown(SkuDetails details) {
        return products.containsKey(details.getSku());
    }

    static synchronized boolean isOwned(String productId) {
        for (JSONObject json : ownedPurchases) {
            if (json.optString("productId").equals(productId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Takes the paid mark: null when the next purchase was not marked paid, else the new owned
     * purchase.
     */
    static synchronized Purchase buy(String packageName, SkuDetails details, String obfuscatedAccountId) {
        if (!nextPurchasePaid) {
            return null;
        }
        nextPurchasePaid = false;
        orderCount++;
        JSONObject json = new JSONObject();
        try {
            json.put("orderId", String.format(Locale.US, "GPA.0000-0000-0000-%05d", orderCount));
            json.put("packageName", packageName);
            json.put("productId", details.getSku());
            json.put("type", details.getType());
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", Purchase.PurchaseState.PURCHASED);
            json.put("purchaseToken", UUID.randomUUID().toString());
            json.put("obfuscatedAccountId", obfuscatedAccountId);
            json.put("acknowledged", false);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        ownedPurchases.add(json);
        return toPurchase(json);
    }

    static synchronized List<Purchase> owned(String type) {
        List<Purchase> purchases = new ArrayList<>();
        for (JSONObject json : ownedPurchases) {
            if (json.optString("type").equals(type)) {
                purchases.add(toPurchase(json));
            }
        }
        return purchases;
    }

    /**
     * Removes an owned in-app purchase; false when the token owns nothing consumable.
     */
    static synchronized boolean consume(String purchaseToken) {
        for (Iterator<JSONObject> itr = ownedPurchases.iterator(); itr.hasNext(); ) {
            JSONObject json = itr.next();
            if (json.optString("purchaseToken").equals(purchaseToken)
                    && json.optString("type").equals(BillingClient.SkuType.INAPP)) {
                itr.remove();
                return true;
            }
        }
        return false;
    }

    static synchronized boolean acknowledge(String purchaseToken) {
        for (JSONObject json : ownedPurchases) {
            if (json.optString("purchaseToken").equals(purchaseToken)) {
                try {
                    json.put("acknowledged", true);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                return true;
            }
        }
        return false;
    }

    private static Purchase toPurchase(JSONObject json) {
        String originalJson = json.toString();
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            String signature = Base64.getEncoder().encodeToString(
                    digest.digest(originalJson.getBytes(StandardCharsets.UTF_8)));
            return new Purchase(originalJson, signature);
        } catch (JSONException | NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
