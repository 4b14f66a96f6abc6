/*
 * Turns loose key/value arguments into a JSONObject and hands it, with an event name, to
 * DataAnalyzeUtils.track or trackViewAppClick. Every public method builds its parameters with
 * buildParams(true, ...), so pairs with null values are dropped. The exception variants append the
 * pair "exception", throwable after the caller's pairs, and buildParams replaces the throwable
 * with its stack trace text.
 */
package com.ralsatec.global.analyze;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class TrackHelper {

    /**
     * Prints the throwable and then each cause in turn into one string, following getCause until
     * it returns null.
     */
    static String stackTraceToString(Throwable e) {
        StringWriter result = new StringWriter();
        PrintWriter printWriter = new PrintWriter(result);
        Throwable cause = e;
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        return result.toString();
    }

    /**
     * Reads kvs as key, value pairs: the loop starts at index 1 and steps by 2, so a trailing key
     * with no value is ignored; for example, ("a", 1, "b") gives {"a":1}. Pairs whose key is not a
     * non-empty String are skipped, a repeated key keeps the later value, and a put that throws
     * JSONException drops only that pair.
     */
    public static JSONObject buildParams(boolean filterEmptyValue, Object... kvs) {
        JSONObject jsonObject = new JSONObject();
        if (kvs != null && kvs.length > 0) {
            for (int i = 1, len = kvs.length; i < len; i += 2) {
                String key = (kvs[i - 1] instanceof String) ? (String) kvs[i - 1] : null;
                if (TextUtils.isEmpty(key)) {
                    continue;
                }
                Object value = kvs[i];
                if (value instanceof Throwable) {
                    value = stackTraceToString((Throwable) value);
                }
                if (filterEmptyValue) {
                    if (value == null) {
                        continue;
                    }
                }
                try {
                    jsonObject.put(key, value);
                } catch (JSONException e) {
                }
            }
        }
        return jsonObject;
    }

    public static void trackViewClick(Context context, View view, String component) {
        DataAnalyzeUtils.trackViewAppClick(context, view, buildParams(true, "dialog_name", component));
    }

    public static void trackDialog(Context context, String dialog, String component) {
        DataAnalyzeUtils.track(context, dialog, buildParams(true, "dialog_name", component));
    }

    /**
     * kvs must be non-null and have an even length. With kvs = {"a"} the copy is {"a",
     * "exception", e}, so "a" maps to "exception" and e is dropped as a lone trailing item. The
     * event name joins module and event with two underscores: "pay" and "start" give "pay__start".
     */
    public static void trackEventWithException(Context context, String componentModule, String event, Throwable e, Object... kvs) {
        Object[] params = Arrays.copyOf(kvs, kvs.length + 2);
        params[kvs.length] = "exception";
        params[kvs.length + 1] = e;
        DataAnalyzeUtils.track(context, componentModule + "__" + event, buildParams(true, params));
    }

    public static void trackEvent(Context context, String componentModule, String event, Object... kvs) {
        DataAnalyzeUtils.track(context, componentModule + "__" + event, buildParams(true, kvs));
    }

    public static void trackError(Context context, String event, Throwable e, Object... kvs) {
        Object[] params = Arrays.copyOf(kvs, kvs.length + 2);
        params[kvs.length] = "exception";
        params[kvs.length + 1] = e;
        DataAnalyzeUtils.track(context, event, buildParams(true, params));
    }

    public static void track(Context context, String event, Object... kvs) {
        DataAnalyzeUtils.track(context, event, buildParams(true, kvs));
    }


}
