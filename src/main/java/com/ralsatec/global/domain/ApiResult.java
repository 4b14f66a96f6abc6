/*
 * Base for API responses: parseJson reads the shared code and msg keys after BaseResult's step,
 * and subclasses call it first before reading their own keys.
 */
package com.ralsatec.global.domain;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接口返回给出基类
 */
public class ApiResult extends BaseResult {

    private int code;
    private String msg;

    public ApiResult() {
        super();
    }

    public JSONObject buildJson() throws JSONException {
        return null;
    };

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
    
    public String getShortName() {
    	return null;
    }
    @Override
    public void parseJson(JSONObject jsonObject) {
        super.parseJson(jsonObject);
        // Without defaults, optInt and optString give 0 and an empty string for a missing key, so
        // an absent code looks the same as code 0.
        code = jsonObject.optInt("code");
        msg = jsonObject.optString("msg");
    }

    public ApiResult setCode(int code) {
        this.code = code;
        return this;
    }

    public ApiResult setMsg(String msg) {
        this.msg = msg;
        return this;
    }
}
