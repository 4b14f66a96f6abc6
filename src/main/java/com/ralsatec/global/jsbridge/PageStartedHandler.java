/*
 * Single-method callback that receives the bridge, WebView, URL and favicon, and returns a
 * boolean.
 */
package com.ralsatec.global.jsbridge;

import android.graphics.Bitmap;
import android.webkit.WebView;

@FunctionalInterface
public interface PageStartedHandler {
    boolean onPageStarted(JsBridge host, WebView view, String url, Bitmap favicon);
}
