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

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Account deletion: accountUnCancellation before login answers -2; the deletion page opened by
 * accountCancellation and by the personal centre's link, for the logged-in account; its bridge
 * script served to the page; its Delete link applies for the deletion at the server, which
 * accountUnCancellation withdraws; its calls cancelSuccess and close, which clear the login, call
 * the listener and close the SDK's pages.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountDeletionTest {

    @Test
    public void theDeletionPageAppliesClearsTheLoginAndCallsTheListener() throws Exception {
        AppRunner app = AppRunner.startGame();
        Activity game = app.gameActivity();
        List<Intent> results = new CopyOnWriteArrayList<>();
        // Before any login the withdrawal answers state -2 and sends no logout request.
        SDKManager.accountUnCancellation(game, results::add);
        assertEquals(-2, results.get(0).getIntExtra("state", 0));
        assertTrue(app.server.requests("v1/user/actionLogout.lg").isEmpty());

        // Google sign-in needs Play services installed on the device.
        AppRunner.installPlayServices();
        SDKConnector.Login();
        app.settle(1500);
        app.tap("Google");
        app.answerOutside(Activity.RESULT_OK, new Intent().putExtra("id_token", "google-player")
                .putExtra("email", "player@mail.example"));
        SdkServer.Account player = app.server.accountByChannel(SdkServer.GOOGLE, "google-player");

        // the game's deletion page: the bridge script is served, Delete applies for the deletion,
        // which accountUnCancellation withdraws; "Back" only closes the page
        List<Intent> deleted = new CopyOnWriteArrayList<>();
        SDKManager.setAccountCancellationListener(deleted::add);
        SDKManager.accountCancellation(game);
        app.settle(500);
        assertEquals("CustomWebActivity", app.topName());
        WebView page = (WebView) ((ViewGroup) app.topActivity().findViewById(android.R.id.content)).getChildAt(0);
        // The deletion page is opened with the logged-in account's access token in its query.
        assertEquals("https://sdk-server.example/srv/account/logout.html?accessToken=" + player.accessToken,
                shadowOf(page).getLastLoadedUrl());
        // Robolectric runs no page, so the bridge script is asked of the web view's client
        // directly.
        WebResourceResponse script = shadowOf(page).getWebViewClient()
                .shouldInterceptRequest(page, "https://sdk-server.example/srv/account/heroJsBridge.js");
        String text = new String(script.getData().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("invokeSdkMethod: (method_name,params) => j000_async.asyncCall("));
        // Delete only applies for the deletion: the account stays, marked pending.
        app.tapLink("Delete");
        assertTrue(player.deletionPending);
        results.clear();
        SDKManager.accountUnCancellation(game, results::add);
        app.settle(500);
        // State 0 means the withdrawal went through, and the pending mark is cleared.
        assertEquals(0, results.get(0).getIntExtra("state", -1));
        assertFalse(player.deletionPending);
        // close alone shuts the page. It does not call the deletion listener.
        app.invokeSdkMethod("$1_10.5", "close");
        assertEquals("UnityPlayerActivity", app.topName());
        assertTrue(deleted.isEmpty());

        // the personal centre's link: Delete, whose page calls cancelSuccess, then close
        SDKConnector.BindingAccount();
        app.settle(1500);
        app.tap("txt_delete_account");
        assertEquals("CustomWebActivity", app.topName());
        page = (WebView) ((ViewGroup) app.topActivity().findViewById(android.R.id.content)).getChildAt(0);
        app.tapLink("Delete");
        assertTrue(player.deletionPending);
        // cancelSuccess answers the page through j000_async.ret, using the same task id.
        app.invokeSdkMethod("$1_20.5", "cancelSuccess");
        assertEquals("javascript:j000_async.ret('$1_20.5', \"ok\")", shadowOf(page).getLastEvaluatedJavascript());
        app.invokeSdkMethod("$2_30.5", "close");
        // Only after cancelSuccess does close call the listener, once, with state 0.
        assertEquals(1, deleted.size());
        assertEquals(0, deleted.get(0).getIntExtra("state", -1));
        assertEquals("UnityPlayerActivity", app.topName());
        results.clear();
        // The login is cleared, so the bind state answers -2 as it did before login.
        SDKManager.getBindState(game, results::add);
        assertEquals(-2, results.get(0).getIntExtra("state", 0));
    }
}
