/*
 * Carries one pay outcome from a channel to the code that reports it: status, order ids,
 * signature, purchase data, amount and currency. Every setter returns this, so a result can be
 * built in one chained expression, e.g. new PayResult().setStatus(1).setAmount(4.99). Fields never
 * set stay 0, 0.0 or null.
 */
package com.ralsatec.global.third.domain;

/**
 * 第三方支付结果: what the order notice sends to the server.
 */
public class PayResult {
    private int status;
    private String orderId;
    private String signature;
    private String data;
    private double amount;
    /**
     * The order number that PayOneStoreLayout sends to the server and, like the other pay layers,
     * passes to notifySuccess.
     */
    private String hgOrderNum;
    private String currency;

    public int getStatus() {
        return status;
    }

    public PayResult setStatus(int status) {
        this.status = status;
        return this;
    }

    public String getOrderId() {
        return orderId;
    }

    public PayResult setOrderId(String orderId) {
        this.orderId = orderId;
        return this;
    }

    public String getSignature() {
        return signature;
    }

    public PayResult setSignature(String signature) {
        this.signature = signature;
        return this;
    }

    /**
     * The purchase JSON.
     */
    public String getData() {
        return data;
    }

    public PayResult setData(String data) {
        this.data = data;
        return this;
    }

    public double getAmount() {
        return amount;
    }

    public PayResult setAmount(double amount) {
        this.amount = amount;
        return this;
    }

    public String getHgOrderNum() {
        return hgOrderNum;
    }

    public PayResult setHgOrderNum(String hgOrderNum) {
        this.hgOrderNum = hgOrderNum;
        return this;
    }

    public String getCurrency() {
        return currency;
    }

    public PayResult setCurrency(String currency) {
        this.currency = currency;
        return this;
    }
}
