/*
 * Maps a PayChannel to what the order flow needs from it: the server endpoint, the class to parse
 * the order response into, the request parameters, an icon and a usability check. Store channels
 * are matched one by one. The MyCard sub-channels are resolved through their parent, so they share
 * MyCard's endpoint and result type. PayOrderLauncher relies on getPayApiType and
 * getOrderResultClass agreeing for each channel.
 */
package com.ralsatec.global.third.pay;

import android.util.Log;

import com.ralsatec.global.OrderInfo;
import com.ralsatec.global.R;
import com.ralsatec.global.constants.ServerConfig;
import com.ralsatec.global.domain.ApiResult;
import com.ralsatec.global.domain.OrderResult;
import com.ralsatec.global.domain.WebOrderResult;
import com.ralsatec.global.global.Global;

import java.util.HashMap;

public class PayChannelUtils {
    /**
     * Store channels map directly. Any other channel falls through to the second switch, which
     * looks at its parent, or at the channel itself when it has none, so MY_CARD and each of its
     * sub-channels get the MyCard endpoint. __MAX__ matches neither switch and gets null.
     */
    public static ServerConfig.Endpoint getPayApiType(PayChannel channel) {
        switch (channel) {
            case GOOGLE_PLAY:
                return ServerConfig.Endpoint.PAY_ORDER;
            case HMS:
                return ServerConfig.Endpoint.PAY_ORDER_HMS;
            case VIVO:
                return ServerConfig.Endpoint.PAY_ORDER_VIVO;
            case ONE_STORE:
                return ServerConfig.Endpoint.PAY_ORDER_ONE_STORE;
            case OPPO:
                return ServerConfig.Endpoint.PAY_ORDER_OPPO;
            case BAZAAR:
                return ServerConfig.Endpoint.PAY_ORDER_BAZAAR;
        }
        switch (channel.getParent() != null ? channel.getParent() : channel) {
            case MY_CARD:
                return ServerConfig.Endpoint.PAY_ORDER_MYCARD;
        }
        return null;
    }

    /**
     * Turns a currency code into the text shown beside prices. Codes that are not listed come back
     * unchanged, and a null currency throws because equals is called on it.
     */
    public static String convertCurrency(String currency) {
        if (currency.equals("KRW")) {
            return "원";
        }
        if (currency.equals("TWD")) {
            return "臺幣";
        }
        if (currency.equals("THB")) {
            return "บาท";
        }
        if (currency.equals("HKD")) {
            return "港幣";
        }

        if (currency.equals("USD")) {
            return "$";
        }
        return currency;
    }

    /**
     * Fills the order request from the login access token and the caller's OrderInfo fields. The
     * channel itself only adds the "type" entry below.
     */
    public static HashMap<String, Object> buildParams(PayItem item, OrderInfo paramOrder) {
        PayChannel payChannel = item.getChannel();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("accessToken", Global.getInstance().getLoginResult().getAccessToken());
        params.put("customMsg", paramOrder.getCustomMsg());
        params.put("cpOrder", paramOrder.getCpOrder());
        params.put("roleId", paramOrder.getRoleId());
        params.put("serverId", paramOrder.getServerId());
        params.put("roleName", paramOrder.getRoleName());
        params.put("serverName", paramOrder.getServerName());
        params.put("goodsId", paramOrder.getGoodsId());
        params.put("callbackUrl", paramOrder.getCallbackUrl());
        // Only MyCard sub-channels send "type", and it carries the sub-channel's own code; for
        // example, MYCARDPOINT sends type 9. MY_CARD itself has no parent and sends no type.
        PayChannel parent = payChannel.getParent();
        if (parent != null) {
            switch (parent) {
                case MY_CARD:
                    params.put("type", payChannel.getCode());
            }
        }
        return params;
    }

    /**
     * A null or invalid channel, such as __MAX__ from an unknown payId, is logged and rejected.
     * For any network type other than 1 the item passes; for 1, the item's showOnWifi flag
     * decides.
     */
    public static boolean isUsable(int netType, PayItem item) {
        PayChannel payChannel = item.getChannel();
        if (payChannel == null || !payChannel.isValid()) {
            Log.i("hgsdk", payChannel == null ? "payType==null" : (!payChannel.isValid() ? "payType" + ".isValid()==false" : ""));
            return false;
        } else if (netType != 1) {
            return true;
        } else {
            return item.showOnWifi;
        }
    }

    /**
     * This must agree with the casts in PayOrderLauncher. Store channels get OrderResult, MyCard
     * and its sub-channels get WebOrderResult, and anything else falls back to the base ApiResult.
     */
    public static Class<? extends ApiResult> getOrderResultClass(PayChannel channel) {
        switch (channel) {
            case GOOGLE_PLAY:
            case HMS:
            case VIVO:
            case OPPO:
            case ONE_STORE:
            case BAZAAR:
                return OrderResult.class;
        }
        switch (channel.getParent() != null ? channel.getParent() : channel) {
            case MY_CARD:
                return WebOrderResult.class;
        }
        return ApiResult.class;
    }

    /**
     * Returns 0 when no icon applies: for a null or invalid channel, and for a MyCard sub-channel,
     * because only MY_CARD itself has a case.
     */
    public static int getPayIconRes(PayChannel payChannel) {
        int rid = 0;
        if (payChannel == null || !payChannel.isValid()) {
        } else {
            switch (payChannel) {
                case GOOGLE_PLAY:
                    rid = R.drawable.hg_sdk_icon_pay_google;
                    break;
                case HMS:
                    rid = R.drawable.hg_sdk_icon_pay_hms;
                    break;
                case VIVO:
                    rid = R.drawable.hg_sdk_icon_pay_vivo;
                    break;
                case OPPO:
                    rid = R.drawable.hg_sdk_icon_pay_oppo;
                    break;
                case MY_CARD:
                    rid = R.drawable.hg_sdk_icon_pay_mycard;
                    break;
                case ONE_STORE:
                    rid = R.drawable.hg_sdk_icon_pay_onestore;
                    break;
                case BAZAAR:
                    rid = R.drawable.hg_sdk_icon_pay_bazaar;
                    break;
            }
        }
        return rid;
    }
}
