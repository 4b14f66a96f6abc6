/*
 * Adds a single integer status to the shared code and message, read with optInt so a missing key
 * gives 0.
 */
package com.ralsatec.global.domain;

import org.json.JSONObject;

public class StatusResult extends ApiResult {

    private int status;


    public int getStatus() {
        return status;
    }

    @Override
    public void parseJson(JSONObject jsonObject) {
        super.parseJson(jsonObject);
        status = jsonObject.optInt("status");
    }
}
