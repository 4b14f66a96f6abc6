package com.misaza.global.listener;

import com.ralsatec.global.bean.SkuDetailBean;

import java.util.List;

/**
 * Hands the underlying SDK's goods details to the game's facade listener; a null listener gets
 * nothing.
 */
public class ISkuDetailsListenerCompat implements com.ralsatec.global.listener.ISkuDetailsListener {
    private final ISkuDetailsListener listener;

    public ISkuDetailsListenerCompat(ISkuDetailsListener listener) {
        // The listener may be null; every callback then returns without doing anything.
        this.listener = listener;
    }

    @Override
    public void onSuccess(List<SkuDetailBean> skuDetails) {
        // Checked on each call, since a null listener is allowed at construction.
        if (listener != null) {
            listener.onSuccess(skuDetails);
        }
    }

    @Override
    public void onFailed(String msg) {
        if (listener != null) {
            listener.onFailed(msg);
        }
    }
}
