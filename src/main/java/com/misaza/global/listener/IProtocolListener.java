package com.misaza.global.listener;

/**
 * Passed unchanged to com.ralsatec.global.SDKManager.
 */
public interface IProtocolListener extends com.ralsatec.global.listener.IProtocolListener {
}
