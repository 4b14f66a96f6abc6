package com.zenretro.gplay.kowtw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import com.games.HZ.SDK.SDKConnector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * A pay with several pay types: the guest's bind reminder, the pay list, MyCard's group (its chosen
 * row readable) and its web page, whose success address answers the game.
 */
@RunWith(RobolectricTestRunner.class)
public class MyCardPayTest {

    @Test
    public void myCardWebPayReachesUnityAsCallback4() throws Exception {
        AppRunner app = AppRunner.startGame();
        SDKConnector.Login();
        assertTrue(app.awaitView("Guest", 20000));
        app.tap("Guest");
        assertTrue(app.await(() -> "BindDialog".equals(app.topName()), 20000));
        app.tap("img_close");
        // Unity messages sent before the pay; the checks below count only what the pay adds.
        int unitySeen = AppRunner.unityMessages().size();

        SDKConnector.Pay("cp-0001", null, "1002", "300 Gems", "r1", "Hero", "USD", 9.99f, 9.99f, 1,
                "https://game.example/notify", "gem", "300 Gems", "s1", "Server 1", "0", "0", null, null, "v1");
        // a guest's first pay: the reminder to bind, over the pay list
        assertTrue(app.await(() -> "BindDialog".equals(app.topName()), 20000));
        app.tap("img_close");
        // The pay list offers exactly these rows in this order, so a new channel changes this
        // string.
        assertEquals("[Choose a payment method, Google Pay, MyCard]", app.texts().toString());
        app.tapItem("MyCard");
        // the chosen row of MyCard's group stays readable on its highlight
        TextView chosen = (TextView) app.findView("MyCard會員扣點");
        app.tapItem("MyCard會員扣點");
        // The highlight is the background of the row's parent, and its fill must differ from the
        // row's text colour.
        GradientDrawable highlight = (GradientDrawable) ((View) chosen.getParent()).getBackground();
        assertNotEquals(highlight.getColor().getDefaultColor(), chosen.getCurrentTextColor());
        app.tapLink("Pay");
        // The first order on a fresh server is HG00000001.
        assertEquals("mycard", app.server.order("HG00000001").channel);
        assertEquals("9", app.server.order("HG00000001").params.get("type"));
        // Wait for the first new message, then settle so that a second callback would still show
        // in the size check.
        assertTrue(app.await(() -> AppRunner.unityMessages().size() > unitySeen, 20000));
        app.settle(500);
        List<String> unity = AppRunner.unityMessages();
        assertEquals(unitySeen + 1, unity.size());
        assertEquals("4|{\"state\":\"1\",\"sdkOrderID\":\"HG00000001\",\"goodsID\":\"1002\",\"itemName\":\"300 Gems\"}",
                unity.get(unitySeen));
        assertTrue(app.server.order("HG00000001").paid);
        assertEquals("UnityPlayerActivity", app.topName());
    }
}
