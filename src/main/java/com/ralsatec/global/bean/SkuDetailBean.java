/*
 * Mutable holder with one getter and setter per field and no logic. The strings stay null until
 * set, and amount stays 0.
 */
package com.ralsatec.global.bean;

/**
 * Goods detail handed to the game: the formatted price, the currency, the amount in micros (1.99 is 1990000), and the game's and Google's ids.
 */
public class SkuDetailBean {
    /**
     * The two ids are kept separately; nothing here checks that they belong together.
     */
    private String googleGoodsId;
    private String gameGoodsId;
    /**
     * Display text only: nothing here keeps it in step with amount or currency.
     */
    private String price;
    private String currency;
    /**
     * A long, so it reads 0 when unset. Divide by 1,000,000 to get units; for example, 4990000 is
     * 4.99.
     */
    private long amount;
    private String title;
    private String description;
    /**
     * Free text as set; nothing here limits it to particular values.
     */
    private String type;

    public String getGoogleGoodsId() {
        return googleGoodsId;
    }

    public void setGoogleGoodsId(String googleGoodsId) {
        this.googleGoodsId = googleGoodsId;
    }

    public String getGameGoodsId() {
        return gameGoodsId;
    }

    public void setGameGoodsId(String gameGoodsId) {
        this.gameGoodsId = gameGoodsId;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public long getAmount() {
        return amount;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
