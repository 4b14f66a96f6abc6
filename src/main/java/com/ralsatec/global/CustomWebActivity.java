package com.ralsatec.global;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.ralsatec.global.global.Global;
import com.ralsatec.global.jsbridge.JsBridge;
import com.ralsatec.global.jsbridge.SdkMethodInvoker;

/**
 * 注销帐号页面: shows the server's account-deletion page (Global's logout URL, for the logged-in
 * account's access token) with the JS bridge,
 * whose page calls heroJsBridge.invokeSdkMethod(method_name, params) (SdkMethodInvoker: close,
 * cancelSuccess, buriedPoint).
 */
public class CustomWebActivity extends Activity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A new page starts without a deletion marked by an earlier one.
        SdkMethodInvoker.deleteAccountPending = false;
        webView = new WebView(this);
        setContentView(webView);
        // The bridge is set up before loadUrl, so invokeSdkMethod exists as soon as the page runs.
        new JsBridge(this, this, webView).initBridge()
                .addAsyncInvoke("invokeSdkMethod", SdkMethodInvoker::invoke, SdkMethodInvoker.methodKeys);
        // appendQueryParameter encodes the token, so characters such as '+' or '&' in it reach the
        // server intact.
        webView.loadUrl(Uri.parse(Global.getInstance().getLogoutUrl()).buildUpon().appendQueryParameter("accessToken",
                Global.getInstance().getLoginResult().getAccessToken()).build().toString());
    }

    @Override
    public void onBackPressed() {
        // Back steps through the page's own history before the activity closes.
        if (webView.canGoBack()) {
            webView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Destroyed before super.onDestroy, while the activity is still alive.
        webView.destroy();
        super.onDestroy();
    }
}
