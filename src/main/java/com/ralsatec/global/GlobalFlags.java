package com.ralsatec.global;

/**
 * Process-wide flags. pending turns on Logger's logcat output; SDKManager.init sets it from
 * Config.isLog().
 */
public class GlobalFlags {
    public static boolean pending = false;
}
