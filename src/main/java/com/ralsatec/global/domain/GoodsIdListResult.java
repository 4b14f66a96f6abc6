/*
 * Parses a list of goods id pairs, mapping each entry's goodsId to the Google id and its propId to
 * the game's own id.
 */
package com.ralsatec.global.domain;

import com.ralsatec.global.bean.GoodsIdBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsIdListResult extends ApiResult {

    private List<GoodsIdBean> goodsIds;

    public List<GoodsIdBean> getGoodsIds() {
        return goodsIds;
    }

    @Override
    public void parseJson(JSONObject jsonObject) {
        super.parseJson(jsonObject);
        try {
            // goods is read as text and reparsed, so an array or a string of array text both work;
            // a missing key gives an empty string, which makes the JSONArray constructor throw
            // before goodsIds is assigned, leaving it null on a fresh instance.
            JSONArray jsonArray = new JSONArray(jsonObject.optString("goods", ""));
            goodsIds = new ArrayList<GoodsIdBean>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.optJSONObject(i);
                GoodsIdBean goodsIdBean=new GoodsIdBean();
                goodsIdBean.setGoogleGoodsId(object.optString("goodsId", ""));
                goodsIdBean.setGameGoodsId(object.optString("propId", ""));
                goodsIds.add(goodsIdBean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
