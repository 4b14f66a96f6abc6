/*
 * Checks that after removeSyncInvoke("ios"), the script BridgeWebViewClient serves for a
 * heroJsBridge.js URL keeps the android entry and drops the ios one.
 */
package com.ralsatec.global.jsbridge;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest {

    @Test
    public void aRemovedSyncInvokeLeavesThePagesScript() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebView webView = new WebView(activity);
        // initBridge returns the bridge, so construction and setup chain into one expression.
        JsBridge bridge = new JsBridge(activity, activity, webView).initBridge();

        bridge.removeSyncInvoke("ios");
        InputStream script = new BridgeWebViewClient(bridge)
                .shouldInterceptRequest(webView, "https://sdk-server.example/srv/heroJsBridge.js").getData();
        String text = new String(script.readAllBytes(), StandardCharsets.UTF_8);
        // Passing the text as the message prints the whole script when the check fails.
        assertTrue(text, text.contains("android: ()"));
        assertFalse(text, text.contains("ios: ()"));
    }
}
