/*
 * Holds form fields in a map and renders them as a URL-encoded string of key=value pairs joined by
 * &. HttpRequest sends it as a POST body or appends it to a GET URL, in HashMap iteration order.
 */
package com.ralsatec.global.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class FormParams {
    HashMap<String, Object> params;
    FormParams(Builder builder) {
        // The builder's map is shared, not copied, so later builder changes show here.
        this.params = builder.params;
    }
    public HashMap<String, Object> getParams() {
        return params;
    }
    @Override
    public String  toString(){

        StringBuffer sb = new StringBuffer();
        List<String> keys = new ArrayList<>(params.keySet());
        for(int index = 0; index < keys.size();index++){
            String key =keys.get(index);
            // Values must be Strings: another type throws ClassCastException, and a null value
            // makes encode throw.
            String value = (String)params.get(key);
            if (index != 0) {
                sb.append("&");
            }
            try {
                sb.append(URLEncoder.encode(key, "UTF-8")).append("=").append(URLEncoder.encode(value,"UTF-8"));
            } catch (UnsupportedEncodingException e) {

            }
        }
        return sb.toString();
    }

    public static class Builder{
        HashMap<String, Object> params = new HashMap<String, Object>();

        public FormParams build() {
            return new FormParams(this);
        }
    }

}
