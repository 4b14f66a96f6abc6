// Stand-in for the Google Play Billing library (com.android.billingclient 4.0): SkuDetails, a
// product as PlayStoreStandIn knows it.
package com.android.billingclient.api;

public class SkuDetails {

    private final String sku;
    private final String type;
    private final String price;
    private final long priceAmountMicros;
    private final String priceCurrencyCode;
    private final String title;
    private final String description;

    /**
     * Built from separate field values and kept only as these fields in this stub, unlike the
     * library's SkuDetails, which is built from the product's JSON string.
     */
    SkuDetails(String sku, String type, String price, long priceAmountMicros, String priceCurrencyCode,
               String title, String description) {
        this.sku = sku;
        this.type = type;
        this.price = price;
        this.priceAmountMicros = priceAmountMicros;
        this.priceCurrencyCode = priceCurrencyCode;
        this.title = title;
        this.description = description;
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }

    public String getPrice() {
        return price;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
