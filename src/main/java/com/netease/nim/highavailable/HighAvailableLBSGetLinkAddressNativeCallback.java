/*
 * Receives a link address lookup result as two strings and two integers.
 */
package com.netease.nim.highavailable;

public interface HighAvailableLBSGetLinkAddressNativeCallback {
    void onGetLinkAddressCallBack(String address, String info, int code, int type);
}
