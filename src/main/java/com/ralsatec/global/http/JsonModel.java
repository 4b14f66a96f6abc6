/*
 * Base class for response models; the string overload parses text into a JSONObject and passes it
 * to the subclass.
 */
package com.ralsatec.global.http;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * httpClient返回得到JsonModel
 */
public abstract class JsonModel implements Serializable, Cloneable {
    public void parseJson(String json) throws Exception {
        parseJson(new JSONObject(json));
    }

    public abstract void parseJson(JSONObject json);
}
