/*
 * Delivers one string result; verifyGoogleReceipts passes "success" or an error message.
 */
package com.ralsatec.global.listener;

/**
 * 单值结果回调.
 */
public interface IResultListener {
    void onRet(String result);
}
