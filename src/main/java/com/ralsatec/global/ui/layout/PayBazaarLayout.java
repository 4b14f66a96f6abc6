/*
 * Runs a Bazaar purchase behind a loading indicator, with no content layout of its own.
 * onShowAfter hands the order from the "result" parameter to ThirdController with this layout as
 * listener, so setParams must run first. Cancel and failure are tracked and end the layout with -1
 * or -2. Success is tracked, posted to the server for verification, reported at once as a pending
 * result and stored locally as an encrypted, signed record keyed by order number. A server code 0
 * deletes that record and finishes with 0 and the order number; any other code finishes with -2.
 */
package com.ralsatec.global.ui.layout;

import android.app.Activity;

import com.ralsatec.global.OrderInfo;
import com.ralsatec.global.analyze.DataAnalyzeUtils;
import com.ralsatec.global.constants.ServerConfig;
import com.ralsatec.global.domain.ApiResult;
import com.ralsatec.global.domain.OrderResult;
import com.ralsatec.global.feedback.OrderFeedbackManager;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.http.DomainCallback;
import com.ralsatec.global.third.ThirdChannel;
import com.ralsatec.global.third.ThirdController;
import com.ralsatec.global.third.domain.PayResult;
import com.ralsatec.global.third.interfaces.OnPayListener;
import com.ralsatec.global.ui.layout.manager.BaseLayout;
import com.ralsatec.global.utils.ConfigUtil;
import com.ralsatec.global.utils.CryptoHelper;
import com.ralsatec.global.utils.Logger;
import com.ralsatec.global.utils.RequestUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付半二层
 */
public class PayBazaarLayout extends BaseLayout implements OnPayListener {

    /**
     * The order from order creation, read from the "result" parameter; it is the order charged and
     * the one passed to analytics in every callback.
     */
    private OrderResult orderResult;

    public PayBazaarLayout(Activity activity) {
        super(activity);
    }

    @Override
    public void setParams(Map<String, Object> params) {
        super.setParams(params);
        orderResult = (OrderResult) getParam("result");
    }

    @Override
    protected int getContentLayoutId() {
        return 0;
    }

    @Override
    protected void onWindowShown() {
    }

    @Override
    public void onShowAfter() {
        super.onShowAfter();
        showLoading();
        // The order number is set as the custom message before the channel is started, so the
        // purchase carries it.
        orderResult.setCustomMsg(orderResult.getHgOrderNum());
        ThirdController.payThird(activity, ThirdChannel.BAZAAR, orderResult, this);
    }

    @Override
    public void onPayCancel(ThirdChannel channel) {
        DataAnalyzeUtils.thirdPayResult(activity, orderResult, orderInfo,
                channel.getTag(), "0", "cancel");
        hideLoading();
        // -1 marks a user cancel; the failure path below finishes with -2 and the channel's
        // message instead.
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
        // Bazaar verify result
        HashMap<String, Object> map = new HashMap<>();
        // These purchase fields go to the Bazaar notify endpoint for the server to verify.
        map.put("status", payResult.getStatus());
        map.put("signature", payResult.getSignature());
        map.put("data", payResult.getData());
        map.put("amount", payResult.getAmount());
        map.put("hgOrderNum", payResult.getHgOrderNum());
        map.put("orderId", payResult.getOrderId());
        RequestUtils.post(activity, ServerConfig.Endpoint.NOTIFY_BAZAAR_ORDER.getUrl(), map,
                new DomainCallback<ApiResult>() {
                    @Override
                    public ApiResult createModel() {
                        return new ApiResult();
                    }

                    @Override
                    public void onError(int i, String s) {
                        Logger.d("", "NotifyOrder onFailure code=" + i + ", err=" + s);
                        hideLoading();
                        // A request error ends the payment as a failure even though the channel
                        // reported success; the local record saved below is not removed on this
                        // path.
                        finishWithResult(-2, s);
                    }

                    @Override
                    public void onSuccess(ApiResult apiResult, boolean b) {
                        Logger.d("", "NotifyOrder onSuccess code=" + apiResult.getCode()
                                + ", msg=" + apiResult.getMsg());
                        hideLoading();
                        if (apiResult.getCode() == 0) {
                            // Verification passed, so the locally stored record for this order is
                            // deleted under the same key saveOrder used.
                            ConfigUtil.removeConfigFromSharedPreferences(activity,
                                    OrderFeedbackManager.buildConfigKey(payResult.getHgOrderNum()));
                            // For a tourist account, report the first payment once
                            if (Global.getInstance().getLoginResult().getLoginType() == ThirdChannel.TOURIST.getValueInt()
                                    && ConfigUtil.readConfigFromSharedPreferences(activity,
                                    "isPoint", 0) == 0) {
                                // The "isPoint" flag, read with a default of 0, gates this report;
                                // setting it to 1 below keeps later tourist payments from
                                // reporting again, and "ispay" is set with it.
                                Global.getInstance().noticePayResult(0, payResult.getHgOrderNum());
                                ConfigUtil.writeConfig2SharedPreferences(activity,
                                        "isPoint", 1);
                                ConfigUtil.writeConfig2SharedPreferences(activity,
                                        "ispay", 1);
                            }
                            finishWithResult(0, payResult.getHgOrderNum());
                        } else {
                            finishWithResult(-2, apiResult.getMsg());
                        }
                    }
                });
        // Notify the pay result before the server verification has completed
        Global.getInstance().noticePayResult(1, payResult.getHgOrderNum());
        // Runs right after the request is started; the record stays under the order-number key
        // unless a verified code 0 reply removes it.
        saveOrder(orderInfo, payResult);
    }

    private void saveOrder(OrderInfo orderInfo, PayResult payResult) {
        Logger.d("record orderNum:" + payResult.getHgOrderNum());
        final String jsonStr = OrderFeedbackManager.buildFeedbackJson(orderInfo, payResult);
        Logger.d("record json:" + jsonStr);
        // The JSON is signed and encrypted with the feedback key before storage, under a key built
        // from the order number so each order has its own entry.
        final String configValue = CryptoHelper.encryptWithSign(jsonStr,
                OrderFeedbackManager.feedbackConfigKey);
        ConfigUtil.writeConfig2SharedPreferences(activity,
                OrderFeedbackManager.buildConfigKey(payResult.getHgOrderNum()), configValue);
    }

}
