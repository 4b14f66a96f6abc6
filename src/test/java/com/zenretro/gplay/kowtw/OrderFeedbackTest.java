package com.zenretro.gplay.kowtw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.android.billingclient.api.PlayStoreStandIn;
import com.example.sdkserver.SdkServer;
import com.misaza.global.OrderInfo;
import com.misaza.global.SDKManager;
import com.ralsatec.global.feedback.OrderFeedbackManager;
import com.ralsatec.global.utils.ConfigUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * A paid pay leaves a record of its order notice; the feedback task, started by a login, resends it
 * to the server and removes it once the server accepts it.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderFeedbackTest {

    private static final String NOTIFY = "v1/pay/gp/notifyOrder.lg";

    @Test
    public void savedOrderNoticeIsResentAtTheNextLoginAndRemoved() throws Exception {
        AppRunner app = AppRunner.startGame();
        Activity game = app.gameActivity();
        // The store must offer this product before the pay starts.
        PlayStoreStandIn.addProduct("com.zenretro.gplay.kowtw.gem60", 1.99, "USD");
        SdkServer.Account player = app.server.createAccount(SdkServer.GOOGLE, "google-player");
        player.password = "secret1";
        List<Intent> answers = new ArrayList<>();

        // a login that does not start the feedback task, then a paid pay
        SDKManager.startLoginWithSuid(game, player.suid, "secret1", answers::add);
        assertTrue(app.await(() -> answers.size() == 1, 30000));
        assertEquals(0, answers.get(0).getIntExtra("state", -1));
        // Only the next purchase comes back paid.
        PlayStoreStandIn.markNextPurchasePaid();
        SDKManager.startPay(game, order(), answers::add);
        assertTrue(app.await(() -> answers.size() == 2, 30000));
        // Settle so the notice request and its saved record are both in place before counting.
        app.settle(500);
        assertEquals("HG00000001", answers.get(1).getStringExtra("order"));
        assertEquals(1, app.server.requests(NOTIFY).size());
        // The notice went out once at the pay, yet its record is kept; the feedback task is
        // expected to remove it.
        assertEquals(1, ConfigUtil.getConfig(game, OrderFeedbackManager.configPrefix).size());

        // the next login starts the task: the notice goes to the server again and the record goes
        SDKManager.startLogin(game, SdkServer.TOURIST, answers::add);
        assertTrue(app.await(() -> answers.size() == 3, 30000));
        assertEquals(0, answers.get(2).getIntExtra("state", -1));
        // The record may go some time after the resend, hence the wait rather than an immediate
        // check.
        assertTrue(app.await(() -> ConfigUtil.getConfig(game, OrderFeedbackManager.configPrefix).isEmpty(), 30000));
        List<SdkServer.Received> notices = app.server.requests(NOTIFY);
        assertEquals(2, notices.size());
        assertEquals("HG00000001", notices.get(1).params.get("hgOrderNum"));
        // The resend reuses the saved notice: its orderId matches the first one.
        assertEquals(notices.get(0).params.get("orderId"), notices.get(1).params.get("orderId"));
    }

    /**
     * A new order on each call, with only the fields set here; no price is set on it.
     */
    private static OrderInfo order() {
        OrderInfo order = new OrderInfo();
        order.setGoodsId("1001");
        order.setCpOrder("cp-0001");
        order.setRoleId("r1");
        order.setRoleName("Hero");
        order.setServerId("s1");
        order.setServerName("Server 1");
        order.setCallbackUrl("https://game.example/notify");
        order.setCustomMsg("v1");
        return order;
    }
}
