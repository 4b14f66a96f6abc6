/*
 * Turns a login timestamp in milliseconds into local date-and-minute text, using the device's
 * default locale and time zone.
 */
package com.ralsatec.global.oversea;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 登录时间格式化
 */
public class DateFormatUtils {

    /**
     * Local date and time like "2022-05-09 20:21"; "" for a time not set (<= 0).
     */
    public static String format(Context context, long millis) {
        if (millis <= 0) {
            return "";
        }
        // A new formatter on each call, so concurrent callers share no SimpleDateFormat state.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(millis));
    }

    /**
     * Same result as format.
     */
    public static String formatLoginTime(Context context, long millis) {
        return format(context, millis);
    }
}
