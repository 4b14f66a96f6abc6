package com.misaza.global.listener;

/**
 * Passed unchanged to com.ralsatec.global.SDKManager.
 */
public interface IStatusListener extends com.ralsatec.global.listener.IStatusListener {
}
