// Stand-in for the Google Play Billing library (com.android.billingclient 4.0): BillingClient.
// Connecting always succeeds; every answer comes from PlayStoreStandIn (see there for the
// test-facing calls) and reaches its listener on the main thread, as the library's do. A call on
// a client that is not connected answers SERVICE_DISCONNECTED.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private SkuType() {
        }
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Returns the builder unchanged here. In the library, build() throws unless this was
         * called, a check this stub's build() does not make.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            if (context == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(context, listener);
        }
    }

    private final Context context;
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private volatile boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.purchasesUpdatedListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(final BillingClientStateListener listener) {
        ready = true;
        post(() -> listener.onBillingSetupFinished(result(BillingResponseCode.OK, "")));
    }

    public void endConnection() {
        ready = false;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        if (!ready) {
            post(() -> listener.onSkuDetailsResponse(disconnected(), null));
            return;
        }
        final List<SkuDetails> found = PlayStoreStandIn.findProducts(params.getSkuType(), params.getSkusList());
        // Unknown products answer ITEM_UNAVAILABLE with a null list in this stub, unlike the
        // library, which answers OK with an empty list.
        if (found.isEmpty()) {
            post(() -> listener.onSkuDetailsResponse(
                    result(BillingResponseCode.ITEM_UNAVAILABLE, "Unknown products: " + params.getSkusList()), null));
            return;
        }
        post(() -> listener.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), found));
    }

    public void queryPurchasesAsync(String skuType, final PurchasesResponseListener listener) {
        if (!ready) {
            post(() -> listener.onQueryPurchasesResponse(disconnected(), new ArrayList<>()));
            return;
        }
        final List<Purchase> owned = PlayStoreStandIn.owned(skuType);
        post(() -> listener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), owned));
    }

    /**
     * Answers whether the purchase screen opened; the purchase itself reaches the client's
     * PurchasesUpdatedListener: OK with the new purchase when a test marked it paid, else
     * USER_CANCELED. A flow that cannot start answers the listener with the same failure.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return disconnected();
        }
        final SkuDetails details = params.getSkuDetails();
        final BillingResult failure;
        if (details == null || !PlayStoreStandIn.isKnown(details)) {
            failure = result(BillingResponseCode.ITEM_UNAVAILABLE, "The product is not available for purchase.");
        } else if (PlayStoreStandIn.isOwned(details.getSku())) {
            failure = result(BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned.");
        } else {
            failure = null;
        }
        if (failure != null) {
            post(() -> purchasesUpdatedListener.onPurchasesUpdated(failure, null));
            return failure;
        }
        final Purchase purchase = PlayStoreStandIn.buy(activity.getPackageName(), details,
                params.getObfuscatedAccountId());
        if (purchase == null) {
            post(() -> purchasesUpdatedListener.onPurchasesUpdated(
                    result(BillingResponseCode.USER_CANCELED, "The purchase was not paid."), null));
        } else {
            post(() -> purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.OK, ""),
                    Collections.singletonList(purchase)));
        }
        return result(BillingResponseCode.OK, "");
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        if (!ready) {
            post(() -> listener.onConsumeResponse(disconnected(), params.getPurchaseToken()));
            return;
        }
        final BillingResult result = PlayStoreStandIn.consume(params.getPurchaseToken())
                ? result(BillingResponseCode.OK, "")
                : result(BillingResponseCode.ITEM_NOT_OWNED, "The item is not owned.");
        post(() -> listener.onConsumeResponse(result, params.getPurchaseToken()));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params,
                                    final AcknowledgePurchaseResponseListener listener) {
        if (!ready) {
            post(() -> listener.onAcknowledgePurchaseResponse(disconnected()));
            return;
        }
        final BillingResult result = PlayStoreStandIn.acknowledge(params.getPurchaseToken())
                ? result(BillingResponseCode.OK, "")
                : result(BillingResponseCode.ITEM_NOT_OWNED, "The item is not owned.");
        post(() -> listener.onAcknowledgePurchaseResponse(result));
    }

    private static BillingResult result(int code, String debugMessage) {
        return new BillingResult(code, debugMessage);
    }

    private static BillingResult disconnected() {
        return result(BillingResponseCode.SERVICE_DISCONNECTED, "Client is not connected.");
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
