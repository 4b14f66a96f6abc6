/*
 * An empty payment layout with no content layout id, zero narrow width and no-op show and hide
 * hooks, so it shows nothing and runs no payment logic.
 */
package com.ralsatec.global.ui.layout;

import android.app.Activity;

import com.ralsatec.global.ui.layout.manager.BaseLayout;

import java.util.Map;

/**
 * 支付空布局,支付页使用
 */

public class PayEmptyLayout extends BaseLayout {
    public PayEmptyLayout(Activity activity) {
        super(activity);
    }

    @Override
    public void setParams(Map<String, Object> params) {
        super.setParams(params);
    }

    @Override
    protected int getContentLayoutId() {
        return 0;
    }

    @Override
    protected int getNarrowWidth() {
        return 0;
    }

    @Override
    protected void onWindowShown() {

    }

    @Override
    public void onShowAfter() {

    }

    @Override
    protected void onHideWindow() {

    }
}
