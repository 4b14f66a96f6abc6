/*
 * Pays in a WebView: it loads the order page given as the url param and checks each page start
 * against the success and failure callback URLs. A URL beginning with url_guard reports success
 * with the hgOrderNum, amount and currency params; one beginning with url_failed ends the pay as
 * failed (-2). Back cancels with -1, and hiding the layer destroys the WebView.
 */
package com.ralsatec.global.ui.layout;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralsatec.global.ui.layout.manager.BaseLayout;

/**
 * 网页支付 (MyCard): shows the order page ("url"). The page reaching the success callback
 * ("url_guard") reports the order paid, the failure callback ("url_failed") a failed pay; back
 * cancels the pay.
 */
public class PayWebLayout extends BaseLayout {

    private WebView webView;

    public PayWebLayout(Activity activity) {
        super(activity);
    }

    @Override
    protected int getContentLayoutId() {
        return 0;
    }

    @Override
    protected View inflateContent() {
        webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        // At least 80% of the screen height, e.g. 1600 px on a display 2000 px tall.
        webView.setMinimumHeight((int) (activity.getResources().getDisplayMetrics().heightPixels * 0.8));
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                String urlGuard = getParam("url_guard");
                String urlFailed = getParam("url_failed");
                // Prefix match, so query strings after the callback URL still count; an empty or
                // missing param turns that check off.
                if (!TextUtils.isEmpty(urlGuard) && url.startsWith(urlGuard)) {
                    double amount = getParam("amount");
                    notifySuccess(getParam("hgOrderNum"), amount, getParam("currency"));
                } else if (!TextUtils.isEmpty(urlFailed) && url.startsWith(urlFailed)) {
                    finishWithResult(-2, "pay failed");
                }
            }
        });
        return webView;
    }

    @Override
    protected void onWindowShown() {
    }

    @Override
    public void onShowAfter() {
        super.onShowAfter();
        webView.loadUrl(getParam("url"));
    }

    @Override
    protected void onBackPressed() {
        finishWithResult(-1, null);
    }

    @Override
    protected void onHideWindow() {
        webView.destroy();
    }
}
