/*
 * Exercises two Google Play queries the game makes through the SDK: goods prices and the ticket
 * dialog. One listener stores either a list of SkuDetailBean or a failure message into a shared
 * list, in call order, so its size shows which query answered. The ticket dialog is checked first
 * with no waiting purchase. It is checked again after buyOutsideTheSdk leaves a paid purchase that
 * no client verified or consumed.
 */
package com.zenretro.gplay.kowtw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PlayStoreStandIn;
import com.android.billingclient.api.SkuDetailsParams;
import com.misaza.global.SDKManager;
import com.misaza.global.listener.ISkuDetailsListener;
import com.ralsatec.global.bean.SkuDetailBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * What the game asks Google Play through the SDK: the goods' prices, and whether a paid purchase
 * is still waiting (the ticket dialog).
 */
@RunWith(RobolectricTestRunner.class)
public class GooglePlayQueryTest {

    @Test
    public void pricesAndTicketComeFromGooglePlay() throws Exception {
        AppRunner app = AppRunner.startGame();
        Activity game = app.gameActivity();
        PlayStoreStandIn.addProduct("com.zenretro.gplay.kowtw.gem60", 1.99, "USD");

        // prices: the game's goods id 1001 is Google's gem60; an unknown id fails
        List<Object> answers = new ArrayList<>();
        ISkuDetailsListener listener = new ISkuDetailsListener() {
            @Override
            public void onSuccess(List<SkuDetailBean> skuDetails) {
                answers.add(skuDetails);
            }

            @Override
            public void onFailed(String msg) {
                answers.add(msg);
            }
        };
        SDKManager.getSkuDetailsList(game, Collections.singletonList("1001"), listener);
        // The cast on the next statement assumes this first answer is a success; a failure message
        // would throw ClassCastException.
        assertTrue(app.await(() -> answers.size() == 1, 30000));
        @SuppressWarnings("unchecked")
        List<SkuDetailBean> beans = (List<SkuDetailBean>) answers.get(0);
        assertEquals(1, beans.size());
        assertEquals("1001", beans.get(0).getGameGoodsId());
        assertEquals("com.zenretro.gplay.kowtw.gem60", beans.get(0).getGoogleGoodsId());
        assertEquals("$1.99", beans.get(0).getPrice());
        assertEquals("USD", beans.get(0).getCurrency());
        // The amount is in micros: 1.99 × 1,000,000 = 1990000.
        assertEquals(1990000L, beans.get(0).getAmount());
        // Goods id 9999 has no mapping, so onFailed should add a String as the second answer.
        SDKManager.getSkuDetailsList(game, Collections.singletonList("9999"), listener);
        assertTrue(app.await(() -> answers.size() == 2, 30000));
        assertTrue(answers.get(1) instanceof String);

        // no purchase waits: the ticket dialog says so
        SDKManager.queryTicket(game);
        app.settle(1000);
        assertEquals("QueryTicketDialog", app.topName());
        assertTrue(app.texts().contains("Your payment was received, but the item has not been delivered yet. Please wait a moment."));
        // Dismissing the dialog first makes the later topName check refer to the new ticket
        // dialog.
        app.tap("Got it");

        // a paid purchase that was never verified nor consumed (the app ended before): status 1
        buyOutsideTheSdk(app, game, "com.zenretro.gplay.kowtw.gem60");
        SDKManager.queryTicket(game);
        app.settle(1000);
        assertEquals("QueryTicketDialog", app.topName());
        assertTrue(app.texts().contains("Your payment succeeded. Did you receive the item?"));
    }

    /** A paid purchase made on the Play store stand-in with a client of its own. */
    private static void buyOutsideTheSdk(AppRunner app, Activity game, String productId) throws InterruptedException {
        // Collects the purchase list handed to this client's purchase listener. The wait below
        // ends only on a non-null list.
        List<Object> done = new ArrayList<>();
        BillingClient client = BillingClient.newBuilder(game).setListener((result, purchases) -> done.add(purchases))
                .enablePendingPurchases().build();
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                // Each step runs in the previous step's callback: connect, then query the
                // product's details, then launch the purchase flow with those details.
                client.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setType(BillingClient.SkuType.INAPP)
                        .setSkusList(Arrays.asList(productId)).build(), (skuResult, details) -> {
                    // Marked just before launching, so this purchase ends paid.
                    PlayStoreStandIn.markNextPurchasePaid();
                    client.launchBillingFlow(game, BillingFlowParams.newBuilder()
                            .setObfuscatedAccountId("HG99999999").setSkuDetails(details.get(0)).build());
                });
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
        assertTrue(app.await(() -> done.size() == 1 && done.get(0) != null, 30000));
        // The purchase is neither acknowledged nor consumed here. It stays waiting for the SDK's
        // ticket query to find.
        client.endConnection();
    }
}
