// Stand-in for the publisher's BDC data-reporting SDK (com.yingxiong): the game's server
// configuration that RecordSDK hands to its listener; toString gives it as JSON.
package com.yingxiong.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerBean {

    private final String channelName;
    private final String channelCode;
    private final String appChannelId;

    public ServerBean(String channelName, String channelCode, String appChannelId) {
        this.channelName = channelName;
        this.channelCode = channelCode;
        this.appChannelId = appChannelId;
    }

    @Override
    public String toString() {
        try {
            JSONObject json = new JSONObject();
            json.put("channel_name", channelName);
            json.put("channel_id", channelCode);
            json.put("app_channel_id", appChannelId);
            return json.toString();
        } catch (JSONException e) {
            return "{}";
        }
    }
}
