/*
 * Dialog with no content of its own that drives one purchase. When shown, it fills the screen,
 * shows a cancelable loading indicator and posts the OrderInfo from the "data" param to the
 * pay-order endpoint. A successful order goes to ThirdController for Google payment, with this
 * dialog as the OnPayListener. A paid result is posted to the notify-order endpoint and is also
 * saved, encrypted, in SharedPreferences under a key built from the order number. That saved copy
 * is removed only when notification succeeds. Global receives -1 for a cancel, -2 for a failure
 * and 1 once payment returns, then noticePaySuccess after notification succeeds.
 */
package com.ralsatec.global.ui.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.WindowManager;

import com.ralsatec.global.OrderInfo;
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
import com.ralsatec.global.ui.dialog.manger.BaseDialog;
import com.ralsatec.global.utils.ConfigUtil;
import com.ralsatec.global.utils.CryptoHelper;
import com.ralsatec.global.utils.Logger;
import com.ralsatec.global.utils.RequestUtils;

import java.util.HashMap;

/**
 * 支付
 *
 */

public class PayDialog extends BaseDialog implements OnPayListener, DialogInterface.OnCancelListener {
    public PayDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected int getContentLayoutId() {
        // Returns 0 because there is no layout to inflate, which is why initViews is empty.
        return 0;
    }

    @Override
    protected void initViews() {

    }

    @Override
    public void onShown() {
        super.onShown();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER;
        getWindow().setAttributes(params);

        // Ordering starts from onShown, after the window attributes are applied.
        placeOrder();
    }

    private void saveOrderResult(OrderInfo orderInfo, PayResult payResult) {
        // The feedback JSON combines the original order with the pay result and is then encrypted
        // and signed with feedbackKey. The storage key comes from the order number, so the notify
        // success handler can rebuild the key and delete the entry.
        String feedback = OrderFeedbackManager.buildFeedbackJson(orderInfo, payResult);
        String configKey = OrderFeedbackManager.buildConfigKey(payResult.getHgOrderNum());
        feedback = CryptoHelper.encryptWithSign(feedback, OrderFeedbackManager.feedbackKey);
        //写入文件
        ConfigUtil.writeConfig2SharedPreferences(activity, configKey, feedback);
    }

    private void placeOrder() {
        // This dialog is passed as the cancel listener, so cancelling the loading indicator runs
        // onCancel.
        showLoading(null, true, this);
        // The caller must pass a non-null OrderInfo under "data"; otherwise the first getter below
        // throws NullPointerException. Global must also hold a login result for the access token.
        final OrderInfo orderInfo = (OrderInfo) getParam("data");

        final HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("accessToken", Global.getInstance().getLoginResult().getAccessToken());
        params.put("goodsId", orderInfo.getGoodsId());
        params.put("customMsg", orderInfo.getCustomMsg());
        params.put("cpOrder", orderInfo.getCpOrder());
        params.put("roleId", orderInfo.getRoleId());
        params.put("serverId", orderInfo.getServerId());
        params.put("roleName", orderInfo.getRoleName());
        params.put("serverName", orderInfo.getServerName());
        params.put("callbackUrl", orderInfo.getCallbackUrl());

        RequestUtils.request(activity, ServerConfig.Endpoint.PAY_ORDER.getUrl(), params, new DomainCallback<OrderResult>() {
            @Override
            public OrderResult createModel() {
                return new OrderResult();
            }

            @Override
            public void onError(int code, String msg) {
                Logger.d("PlaceOrder PayDialog onFailure statusCode=" + code + ", err=" + msg);
                // A failed order reports -2 with the server message and closes the dialog without
                // starting payment.
                Global.getInstance().noticePayResult(-2, msg);
                onBackClick();
            }

            @Override
            public void onSuccess(OrderResult orderResult, boolean fromLocal) {
                Logger.d("PlaceOrder onSuccess result=" + orderResult.getGoodsId());

                // The server's order number replaces customMsg on the result handed to payThird.
                orderResult.setCustomMsg(orderResult.getHgOrderNum());
                //三方支付，当前为GOOGLE支付
                ThirdController.payThird(activity, ThirdChannel.GOOGLE, orderResult, PayDialog.this);
            }
        });
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        Logger.d("ProgressDialog onCancel");
        Global.getInstance().noticePayResult(-1, null);
        // Besides reporting -1, any in-flight requests for this activity are cancelled so that no
        // callback continues the flow.
        RequestUtils.cancelRequests(activity, true);
        onBackClick();
    }

    @Override
    public void onPayCancel(ThirdChannel channel) {
        Global.getInstance().noticePayResult(-1, null);
        onBackClick();
    }

    @Override
    public void onPayFailed(ThirdChannel channel, String errorMessage) {
        Global.getInstance().noticePayResult(-2, errorMessage);
        onBackClick();
    }

    @Override
    public void onPaySucceed(ThirdChannel channel, final PayResult payResult) {
        // Every field of the payment result, including signature and data, is forwarded for server
        // confirmation.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("status", payResult.getStatus());
        params.put("signature", payResult.getSignature());
        params.put("data", payResult.getData());
        params.put("amount", payResult.getAmount());
        params.put("currency", payResult.getCurrency());
        params.put("hgOrderNum", payResult.getHgOrderNum());
        params.put("orderId", payResult.getOrderId());

        RequestUtils.request(getActivity(), ServerConfig.Endpoint.NOTIFY_ORDER.getUrl(), params, new DomainCallback<ApiResult>() {
            @Override
            public ApiResult createModel() {
                return new ApiResult();
            }

            @Override
            public void onError(int i, String s) {
                Logger.d("", "NotifyOrder onFailure code=" + i + ", err=" + s);
                // The -2 is reported after noticePayResult(1, ...) has already been sent. The
                // encrypted feedback from saveOrderResult remains, because only the success path
                // removes it.
                Global.getInstance().noticePayResult(-2, s);
                onBackClick();
            }

            @Override
            public void onSuccess(ApiResult result, boolean b) {
                Logger.d("", "NotifyOrder onSuccess code=" + result.getCode() + ", msg=" + result.getMsg());
                Global.getInstance().noticePaySuccess(payResult.getHgOrderNum(), payResult.getAmount(), payResult.getCurrency());

                //支付成功，删除本地保存的订单数据
                ConfigUtil.removeConfigFromSharedPreferences(activity, OrderFeedbackManager.buildConfigKey(payResult.getHgOrderNum()));
                // For a tourist login, the first successful payment finds isPoint at 0 and writes
                // 1 to both isPoint and ispay. Later payments read isPoint as 1 and write nothing.
                int loginType = Global.getInstance().getLoginResult().getLoginType();
                if (loginType == ThirdChannel.TOURIST.getValueInt()) {
                    //判断本地没有赋值过
                    int pointValue = ConfigUtil.readConfigFromSharedPreferences(activity, "isPoint", 0);
                    if (pointValue == 0) {
                        ConfigUtil.writeConfig2SharedPreferences(activity, "isPoint", 1);
                        ConfigUtil.writeConfig2SharedPreferences(activity, "ispay", 1);
                    }
                }
                onBackClick();
            }
        });

        //保存支付操作
        Global.getInstance().noticePayResult(1, payResult.getHgOrderNum());
        // These calls run once RequestUtils.request returns, not inside its callbacks. The 1
        // result and the saved feedback therefore exist whether notification later succeeds or
        // fails.
        saveOrderResult((OrderInfo) getParam("data"), payResult);
    }

}
