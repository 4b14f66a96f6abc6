/*
 * Carries a purchase order returned by the server: parseJson fills the order number, goods, price,
 * signature and callback fields, and the setters let callers fill or override the same fields
 * before the order is passed on. gameUserId and promotionApplicable are not read from the
 * response, so they only hold values a caller sets.
 */
package com.ralsatec.global.domain;

import org.json.JSONObject;

public class OrderResult extends ApiResult {

    private String goodsId;
    private double amount;
    private String suid;
    private String currency;
    private String hgOrderNum;
    private String goodsName;
    private String goodsDesc;
    /**
     * Filled from the key _p_ and exposed through getP.
     */
    private String payload;
    private String customMsg;
    private String sign;
    private String appId;
    private String notifyUrl;
    private String gameUserId;
    private String expireTime;
    private int subscribe;
    private boolean promotionApplicable;

    public double getAmount() {
        return amount;
    }

    public String getAppId() {
        return appId;
    }

    public String getCurrency() {
        return currency;
    }

    public String getCustomMsg() {
        return customMsg;
    }

    public String getExpireTime() {
        return expireTime;
    }

    public String getGameUserId() {
        return gameUserId;
    }

    public String getGoodsDesc() {
        return goodsDesc;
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

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public String getP() {
        return payload;
    }

    public String getSign() {
        return sign;
    }

    public int getSubscribe() {
        return subscribe;
    }

    public String getSuid() {
        return suid;
    }

    public boolean isPromotionApplicable() {
        return promotionApplicable;
    }

    @Override
    public void parseJson(JSONObject jsonObject) {
        super.parseJson(jsonObject);
        goodsId = jsonObject.optString("goodsId", "");
        // amount is parsed as a double and is 0 when missing or not numeric.
        amount = jsonObject.optDouble("amount", 0);
        // hgOrderNum, like the other string fields, becomes an empty string rather than null when
        // missing, so emptiness checks rather than null checks detect an absent value.
        hgOrderNum = jsonObject.optString("hgOrderNum", "");
        goodsName = jsonObject.optString("goodsName", "");
        goodsDesc = jsonObject.optString("goodsDesc", "");
        payload = jsonObject.optString("_p_", "");
        customMsg = jsonObject.optString("customMsg", "");
        // sign is stored as the server sent it; nothing here checks it against the other fields.
        sign = jsonObject.optString("sign", "");
        appId = jsonObject.optString("appId", "");
        notifyUrl = jsonObject.optString("notifyUrl", "");
        suid = jsonObject.optString("suid", "");
        // expireTime is kept as the raw string the server sent; no date parsing happens here.
        expireTime = jsonObject.optString("expireTime", "");
        // currency is the one string that defaults to a non-empty value, USD, so an order without
        // the key still names a currency.
        currency = jsonObject.optString("currency", "USD");
        subscribe = jsonObject.optInt("subscribe", 0);
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    /**
     * Of OrderResult's own setters, only this one returns the instance, so it alone can be
     * chained.
     */
    public OrderResult setCustomMsg(String customMsg) {
        this.customMsg = customMsg;
        return this;
    }

    public void setExpireTime(String expireTime) {
        this.expireTime = expireTime;
    }

    public void setGameUserId(String gameUserId) {
        this.gameUserId = gameUserId;
    }

    public void setGoodsDesc(String goodsDesc) {
        this.goodsDesc = goodsDesc;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public void setHgOrderNum(String hgOrderNum) {
        this.hgOrderNum = hgOrderNum;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public void setPromotionApplicable(boolean promotionApplicable) {
        this.promotionApplicable = promotionApplicable;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setSubscribe(int subscribe) {
        this.subscribe = subscribe;
    }

    public void setSuid(String suid) {
        this.suid = suid;
    }
}
