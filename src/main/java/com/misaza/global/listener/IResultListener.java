package com.misaza.global.listener;

/**
 * Passed unchanged to com.ralsatec.global.SDKManager.
 */
public interface IResultListener extends com.ralsatec.global.listener.IResultListener {
}
