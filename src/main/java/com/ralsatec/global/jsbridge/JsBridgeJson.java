package com.ralsatec.global.jsbridge;

import org.json.JSONObject;

/**
 * JSON in and out of the JS bridge.
 */
public class JsBridgeJson {

    /**
     * Returns null when the text is not a JSON object.
     */
    public static JSONObject parse(String text) {
        if (text == null) {
            return null;
        }
        try {
            // Also null for valid JSON that is not an object, such as an array or a bare string,
            // since JSONObject rejects them.
            return new JSONObject(text);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The value as a JS expression, e.g. "ok" becomes "\"ok\"", false stays false and null null.
     */
    public static String stringify(Object value) {
        return JsBridgeScriptFactory.getGson().toJson(value);
    }
}
