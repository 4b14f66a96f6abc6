package com.ralsatec.global.jsbridge;

import android.webkit.WebView;

/**
 * A single method, so callers may pass a lambda or a method reference.
 */
@FunctionalInterface
public interface PageFinishedHandler {
    /**
     * Called when a page has finished loading; the boolean's use is decided by the caller.
     */
    boolean onPageFinished(JsBridge host, WebView view, String url);
}
