/*
 * Creates a server order for a chosen pay item and then opens the matching payment screen.
 * launchOrder picks the endpoint and result class from PayChannelUtils, posts the order
 * parameters, and passes the response to notifyOrderSuccess. That method checks the server code,
 * opens the channel's layout through LayoutManager and reports success. Every failure path ends in
 * notifyOrderFail, which reports to analytics and calls back with -2. Analytics events go out when
 * the order starts, when the server answers, and when the payment screen opens.
 */
package com.ralsatec.global.third.pay;

import android.app.Activity;

import com.ralsatec.global.OrderInfo;
import com.ralsatec.global.analyze.DataAnalyzeUtils;
import com.ralsatec.global.constants.ServerConfig;
import com.ralsatec.global.domain.ApiResult;
import com.ralsatec.global.domain.OrderResult;
import com.ralsatec.global.domain.WebOrderResult;
import com.ralsatec.global.http.DomainCallback;
import com.ralsatec.global.ui.layout.PayBazaarLayout;
import com.ralsatec.global.ui.layout.PayGoogleLayout;
import com.ralsatec.global.ui.layout.PayHmsLayout;
import com.ralsatec.global.ui.layout.PayOneStoreLayout;
import com.ralsatec.global.ui.layout.PayOppoLayout;
import com.ralsatec.global.ui.layout.PayVivoLayout;
import com.ralsatec.global.ui.layout.PayWebLayout;
import com.ralsatec.global.ui.layout.manager.LayoutManager;
import com.ralsatec.global.utils.Logger;
import com.ralsatec.global.utils.RequestUtils;

import java.util.HashMap;

public class PayOrderLauncher {
    /**
     * Receives 0 with a null message once the payment screen has been requested, or -2 with an
     * error message when ordering fails.
     */
    public interface PayCallback {
        void onResult(int errCode, String errMsg);
    }

    /**
     * The callback may be null; both notify methods check it before calling it.
     */
    public static void launchOrder(final Activity activity, final PayItem item
            , final OrderInfo paramOrder, PayCallback callback) {
        final ServerConfig.Endpoint apiType = PayChannelUtils.getPayApiType(item.getChannel());
        final Class<? extends ApiResult> orderResultClass =
                PayChannelUtils.getOrderResultClass(item.getChannel());

        HashMap<String, Object> params = PayChannelUtils.buildParams(item, paramOrder);
        String errMsg = null;

        try {
            DataAnalyzeUtils.getOrderInfo(activity, null, paramOrder,item.getChannel().getLabel());
            // newInstance needs an accessible no-argument constructor on the chosen result class,
            // and its failures are caught below and reported as -2. The instance is created before
            // the request so that createModel returns this same object and onError can still pass
            // it to analytics.
            final ApiResult result = orderResultClass.newInstance();
            //通知服务器生成订单
            RequestUtils.post(activity, apiType.getUrl(), params, new DomainCallback<ApiResult>() {
                @Override
                public ApiResult createModel() {
                    return result;
                }

                @Override
                public void onSuccess(ApiResult result, boolean cached) {
                    // The order result is cast according to the root's channel: every MyCard
                    // variant expects WebOrderResult, and any other channel expects OrderResult. The
                    // cast has to match the class chosen by getOrderResultClass.
                    switch(item.getRoot().getChannel()) {
                        case MYCARDBILLING_ZH839:
                        case MYCARDBILLING_SNDH:
                        case MYCARDBILLING_TGD:
                        case MYCARDBILLING_YT:
                        case MYCARDBILLING_WB:
                        case MYCARDBILLING_YC:
                        case MYCARDPOINT:
                        case MYCARDINGAME:
                        case MY_CARD:
                            DataAnalyzeUtils.generateOrderResult(activity,(WebOrderResult) result,paramOrder,item.getChannel().getLabel(),"1","success");
                            break;
                        default: DataAnalyzeUtils.generateOrderResult(activity,(OrderResult) result,paramOrder,item.getChannel().getLabel(),"1","success");
                            break;
                    }
                    notifyOrderSuccess(activity, item, paramOrder, callback, result);
                }

                @Override
                public void onError(int statusCode, String err) {
                    // This uses the same cast rule as onSuccess but applies it to the instance
                    // created earlier, because onError receives no model of its own.
                    switch(item.getRoot().getChannel()) {
                        case MYCARDBILLING_ZH839:
                        case MYCARDBILLING_SNDH:
                        case MYCARDBILLING_TGD:
                        case MYCARDBILLING_YT:
                        case MYCARDBILLING_WB:
                        case MYCARDBILLING_YC:
                        case MYCARDPOINT:
                        case MYCARDINGAME:
                        case MY_CARD:
                            DataAnalyzeUtils.generateOrderResult(activity,(WebOrderResult) result,paramOrder,item.getChannel().getLabel(),"0",err);
                            break;
                        default: DataAnalyzeUtils.generateOrderResult(activity,(OrderResult) result,paramOrder,item.getChannel().getLabel(),"0",err);
                            break;
                    }
                    Logger.d("tryOrder onFailure statusCode=" + statusCode + ", err=" + err);
                    // Request failures use the same -2 code as local failures, with the server's
                    // error text as the message.
                    notifyOrderFail(activity, -2, err, callback);
                }
            });
            // Returning here limits the shared failure call below to the reflection errors.
            // Request outcomes arrive later through onSuccess or onError.
            return;
        } catch (InstantiationException e) {
            e.printStackTrace();
            errMsg = e.getMessage();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            errMsg = e.getMessage();
        }
        notifyOrderFail(activity, -2, errMsg, callback);
    }

    /**
     * Logs the failure, reports the message to analytics, then passes resultCode and msg on to the
     * callback.
     */
    private static void notifyOrderFail(Activity activity, int resultCode, String msg, PayCallback callback) {
        Logger.d("notifyOrderFail");
        DataAnalyzeUtils.payError(activity, "g_p_notifyOrderFail", msg);
        if (callback != null) callback.onResult(resultCode, msg);
    }

    private static void notifyOrderSuccess(Activity activity, PayItem item, OrderInfo paramOrder
            , PayCallback callback, ApiResult result) {
        Logger.d("notifyOrderSuccess");
        // A response with a non-zero code counts as a failed order, and the server's message is
        // passed on. A null result gives a null message.
        if (result == null || result.getCode() != 0) {
            Logger.d("notifyOrderSuccess result == null || result.getCode() != 0");
            notifyOrderFail(activity, -2, result != null ? result.getMsg() : null, callback);
            return;
        }
        // This switch uses the item's own channel. A GroupedPayItem reports MY_CARD and a plain
        // MyCard item reports its sub-channel, and both reach PayWebLayout.
        PayChannel channel = item.getChannel();
        DataAnalyzeUtils.callThirdPay(activity, channel.getLabel());
        LayoutManager.Params<String, Object> params = null;
        boolean finishSelf = true;
        Class layoutClass = null;
        switch (channel) {
            case GOOGLE_PLAY:
                Logger.d("notifyOrderSuccess...GOOGLE_PLAY");
                params = LayoutManager.builder().put("data", paramOrder)
                        .put("result", (OrderResult) result);
                layoutClass = PayGoogleLayout.class;
                break;
            case MY_CARD:
            case MYCARDBILLING_ZH839:
            case MYCARDBILLING_SNDH:
            case MYCARDBILLING_TGD:
            case MYCARDBILLING_YT:
            case MYCARDBILLING_WB:
            case MYCARDBILLING_YC:
            case MYCARDPOINT:
            case MYCARDINGAME:
                // The web flow gets the order page URL, the success and failure callback URLs, the
                // order number, the amount and the currency from WebOrderResult.
                WebOrderResult paymentResult = (WebOrderResult) result;
                params = LayoutManager.builder().put("data", paramOrder)
                        .put("url", paymentResult.getOrderUrl())
                        .put("url_guard", paymentResult.getCallbackUrl())
                        .put("url_failed", paymentResult.getFailedCallbackUrl())
                        .put("hgOrderNum", paymentResult.getHgOrderNum())
                        .put("amount", paymentResult.getAmount())
                        .put("currency", paymentResult.getCurrency());
                layoutClass = PayWebLayout.class;
                break;
            case HMS:
                Logger.d("notifyOrderSuccess...HMS");
                params = LayoutManager.builder().put("data", paramOrder)
                        .put("result", (OrderResult) result);
                layoutClass = PayHmsLayout.class;
                break;
            case VIVO:
                Logger.d("notifyOrderSuccess...VIVO");
                params = LayoutManager.builder().put("data", paramOrder)
                        .put("result", (OrderResult) result);
                layoutClass = PayVivoLayout.class;
                break;
            case ONE_STORE:
                Logger.d("notifyOrderSuccess...ONE_STORE");
                params = LayoutManager.builder().put("data", paramOrder)
                        .put("result", (OrderResult) result);
                layoutClass = PayOneStoreLayout.class;
                break;
            case OPPO:
                Logger.d("notifyOrderSuccess...OPPO");
                params = LayoutManager.builder().put("data", paramOrder)
                        .put("result", (OrderResult) result);
                layoutClass = PayOppoLayout.class;
                break;
            case BAZAAR:
                params = LayoutManager.builder().put("data", paramOrder)
                        .put("result", (OrderResult) result);
                layoutClass = PayBazaarLayout.class;
                break;
            // A channel with no layout case, such as __MAX__, fails with -2 and shows nothing.
            default:
                notifyOrderFail(activity, -2, "Unsupport pay channel!", callback);
                return;
        }
        // The layout is requested before the analytics event and the success callback, so a
        // callback result of 0 means the screen was launched, not that payment finished.
        LayoutManager.show(activity, layoutClass, params, finishSelf);

        // The runtime type of the result picks the analytics overload. Exceptions from analytics
        // are swallowed so the success callback still runs.
        if (result instanceof OrderResult) {
            try {
                DataAnalyzeUtils.generateOrderToPay(activity, (OrderResult) result, paramOrder, channel.getLabel(), "1", "success");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                DataAnalyzeUtils.generateOrderToPay(activity, (WebOrderResult) result, paramOrder, channel.getLabel(), "1", "success");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (callback != null) callback.onResult(0, null);
    }
}
