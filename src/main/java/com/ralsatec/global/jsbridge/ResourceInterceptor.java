package com.ralsatec.global.jsbridge;

import android.webkit.WebResourceResponse;
import android.webkit.WebView;

/**
 * Returning null lets the WebView load the URL itself.
 */
@FunctionalInterface
public interface ResourceInterceptor {

    /**
     * Notify the host application that a request for a resource is about to occur for the specified
     * URL. This allows the host application to return its own WebResourceResponse
     * <p>
     *
     * @param host The bridge of the page.
     * @param view The {@link WebView} that is requesting the
     *             resource.
     * @param url  The url to be intercepted.
     * @return A {@link WebResourceResponse} containing the
     * response information or {@code null} if the app want WebView
     * to load url as normal.
     */
    WebResourceResponse intercept(JsBridge host, WebView view, String url);
}
