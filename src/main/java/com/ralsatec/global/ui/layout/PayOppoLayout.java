/*
 * Runs a pay through a phone vendor's SDK with no content window of its own: content id 0 means
 * only the loading spinner shows. Once shown, it puts the order number into the order's custom
 * message and hands the order to ThirdController for the channel from getChannel, listening for
 * the outcome itself. Each outcome logs an analytics event and ends the pay: cancel as -1, failure
 * as -2, success through notifySuccess. Subclasses change the channel and may override the success
 * path.
 */
package com.ralsatec.global.ui.layout;

import android.app.Activity;

import com.ralsatec.global.analyze.DataAnalyzeUtils;
import com.ralsatec.global.domain.OrderResult;
import com.ralsatec.global.third.ThirdChannel;
import com.ralsatec.global.third.ThirdController;
import com.ralsatec.global.third.domain.PayResult;
import com.ralsatec.global.third.interfaces.OnPayListener;
import com.ralsatec.global.ui.layout.manager.BaseLayout;
import com.ralsatec.global.utils.Logger;

import java.util.Map;

/**
 * Payment two-tier: pays the order ("result") through OPPO, whose server confirms the order itself.
 */
public class PayOppoLayout extends BaseLayout implements OnPayListener {

    protected OrderResult orderResult;

    public PayOppoLayout(Activity activity) {
        super(activity);
    }

    @Override
    public void setParams(Map<String, Object> params) {
        super.setParams(params);
        // LayoutManager.show calls setParams before show, so orderResult is set by the time
        // onShowAfter uses it.
        orderResult = (OrderResult) getParam("result");
    }

    @Override
    protected int getContentLayoutId() {
        // 0 makes inflateContent return null, so BaseLayout.show creates no window.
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
        super.onShowAfter();
        Logger.d(getClass().getSimpleName() + "...showAfter");
        showLoading();
        orderResult.setCustomMsg(orderResult.getHgOrderNum());
        ThirdController.payThird(activity, getChannel(), orderResult, this);
    }

    /**
     * Overridden by the vivo and ONE store layers; the rest of the flow is shared.
     */
    protected ThirdChannel getChannel() {
        return ThirdChannel.OPPO;
    }

    @Override
    public void onPayCancel(ThirdChannel channel) {
        DataAnalyzeUtils.thirdPayResult(activity, orderResult, orderInfo,
                channel.getTag(), "0", "cancel");
        hideLoading();
        finishWithResult(-1, null);
    }

    @Override
    public void onPayFailed(ThirdChannel channel, String errorMessage) {
        DataAnalyzeUtils.thirdPayResult(activity, orderResult, orderInfo,
                channel.getTag(), "0", errorMessage);
        hideLoading();
        finishWithResult(-2, errorMessage);
    }

    @Override
    public void onPaySucceed(ThirdChannel channel, PayResult payResult) {
        DataAnalyzeUtils.thirdPayResult(activity, orderResult, orderInfo,
                channel.getTag(), "1", "success");
        hideLoading();
        notifySuccess(payResult.getHgOrderNum(), payResult.getAmount(), payResult.getCurrency());
    }
}
