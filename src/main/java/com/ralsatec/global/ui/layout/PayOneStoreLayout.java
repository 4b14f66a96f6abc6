/*
 * Pays through ONE store using the OPPO layer's flow, but does not end on the store's success
 * callback alone: it posts the receipt fields to the server's ONE store notify endpoint and
 * reports success only when the server answers code 0. A request error or a non-zero code ends the
 * pay as failed (-2) with the error text or server message. The loading spinner stays up from the
 * OPPO flow until the server replies.
 */
package com.ralsatec.global.ui.layout;

import android.app.Activity;

import com.ralsatec.global.analyze.DataAnalyzeUtils;
import com.ralsatec.global.constants.ServerConfig;
import com.ralsatec.global.domain.ApiResult;
import com.ralsatec.global.http.DomainCallback;
import com.ralsatec.global.third.ThirdChannel;
import com.ralsatec.global.third.domain.PayResult;
import com.ralsatec.global.utils.Logger;
import com.ralsatec.global.utils.RequestUtils;

import java.util.HashMap;

/**
 * Payment two-tier: pays the order ("result") through ONE store as the OPPO layer does, then has
 * the server verify the receipt.
 */
public class PayOneStoreLayout extends PayOppoLayout {

    public PayOneStoreLayout(Activity activity) {
        super(activity);
    }

    @Override
    protected ThirdChannel getChannel() {
        return ThirdChannel.ONE_STORE;
    }

    @Override
    public void onPaySucceed(ThirdChannel channel, final PayResult payResult) {
        // The analytics success event is logged as soon as the store reports success, before the
        // server has checked anything.
        DataAnalyzeUtils.thirdPayResult(activity, orderResult, orderInfo,
                channel.getTag(), "1", "success");
        // ONE store verify result
        HashMap<String, Object> map = new HashMap<>();
        map.put("status", payResult.getStatus());
        map.put("signature", payResult.getSignature());
        map.put("data", payResult.getData());
        map.put("amount", payResult.getAmount());
        map.put("currency", payResult.getCurrency());
        map.put("hgOrderNum", payResult.getHgOrderNum());
        // The request body carries only these six fields; orderId is not sent.
        RequestUtils.post(activity, ServerConfig.Endpoint.NOTIFY_ONE_STORE_ORDER.getUrl(), map,
                new DomainCallback<ApiResult>() {
                    @Override
                    public ApiResult createModel() {
                        return new ApiResult();
                    }

                    @Override
                    public void onError(int i, String s) {
                        Logger.d("", "NotifyOrder onFailure code=" + i + ", err=" + s);
                        hideLoading();
                        finishWithResult(-2, s);
                    }

                    @Override
                    public void onSuccess(ApiResult apiResult, boolean b) {
                        Logger.d("", "NotifyOrder onSuccess code=" + apiResult.getCode()
                                + ", msg=" + apiResult.getMsg());
                        hideLoading();
                        // Only code 0 counts as verified; e.g. code 1 with msg "invalid" ends the
                        // pay as failed with "invalid".
                        if (apiResult.getCode() == 0) {
                            notifySuccess(payResult.getHgOrderNum(), payResult.getAmount(),
                                    payResult.getCurrency());
                        } else {
                            finishWithResult(-2, apiResult.getMsg());
                        }
                    }
                });
    }
}
