package com.ralsatec.global.utils;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 异常信息输出
 */
public class ErrorUtils {

    /**
     * Logs the throwable with its stack trace. It never throws, so it is safe inside catch blocks.
     */
    public static void printExceptionInfo(Throwable e) {
        if (e == null) {
            return;
        }
        try {
            StringWriter writer = new StringWriter();
            // The whole trace becomes one string, so it is logged as a single entry under
            // "hgsdk.error".
            e.printStackTrace(new PrintWriter(writer));
            Logger.e("hgsdk.error", writer.toString());
        } catch (Throwable ignored) {
        }
    }
}
