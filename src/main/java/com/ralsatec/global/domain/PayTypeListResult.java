/*
 * Parses the list of payment channels into an array of PayItem, each filled by its own parseJson,
 * and toString serializes them back through PayItem.toJson.
 */
package com.ralsatec.global.domain;

import com.ralsatec.global.third.pay.PayItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付通道列表返回结果
 */
public class PayTypeListResult extends ApiResult {

    public PayItem[] payTypes;

    @Override
    public void parseJson(JSONObject jsonObject) {
        super.parseJson(jsonObject);
        JSONArray items = jsonObject.optJSONArray("paytypeList");
        // A missing or empty list both give null rather than a zero-length array, so one null
        // check covers both cases.
        if (items == null || items.length() == 0) {
            payTypes = null;
        } else {
            payTypes = new PayItem[items.length()];
            for (int i = 0, length = items.length(); i < length; i++) {
                payTypes[i] = new PayItem();
                payTypes[i].parseJson(items.optJSONObject(i));
            }
        }
    }

    @Override
    public String toString() {
        // An exception from any item stops the loop and the array holding only the earlier items
        // is still returned; with no channels the result is an empty string, not an empty JSON
        // array.
        if (payTypes != null) {
            JSONArray array = new JSONArray();
            try {
                for (PayItem item : payTypes) {
                    array.put(item.toJson());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return array.toString();
        }
        return "";
    }


}
