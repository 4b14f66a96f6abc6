/*
 * Forwards WebView page, error and request callbacks to the handler maps held by a JsBridge, so
 * features plug in by key without subclassing the client. Each callback reads the bridge's map at
 * the moment it fires, so handlers added after the client is installed still take part. The maps
 * are TreeMaps, so handlers run in ascending key order. For URL overriding and resource
 * interception the first handler that answers wins and the rest are skipped, while every
 * page-start, page-finish and error listener runs.
 */
package com.ralsatec.global.jsbridge;

import android.graphics.Bitmap;
import android.os.Build;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.ralsatec.global.utils.Logger;

import java.util.Map;
import java.util.Set;

public class BridgeWebViewClient extends WebViewClient {

    /**
     * Shared with the bridge that created this client; its maps are read live on each callback.
     */
    private final JsBridge bridge;

    public BridgeWebViewClient(JsBridge jsBridge) {
        this.bridge = jsBridge;
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        Map<String, PageFinishedHandler> pageFinishedListeners = bridge.pageFinishedListeners;
        if (!pageFinishedListeners.isEmpty()) {
            // Super runs first, then each listener in sorted key order, e.g. key "a" before "b".
            for (String key : pageFinishedListeners.keySet()) {
                PageFinishedHandler pageFinishedHandler = pageFinishedListeners.get(key);
                pageFinishedHandler.onPageFinished(bridge, webView, url);
            }
        }

    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
        super.onPageStarted(webView, url, bitmap);

        Map<String, PageStartedHandler> pageStartedListeners = bridge.pageStartedListeners;
        if (!pageStartedListeners.isEmpty()) {
            for (String key : pageStartedListeners.keySet()) {
                PageStartedHandler pageStartedHandler = pageStartedListeners.get(key);
                pageStartedHandler.onPageStarted(bridge, webView, url, bitmap);
            }
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Only this legacy error overload feeds the error listeners; they receive the code,
        // description and failing URL, but not the WebView.
        Logger.d("onReceivedHttpError2 " + "code=" + errorCode + " url=" + failingUrl);
        super.onReceivedError(view, errorCode, description, failingUrl);

        Map<String, ReceivedErrorHandler> receivedErrorListeners = bridge.errorListeners;
        if (!receivedErrorListeners.isEmpty()) {
            for (String key : receivedErrorListeners.keySet()) {
                ReceivedErrorHandler errorHandler = receivedErrorListeners.get(key);
                errorHandler.onReceivedError(bridge, errorCode, description, failingUrl);
            }
        }
    }

    @Override
    public void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {
        // HTTP error responses are only logged; no listener map is consulted here.
        Logger.d("onReceivedHttpError");
        super.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
    }

    @Nullable
    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest webRequest) {
        // Reduces the request to its URL string so both API levels share one interception path;
        // method and headers never reach interceptors.
        return shouldInterceptRequest(view, webRequest.getUrl().toString());
    }

    @Nullable
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webview, String url) {
        Logger.d("request url=" + url);

        WebResourceResponse response;
        if (bridge.interceptors != null && !bridge.interceptors.isEmpty()) {
            Set<String> keys = bridge.interceptors.keySet();
            // Interceptors are tried in key order; null entries are skipped, and the first
            // non-null response goes back to WebView without asking the rest.
            for (String key : keys) {
                ResourceInterceptor interceptor = bridge.interceptors.get(key);
                if (interceptor == null) continue;
                response = interceptor.intercept(bridge, webview, url);
                if (response != null) {
                    Logger.d("\tintercept request url=" + url);
                    return response;
                }
            }
        }

        // With no match the default implementation decides, so WebView loads the resource itself.
        return super.shouldInterceptRequest(webview, url);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public boolean shouldOverrideUrlLoading(WebView webview, WebResourceRequest webResourceRequest) {
        // As with interception, handlers only ever see the URL string.
        return shouldOverrideUrlLoading(webview, webResourceRequest.getUrl().toString());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webview, String url) {
        Map<String, UrlOverrideHandler> handlers = bridge.urlOverrideHandlers;
        if (!handlers.isEmpty()) {
            for (String key : handlers.keySet()) {
                UrlOverrideHandler handler = handlers.get(key);
                // Returning true tells WebView the URL was handled and must not be loaded; the
                // first handler to claim it ends the loop.
                if (handler.shouldOverrideUrl(bridge, webview, url)) return true;
            }
        }
        return super.shouldOverrideUrlLoading(webview, url);
    }
}
