package com.misaza.global.listener;

/**
 * Passed unchanged to com.ralsatec.global.SDKManager.
 */
public interface IDataEventListener extends com.ralsatec.global.listener.IDataEventListener {
}
