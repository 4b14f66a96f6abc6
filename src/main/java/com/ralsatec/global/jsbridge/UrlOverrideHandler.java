package com.ralsatec.global.jsbridge;

import android.webkit.WebView;

/**
 * Returning true stops the WebView from loading the URL.
 */
@FunctionalInterface
public interface UrlOverrideHandler {
    /**
     * Give the host application a chance to take control when a URL is about to be loaded in the
     * current WebView.
     * @param host The bridge of the page.
     * @param view The {@link WebView} that is initiating the callback.
     * @param url The url to be loaded.
     * @return True to cancel the current load, otherwise return false.
     */
    boolean shouldOverrideUrl(JsBridge host, WebView view, String url);

}
