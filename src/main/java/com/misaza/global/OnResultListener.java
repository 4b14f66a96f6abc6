package com.misaza.global;

/**
 * 结果回调; passed unchanged to com.ralsatec.global.SDKManager.
 */
public interface OnResultListener extends com.ralsatec.global.OnResultListener {
}
