package com.misaza.global.listener;

/**
 * Passed unchanged to com.ralsatec.global.SDKManager.
 */
public interface IPermissionsPromptListener extends com.ralsatec.global.listener.IPermissionsPromptListener {
}
