package com.zenretro.gplay.kowtw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.example.sdkserver.SdkServer;
import com.games.HZ.SDK.SDKConnector;
import com.misaza.global.SDKManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Account deletion: accountUnCancellation after login; the deletion page opened by
 * accountCancellation and by the personal centre's link, its bridge script served to the page and
 * its calls cancelSuccess and close, which clear the login, call the listener and close the SDK's
 * pages. Robolectric's WebView runs no JS, so the test calls the bridge's JS-facing task as
 * heroJsBridge.invokeSdkMethod(name, params) does.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountDeletionTest {

    private static final String BRIDGE = "__j000_invoke_func_invokeSdkMethod";

    @Test
    public void theDeletionPageClearsTheLoginAndCallsTheListener() throws Exception {
        AppRunner app = AppRunner.startGame();
        Activity game = app.gameActivity();
        List<Intent> results = new CopyOnWriteArrayList<>();

        // a Google player whose account waits for deletion withdraws it
        AppRunner.installPlayServices();
        SDKConnector.Login();
        app.settle(1500);
        app.tap("Google");
        app.answerOutside(Activity.RESULT_OK, new Intent().putExtra("id_token", "google-player")
                .putExtra("email", "player@mail.example"));
        SdkServer.Account player = app.server.accountByChannel(SdkServer.GOOGLE, "google-player");
        player.deletionPending = true;
        SDKManager.accountUnCancellation(game, results::add);
        app.settle(500);
        assertEquals(0, results.get(0).getIntExtra("state", -1));
        assertFalse(player.deletionPending);

        // the game's deletion page: the bridge script is served, "Back" only closes the page
        List<Intent> deleted = new CopyOnWriteArrayList<>();
        SDKManager.setAccountCancellationListener(deleted::add);
        SDKManager.accountCancellation(game);
        app.settle(500);
        assertEquals("CustomWebActivity", app.topName());
        WebView page = (WebView) ((ViewGroup) app.topActivity().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://sdk-server.example/srv/account/logout.html", shadowOf(page).getLastLoadedUrl());
        WebResourceResponse script = shadowOf(page).getWebViewClient()
                .shouldInterceptRequest(page, "https://sdk-server.example/srv/account/heroJsBridge.js");
        String text = new String(script.getData().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("invokeSdkMethod: (method_name,params) => j000_async.asyncCall("));
        invoke(page, "$1_10.5", "close");
        app.settle(500);
        assertEquals("UnityPlayerActivity", app.topName());
        assertTrue(deleted.isEmpty());

        // the personal centre's link: "Delete" calls cancelSuccess, then close
        SDKConnector.BindingAccount();
        app.settle(1500);
        app.tap("txt_delete_account");
        assertEquals("CustomWebActivity", app.topName());
        page = (WebView) ((ViewGroup) app.topActivity().findViewById(android.R.id.content)).getChildAt(0);
        invoke(page, "$1_20.5", "cancelSuccess");
        app.settle(500);
        assertEquals("javascript:j000_async.ret('$1_20.5', \"ok\")", shadowOf(page).getLastEvaluatedJavascript());
        invoke(page, "$2_30.5", "close");
        app.settle(500);
        assertEquals(1, deleted.size());
        assertEquals(0, deleted.get(0).getIntExtra("state", -1));
        assertEquals("UnityPlayerActivity", app.topName());
        results.clear();
        SDKManager.getBindState(game, results::add);
        assertEquals(-2, results.get(0).getIntExtra("state", 0));
    }

    /** What heroJsBridge.invokeSdkMethod(name, {}) hands the bridge's task. */
    private static void invoke(WebView page, String taskId, String methodName) throws Exception {
        Object task = shadowOf(page).getJavascriptInterface(BRIDGE);
        Method entry = task.getClass().getMethod("task", String.class, String.class);
        entry.invoke(task, taskId, "{\"method_name\":\"" + methodName + "\",\"params\":{}}");
    }
}
