/*
 * Runs four pays in one session and checks each gets exactly one answer. The first comes before
 * login, the next ends unpaid, then a paid one goes through SDKConnector.Pay, then a paid one
 * through SDKManager.startPay. Intents from startPay's callback go into answers, which is cleared
 * before each pay. Unity messages are counted from unitySeen, so only what a pay adds is judged.
 * The 3.5 s settles keep each pay clear of the previous one. The paid pays are expected to carry
 * server orders HG00000002 and HG00000003, which must be marked paid on the server.
 */
package com.zenretro.gplay.kowtw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.android.billingclient.api.PlayStoreStandIn;
import com.games.HZ.SDK.SDKConnector;
import com.misaza.global.OrderInfo;
import com.misaza.global.SDKManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * A Google Play pay from the game: the pay layers, the billing stand-in, the server's NOTIFY_ORDER
 * and the answer the game gets (Unity's callback 4 for SDKConnector.Pay).
 */
@RunWith(RobolectricTestRunner.class)
public class GooglePayTest {

    @Test
    public void payAnswersTheGameOncePerPay() throws Exception {
        AppRunner app = AppRunner.startGame();
        // The game's goods id 1001 used by every pay corresponds to this Google product id.
        PlayStoreStandIn.addProduct("com.zenretro.gplay.kowtw.gem60", 1.99, "USD");
        List<Intent> answers = new ArrayList<>();

        // nobody logged in
        SDKManager.startPay(app.gameActivity(), order("cp-0000"), answers::add);
        // The refusal is asserted without waiting, so it must arrive within the startPay call
        // itself.
        assertEquals(1, answers.size());
        assertEquals(-2, answers.get(0).getIntExtra("state", 0));
        assertEquals("need login", answers.get(0).getStringExtra("msg"));
        assertEquals("UnityPlayerActivity", app.topName());

        SDKConnector.Login();
        assertTrue(app.awaitView("Guest", 20000));
        app.tap("Guest");
        // A guest login is expected to show BindDialog. Closing it with img_close returns to the
        // game logged in.
        assertTrue(app.await(() -> "BindDialog".equals(app.topName()), 20000));
        app.tap("img_close");
        // Snapshot taken after login, so later counts see only what the pays send to Unity.
        int unitySeen = AppRunner.unityMessages().size();

        // the stand-in's purchase flow ends unpaid: one answer -1, nothing for Unity
        // (RateLimiter drops a pay within 3.5 s of the last)
        answers.clear();
        app.settle(3500);
        SDKManager.startPay(app.gameActivity(), order("cp-0001"), answers::add);
        assertTrue(app.await(() -> !answers.isEmpty(), 30000));
        app.settle(500);
        assertEquals(1, answers.size());
        assertEquals(-1, answers.get(0).getIntExtra("state", 0));
        assertEquals(unitySeen, AppRunner.unityMessages().size());
        assertEquals("UnityPlayerActivity", app.topName());

        // paid: Unity's callback 4 with the SDK order
        app.settle(3500);
        // Only the next purchase is marked paid, so the earlier unpaid pay is unaffected.
        PlayStoreStandIn.markNextPurchasePaid();
        // The goods id, cp order cp-0002, role, server and custom message here match those order()
        // gives SDKManager pays.
        SDKConnector.Pay("cp-0002", null, "1001", "60 Gems", "r1", "Hero", "USD", 1.99f, 1.99f, 1,
                "https://game.example/notify", "gem", "60 Gems", "s1", "Server 1", "0", "0", null, null, "v1");
        assertTrue(app.await(() -> AppRunner.unityMessages().size() > unitySeen, 30000));
        app.settle(500);
        List<String> unity = AppRunner.unityMessages();
        // Exactly one new Unity message: the paid pay answers Unity once, as callback 4 with the
        // SDK order id.
        assertEquals(unitySeen + 1, unity.size());
        assertEquals("4|{\"state\":\"1\",\"sdkOrderID\":\"HG00000002\",\"goodsID\":\"1001\",\"itemName\":\"60 Gems\"}",
                unity.get(unitySeen));
        assertTrue(app.server.order("HG00000002").paid);
        assertEquals("UnityPlayerActivity", app.topName());

        // and the next paid pay too, answered once
        answers.clear();
        app.settle(3500);
        PlayStoreStandIn.markNextPurchasePaid();
        SDKManager.startPay(app.gameActivity(), order("cp-0003"), answers::add);
        assertTrue(app.await(() -> !answers.isEmpty(), 30000));
        app.settle(500);
        assertEquals(1, answers.size());
        // A paid startPay answers state 0 with the order id, unlike -1 unpaid and -2 refused. The
        // default -1 makes a missing state fail.
        assertEquals(0, answers.get(0).getIntExtra("state", -1));
        assertEquals("HG00000003", answers.get(0).getStringExtra("order"));
        assertTrue(app.server.order("HG00000003").paid);
        assertEquals("UnityPlayerActivity", app.topName());
    }

    /**
     * Builds the order for SDKManager.startPay with fixed goods, role, server and callback. Only
     * the cp order varies, so each pay has its own.
     */
    private static OrderInfo order(String cpOrder) {
        OrderInfo order = new OrderInfo();
        order.setGoodsId("1001");
        order.setCpOrder(cpOrder);
        order.setRoleId("r1");
        order.setRoleName("Hero");
        order.setServerId("s1");
        order.setServerName("Server 1");
        order.setCallbackUrl("https://game.example/notify");
        order.setCustomMsg("v1");
        return order;
    }
}
