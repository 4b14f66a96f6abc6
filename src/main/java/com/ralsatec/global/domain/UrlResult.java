/*
 * Adds a single URL string to the shared code and message, empty when the response lacks url.
 */
package com.ralsatec.global.domain;

import org.json.JSONObject;

public class UrlResult extends ApiResult {

    private String url;

    public String getUrl() {
        return url;
    }

    @Override
    public void parseJson(JSONObject jsonObject) {
        super.parseJson(jsonObject);
        url = jsonObject.optString("url", "");
    }
}
