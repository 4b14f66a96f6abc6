package com.ralsatec.global.bean;

/**
 * A goods id pair: Google's product id (server key "goodsId") and the game's id ("propId").
 */
public class GoodsIdBean {
    /**
     * Filled from the server's "goodsId" and "propId" keys, whose names differ from these fields.
     */
    private String googleGoodsId;
    private String gameGoodsId;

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
}
