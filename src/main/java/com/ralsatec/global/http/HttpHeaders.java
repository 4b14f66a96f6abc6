/*
 * Stores headers as a name-to-list map copied from another map, such as a connection's header
 * fields. getValue reads a name back as one string with its values joined by semicolons. add
 * appends a value and set replaces all values. The object shares its builder's map.
 */
package com.ralsatec.global.http;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HttpHeaders {
    private HashMap<String, List<String>> values;

    HttpHeaders(Builder builder) {
        this.values = builder.values;
    }

    public String getValue(String name) {
        StringBuilder stringBuilder = new StringBuilder();
        // A missing name or a null list yields an empty string; values [a, b] give a;b. Lookups
        // match names exactly, case included.
        if (values != null && values.containsKey(name) && values.get(name) != null) {
            for (int i = 0; i < values.get(name).size(); i++) {
                stringBuilder.append(values.get(name).get(i));
                if (i < values.get(name).size() - 1) {
                    stringBuilder.append(";");
                }
            }
        }
        return stringBuilder.toString();
    }

    public HashMap<String, List<String>> getValues() {
        return values;
    }

    public void add(String key, String value) {
        // An existing list is appended to in place; a new one is created only when the name is
        // absent or mapped to null.
        List<String> list = values.containsKey(key) ? values.get(key) : null;
        if (list == null) {
            list = new ArrayList<String>();
        }
        list.add(value);
        values.put(key, list);
    }

    public void set(String key, String value) {
        List<String> list = new ArrayList<String>();
        list.add(value);
        values.put(key, list);
    }

    public static class Builder {
        HashMap<String, List<String>> values = new HashMap<String, List<String>>();

        /**
         * Lists are copied, so add changes neither the source map nor a read-only list of it.
         */
        public Builder putAll(Map<String, List<String>> map) {
            for (String key : map.keySet()) {
                values.put(key, new ArrayList<String>(map.get(key)));
            }
            return this;
        }

        public HttpHeaders build() {
            return new HttpHeaders(this);
        }
    }
}
