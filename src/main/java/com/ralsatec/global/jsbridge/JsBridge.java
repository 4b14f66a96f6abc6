/*
 * Owns one WebView and keeps the registries that drive it. These are named handlers for URL
 * overriding, resource interception, page start, page finish and load errors, which
 * BridgeWebViewClient reads on each callback, plus Java methods exposed to page script under a
 * shared name prefix. Callers construct the bridge, call initBridge once to apply settings,
 * install the client and register the built-in entries, then chain add and remove calls, each
 * returning the bridge. Each exposed method also keeps a generated script snippet per name, and
 * the build methods join those snippets.
 */
package com.ralsatec.global.jsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.ralsatec.global.utils.Logger;

import java.util.HashMap;
import java.util.SortedMap;
import java.util.TreeMap;

@SuppressWarnings({"unused", "UnnecessaryLocalVariable"})
public class JsBridge {

    protected String name;
    protected WebView webView;
    protected Context context;
    protected Object host;

    // Sorted so the client calls handlers in key order; putting an existing key replaces that
    // handler.
    protected SortedMap<String, UrlOverrideHandler> urlOverrideHandlers;
    protected SortedMap<String, ResourceInterceptor> interceptors;
    protected SortedMap<String, PageStartedHandler> pageStartedListeners;
    protected SortedMap<String, PageFinishedHandler> pageFinishedListeners;
    protected SortedMap<String, ReceivedErrorHandler> errorListeners;

    // Per-name handlers and script snippets for synchronous invokes; the async pair below mirrors
    // them, and the add methods keep a name in only one pair.
    protected HashMap<String, JsMethodHandler> syncHandlers;
    protected HashMap<String, String> syncScripts;

    protected String invokePrefix;
    protected HashMap<String, JsAsyncMethodHandler> asyncHandlers;
    protected HashMap<String, String> injectedScripts;


    public JsBridge(Context context, Object host, WebView webView) {
        this.webView = webView;
        this.context = context;
        this.host = host;
        this.urlOverrideHandlers = new TreeMap<>();
        this.interceptors = new TreeMap<>();
        this.pageStartedListeners = new TreeMap<>();
        this.pageFinishedListeners = new TreeMap<>();
        this.errorListeners = new TreeMap<>();

        syncHandlers = new HashMap<>();
        syncScripts = new HashMap<>();
        // Each exposed object is bound to page script as this prefix plus its name, e.g. "android"
        // becomes "__j000_invoke_func_android".
        invokePrefix = "__j000_invoke_func_";

        asyncHandlers = new HashMap<>();
        injectedScripts = new HashMap<>();
    }


    private static Object returnFalse(JsBridge bridge, String taskName, String params) {
        return false;
    }

    private static Object returnTrue(JsBridge bridge, String taskName, String params) {
        return true;
    }

    public JsBridge loadUrl(String url) {
        webView.loadUrl(url);
        return this;
    }

    public JsBridge addInterceptor(String name, ResourceInterceptor h) {
        interceptors.put(name, h);
        return this;
    }

    /**
     * 添加方法给js调
     *
     * @param name    要挂给js的函数名
     * @param handler 接收js传过来的函数与参数，我执行怎样的java
     */
    @SuppressLint("JavascriptInterface")
    public JsBridge addSyncInvoke(String name, JsMethodHandler handler, String... args) {
        // Drops an async entry with the same name first, so the name is never listed in both
        // script maps.
        removeAsyncInvoke(name);
        JsSyncTask bridge = new JsSyncTask(this, name, handler, args);
        syncHandlers.put(name, handler);
        syncScripts.put(name, bridge.buildScript(invokePrefix));

        String invokeName = invokePrefix + name;
        Logger.d("addInvoke " + invokeName);
        // Per WebView rules, an object added here is visible to page script from the next page
        // load onward.
        webView.addJavascriptInterface(bridge, invokeName);
        return this;
    }

    /**
     * 添加方法给js调
     *
     * @param name    要挂给js的函数名
     * @param handler 接收js传过来的函数与参数，我执行怎样的java
     */
    @SuppressLint("JavascriptInterface")
    public JsBridge addAsyncInvoke(String name, JsAsyncMethodHandler handler, String... args) {
        removeSyncInvoke(name);
        JsAsyncTask bridge = new JsAsyncTask(this, name, handler, args);
        asyncHandlers.put(name, handler);
        injectedScripts.put(name, bridge.buildScript(invokePrefix));

        String invokeName = invokePrefix + name;
        Logger.d("addInvokeAsync " + invokeName);
        webView.addJavascriptInterface(bridge, invokeName);
        return this;
    }

    public JsBridge addReceivedErrorListener(String name, ReceivedErrorHandler h) {
        errorListeners.put(name, h);
        return this;
    }

    // Only the bookkeeping maps change; the object already passed to addJavascriptInterface stays
    // on the WebView, and unknown names are ignored.
    public JsBridge removeSyncInvoke(String... names) {
        for (String name : names) {
            syncHandlers.remove(name);
            syncScripts.remove(name);
        }
        return this;
    }

    public <T> T getHost() {
        // Unchecked cast: a wrong target type surfaces as ClassCastException where the caller
        // assigns the result.
        return (T) host;
    }

    public WebView getWebView() {
        return webView;
    }

    public JsBridge removeAsyncInvoke(String... names) {
        for (String name : names) {
            asyncHandlers.remove(name);
            injectedScripts.remove(name);
        }
        return this;
    }

    protected String buildSyncScripts() {
        StringBuilder sb = new StringBuilder();
        // Snippets are joined with " ,\n", e.g. a and b give "a ,\nb"; HashMap fixes no order, and
        // an empty map gives "".
        for (String ret : syncScripts.values()) {
            if (sb.length() > 0) {
                sb.append(" ");
                sb.append(",\n");
            }
            sb.append(ret);
        }
        return sb.toString();
    }

    protected String buildScripts() {
        StringBuilder sb = new StringBuilder();
        for (String ret : injectedScripts.values()) {
            if (sb.length() > 0) {
                sb.append(" ");
                sb.append(",\n");
            }
            sb.append(ret);
        }
        return sb.toString();
    }

    public Context getContext() {
        return context;
    }

    @SuppressWarnings("UnusedReturnValue")
    public JsBridge initBridge() {
        // Settings come first so JavaScript is on before any interface is added; onInit runs
        // before the client is installed and before the built-in entries exist.
        configureSettings();
        enableDebugging();
        onInit();

        webView.setWebViewClient(new BridgeWebViewClient(this));
        addInterceptor("heroJsBridge", JsBridgeScriptFactory.interceptor);
        // Two built-in sync invokes that ignore their arguments: "ios" always answers false and
        // "android" always answers true.
        addSyncInvoke("ios", JsBridge::returnFalse, "");
        addSyncInvoke("android", JsBridge::returnTrue, "");
        return this;
    }

    public void enableDebugging() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging follows the app's debuggable flag, so it is on only for debuggable
            // builds; below API 19 nothing is changed.
            WebView.setWebContentsDebuggingEnabled(
                    (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }
    }


    @SuppressWarnings("EmptyMethod")
    public void onInit() {
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void configureSettings() {
        WebSettings webSettings = webView.getSettings();
        // Pages may open windows without a user gesture and use DOM storage; text with no declared
        // charset is read as UTF-8.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");
    }
}
