/*
 * Parses a web payment order into goods, amount, currency, order number, an order page URL and two
 * callback URLs, read once by parseJson and exposed through getters.
 */
package com.ralsatec.global.domain;

import org.json.JSONObject;

public class WebOrderResult extends ApiResult {

    private String goodsId;
    private double amount;
    private String currency;
    private String hgOrderNum;
    private String goodsName;
    private String orderUrl;
    private String callbackUrl;
    private String failedCallbackUrl;

    public String getCallbackUrl() {
        return callbackUrl;
    }

    public String getFailedCallbackUrl() {
        return failedCallbackUrl;
    }

    public String getOrderUrl() {
        return orderUrl;
    }

    public double getAmount() {
        return amount;
    }

    public String getCurrency() {
        return currency;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getHgOrderNum() {
        return hgOrderNum;
    }

    @Override
    public void parseJson(JSONObject jsonObject) {
        super.parseJson(jsonObject);

        goodsId = jsonObject.optString("goodsId", "");
        //金额
        amount = jsonObject.optDouble("amount", 0);
        hgOrderNum = jsonObject.optString("hgOrderNum", "");

        goodsName = jsonObject.optString("goodsName", "");

        // currency falls back to an empty string here, unlike the USD default in OrderResult.
        currency = jsonObject.optString("currency", "");

        orderUrl = jsonObject.optString("orderUrl", "");

        // The two callback URLs default to null rather than an empty string, so callers must
        // null-check them, while the other strings are empty when missing.
        callbackUrl = jsonObject.optString("callbackUrl", null);

        failedCallbackUrl = jsonObject.optString("failedCallbackUrl", null);


    }


}
