/*
 * Mutable record of one purchase, with one getter and setter per field and no logic between them.
 * The string fields stay null until set, and nothing here parses, checks or links them to one
 * another.
 */
package com.ralsatec.global.bean;

/**
 * A Google purchase whose order notice has not reached the server yet (a PurchaseTable row); obfuscatedAccountId is the hgOrderNum.
 */
public class NotifyOrderFailPurchase {
    private String orderId;
    /**
     * Kept alongside originalJson exactly as set; nothing here verifies one against the other.
     */
    private String signature;
    private String originalJson;
    /**
     * Primitive, so a row built without calling the setter reads 0 rather than null.
     */
    private int purchaseState;
    /**
     * Stored as given; nothing here checks that it is non-empty.
     */
    private String purchaseToken;
    private String obfuscatedAccountId;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public void setOriginalJson(String originalJson) {
        this.originalJson = originalJson;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public void setPurchaseState(int purchaseState) {
        this.purchaseState = purchaseState;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public String getObfuscatedAccountId() {
        return obfuscatedAccountId;
    }

    public void setObfuscatedAccountId(String obfuscatedAccountId) {
        this.obfuscatedAccountId = obfuscatedAccountId;
    }
}
