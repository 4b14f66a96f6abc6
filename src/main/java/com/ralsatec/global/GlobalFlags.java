package com.ralsatec.global;

/**
 * Process-wide flags. logEnabled turns on Logger's logcat output; SDKManager.init sets it from
 * Config.isLog().
 */
public class GlobalFlags {
    /**
     * Starts false, so nothing reaches logcat until init sets it.
     */
    public static boolean logEnabled = false;
}
