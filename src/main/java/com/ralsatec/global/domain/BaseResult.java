/*
 * Root of the result types; the String and JSONObject constructors hand their input straight to
 * parseJson, which dispatches to the subclass override.
 */
package com.ralsatec.global.domain;

import com.ralsatec.global.http.JsonModel;

import org.json.JSONObject;

/**
 * 基础返回结果
 */
public abstract class BaseResult extends JsonModel {

    protected BaseResult() {

    }

    protected BaseResult(String data) throws Exception {
        parseJson(data);
    }

    protected BaseResult(JSONObject jsonObject) {
        parseJson(jsonObject);
    }

    @Override
    public void parseJson(JSONObject jsonObject) {

    }

}
