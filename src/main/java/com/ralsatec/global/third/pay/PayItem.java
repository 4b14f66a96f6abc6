/*
 * Holds one payment option from the server's pay list together with its resolved channel.
 * parseJson fills the fields and derives the channel from payId, and toJson writes the public
 * fields back out. getChannel, getRoot and isAvailable are what the grouping and ordering code
 * call, and GroupedPayItem overrides the first two.
 */
package com.ralsatec.global.third.pay;

import org.json.JSONException;
import org.json.JSONObject;

public class PayItem {
    public int payId;
    public int propId;
    public String propName;
    public String goodsId;
    public Double price;
    public String currency;
    public boolean showOnWifi;

    public String channelName;
    protected PayChannel channel;

    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("payId", payId);
        jsonObject.put("propId", propId);
        jsonObject.put("propName", propName);
        jsonObject.put("goodsId", goodsId);
        jsonObject.put("price", price);
        jsonObject.put("currency", currency);
        jsonObject.put("showOnWifi", showOnWifi);
        return jsonObject;
    }

    /**
     * Missing keys fall back to defaults, and a missing payId of -1 resolves to __MAX__.
     * channelName takes the channel's label only when it is not already set and the channel is
     * valid, so an unknown payId leaves it null.
     */
    public void parseJson(JSONObject jsonObject) {
        if (jsonObject == null) return;
        payId = jsonObject.optInt("payId", -1);
        channel = PayChannel.fromCode(payId);
        propId = jsonObject.optInt("propId", 0);
        propName = jsonObject.optString("propName", "");
        goodsId = jsonObject.optString("goodsId", "");
        // Double.MIN_VALUE serves as the "no price" sentinel, so an absent price becomes null
        // rather than 0.
        price = jsonObject.optDouble("price", Double.MIN_VALUE);
        if (price == Double.MIN_VALUE) price = null;
        currency = jsonObject.optString("currency", "");
        showOnWifi = jsonObject.optInt("showOnWifi", 0) == 1;
        if (channelName == null) {
            if (channel.isValid()) channelName = channel.getLabel();
        }
    }

    public boolean isAvailable(int netType) {
        return PayChannelUtils.isUsable(netType, this);
    }

    public PayItem getRoot() {
        return this;
    }

    public String getTypeName() {
        return "paylist";
    }

    public PayChannel getChannel() {
        return channel;
    }

    @Override
    public String toString() {
        // The type name is always returned. If JSON building fails, the exception is swallowed and
        // only the name is printed.
        String info = getTypeName();
        try {
            JSONObject jsonObject = toJson();
            info += ":\n" + jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception ignored) {
        }
        return info;
    }
}
