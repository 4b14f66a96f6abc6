package com.ralsatec.global.ui.layout.manager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.ralsatec.global.OrderInfo;
import com.ralsatec.global.R;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.ui.dialog.LoadingDialog;
import com.ralsatec.global.utils.ResUtils;

import java.util.Map;

/**
 * 支付半二层: one step of a pay, shown by LayoutManager over its host activity. A layer with
 * content gets its own window; a layer without (content id 0) shows only the loading indicator.
 * The order is the param "data". A layer ends the pay with finishWithResult or notifySuccess,
 * which answer the game and close the layers and the host.
 */
public abstract class BaseLayout {

    protected Activity activity;
    protected OrderInfo orderInfo;
    private Map<String, Object> params;
    private Dialog window;
    private LoadingDialog loadingDialog;

    public BaseLayout(Activity activity) {
        this.activity = activity;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
        // "data" must be an OrderInfo. Without it, orderInfo is null, and createParams passes that
        // null on.
        orderInfo = getParam("data");
    }

    @SuppressWarnings("unchecked")
    public <T> T getParam(String key) {
        return params == null ? null : (T) params.get(key);
    }

    protected abstract int getContentLayoutId();

    /**
     * Width of the layer's window; 0 lets it wrap its content.
     */
    protected int getNarrowWidth() {
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        // 80% of the shorter screen side, e.g. 1080×1920 gives 864 px. The width is the same in
        // portrait and landscape.
        return (int) (Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels) * 0.8);
    }

    protected abstract void onWindowShown();

    /**
     * Runs once the layer is shown: the place to start its work.
     */
    public void onShowAfter() {
    }

    protected void onHideWindow() {
    }

    /**
     * The layer's content, null for none.
     */
    protected View inflateContent() {
        if (getContentLayoutId() == 0) {
            return null;
        }
        // Only reached with a non-zero id. A layer with id 0 returns null and gets no window.
        return View.inflate(activity, ResUtils.id(activity, getContentLayoutId()), null);
    }

    protected void onBackPressed() {
    }

    protected void onResume() {
    }

    protected void onPause() {
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    void show() {
        View content = inflateContent();
        if (content != null) {
            window = new Dialog(activity, ResUtils.id(activity, R.style.HgThemeAppDialog)) {
                // The window is not cancelable, so back does not dismiss it. The press goes to the
                // layer's onBackPressed, which does nothing unless overridden.
                @Override
                public void onBackPressed() {
                    BaseLayout.this.onBackPressed();
                }
            };
            window.setCancelable(false);
            window.setContentView(content);
            window.show();
            // Applied after show(). A width of 0 or less wraps the content.
            int width = getNarrowWidth();
            window.getWindow().setLayout(width > 0 ? width : ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // These run with or without a window, so layers without content still start their work in
        // onShowAfter.
        onWindowShown();
        onShowAfter();
    }

    void close() {
        // The loading indicator and window go first. onHideWindow runs last, once the layer's
        // window has been dismissed.
        hideLoading();
        if (window != null) {
            window.dismiss();
        }
        onHideWindow();
    }

    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(activity);
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        loadingDialog.show();
    }

    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    public LayoutManager.Params<String, Object> createParams() {
        // The next layer receives the same order as "data".
        return LayoutManager.builder().put("data", orderInfo);
    }

    public void openLayout(Class<? extends BaseLayout> clazz, LayoutManager.Params<String, Object> params,
                           boolean finishSelf) {
        LayoutManager.show(activity, clazz, params, finishSelf);
    }

    /**
     * Answers the game (0 paid with msg = the order number, -1 cancelled, -2 failed) and closes the
     * layers and the host.
     */
    public void finishWithResult(int code, String msg) {
        // The game is answered before the layers and host close.
        Global.getInstance().noticePayResult(code, msg);
        LayoutManager.closeAll(activity);
    }

    /**
     * The server confirmed the order: answers the game with it and closes the layers and the host.
     */
    public void notifySuccess(String hgOrderNum, double amount, String currency) {
        Global.getInstance().noticePaySuccess(hgOrderNum, amount, currency);
        LayoutManager.closeAll(activity);
    }
}
