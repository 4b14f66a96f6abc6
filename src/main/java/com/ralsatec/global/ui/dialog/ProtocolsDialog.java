/*
 * Shows one agreement page in a WebView inside a dialog, opened from ProtocolNewDialog with a
 * "protocol_url" param. setParams stores the URL, and initViews appends the system language as a
 * LANG query parameter before loading it. The accept button closes the topmost dialog. An
 * analytics start event is sent on construction and an end event once the dialog is shown. The box
 * size depends on orientation and is set in onInitFinished and again on configuration changes.
 */
package com.ralsatec.global.ui.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ralsatec.global.R;
import com.ralsatec.global.analyze.DataAnalyzeUtils;
import com.ralsatec.global.ui.dialog.manger.BaseDialog;
import com.ralsatec.global.ui.dialog.manger.DialogManager;
import com.ralsatec.global.utils.RequestUtils;
import com.ralsatec.global.widget.fancybuttons.FancyButton;
import com.ralsatec.global.widget.fancybuttons.OrientationUtils;

import java.util.Map;

public class ProtocolsDialog extends BaseDialog implements DialogInterface.OnCancelListener {
    private FancyButton acceptButton;
    private LinearLayout buttonLayout;
    private String url;
    private WebView webView;

    public ProtocolsDialog(Activity context) {
        super(context);
        // Paired with popUserDealEnd in onShown, which brackets the time from creating this dialog
        // to its display.
        DataAnalyzeUtils.popUserDealStart(activity);
    }

    // 追加语言参数到URL
    private String appendLangParam(String url) {
        Log.i("ProtocolsDialog", "old url:" + url);
        // Three cases, each traced with language "en": "a/b" becomes "a/b?LANG=en"; "a/b?x=1&"
        // becomes "a/b?x=1&LANG=en"; "a/b?x=1" becomes "a/b?x=1&LANG=en".
        if (!url.contains("?")) {
            url = url + "?LANG=" + getSystemLanguage();
            Log.i("ProtocolsDialog", "new url:" + url);
        } else {
            if (url.endsWith("?") || url.endsWith("&")) {
                url = url + "LANG=" + getSystemLanguage();
                Log.i("ProtocolsDialog", "new url:" + url);
            } else if (url.contains("?") && !url.endsWith("&")) {
                url = url + "&LANG=" + getSystemLanguage();
                Log.i("ProtocolsDialog", "new url:" + url);
            }
        }
        return url;
    }

    // 加载URL
    private void loadUrl(String url) {
        // Loading is skipped if the WebView has not been found yet.
        if (webView != null) {
            webView.loadUrl(url);
        }
    }

    // 获取系统语言
    private String getSystemLanguage() {
        try {
            // API 24 and above read the first locale in the list; older versions read the single
            // locale field. Only the language code is returned, for example "en" without a region,
            // and any exception falls back to "en".
            if (Build.VERSION.SDK_INT >= 24) { // Android 7.0 及以上
                return activity.getApplicationContext().getResources().getConfiguration().getLocales().get(0).getLanguage();
            } else {
                return activity.getApplicationContext().getResources().getConfiguration().locale.getLanguage();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "en";
    }

    @Override
    public void setParams(Map<String, Object> p) {
        super.setParams(p);
        // getParam reads from the params that super.setParams has just stored, so that call must
        // come first.
        this.url = getParam("protocol_url");
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.hg_sdk_dialog_protocols;
    }

    /**
     * The empty body swallows back presses, so the system back key does not close this dialog.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Notifies RequestUtils of the cancel first, then runs the base back handling.
        RequestUtils.notifyCancel(activity, true);
        onBackClick();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view == acceptButton) {
            DialogManager.closeTop(activity);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Orientation 2 is landscape and 1 is portrait. Landscape width is 1.55 times the wide
        // width, for example 600 gives 930; both use 1.23 times the narrow width for height,
        // matching onInitFinished.
        if (newConfig.orientation == 2) {
            Window window = getWindow();
            window.setLayout((int) (getWideWidth() * 1.55), (int) (getNarrowWidth() * 1.23));
            return;
        }
        if (newConfig.orientation == 1) {
            Window window = getWindow();
            window.setLayout(getWideWidth(), (int) (getNarrowWidth() * 1.23));
        }
    }

    @Override
    protected void initViews() {
        acceptButton = findViewByResId(R.id.btn_accept);
        acceptButton.setOnClickListener(this);
        webView = findViewByResId(R.id.protocol_web_view);
        // JavaScript is enabled, and the wide viewport with overview mode scales the page to fit
        // the box.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        // Returning true for every URL keeps the WebView from following links, so it stays on the
        // agreement page.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                return true;
            }
        });
        // The field is rewritten with the LANG parameter before loading.
        url = appendLangParam(url);
        loadUrl(url);
        buttonLayout = findViewByResId(R.id.layout_btn);
    }

    @Override
    protected void onInitFinished() {
        super.onInitFinished();
        // Starts from the landscape width; portrait switches to the plain wide width and removes
        // the button row's padding.
        int screenWidth = (int) (getWideWidth() * 1.55);
        // 是否竖屏
        if (OrientationUtils.getOrientation(activity) == Configuration.ORIENTATION_PORTRAIT) {
            screenWidth = getWideWidth();
            buttonLayout.setPadding(0, 0, 0, 0);
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(screenWidth, (int) (getNarrowWidth() * 1.23));
        params.gravity = Gravity.CENTER;
        findViewByResId(R.id.layout_root).setLayoutParams(params);
    }

    @Override
    public void setContentView(View view) {
        // The same full-screen window setup as ProtocolNewDialog, so the centered root from
        // onInitFinished sets the visible size.
        setContentView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER;
        getWindow().setAttributes(params);
    }

    @Override
    public void onShown() {
        super.onShown();
        DataAnalyzeUtils.popUserDealEnd(activity);
    }
}
