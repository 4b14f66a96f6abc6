package com.misaza.global.listener;

import com.ralsatec.global.bean.SkuDetailBean;

import java.util.List;

/**
 * 商品详情回调; the facade wraps it in ISkuDetailsListenerCompat.
 */
public interface ISkuDetailsListener {
    /**
     * Called with the goods details exactly as the underlying SDK delivered them.
     */
    void onSuccess(List<SkuDetailBean> skuDetails);

    void onFailed(String msg);
}
