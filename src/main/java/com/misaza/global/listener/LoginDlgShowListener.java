package com.misaza.global.listener;

/**
 * Passed unchanged to com.ralsatec.global.SDKManager.
 */
public interface LoginDlgShowListener extends com.ralsatec.global.listener.LoginDlgShowListener {
}
