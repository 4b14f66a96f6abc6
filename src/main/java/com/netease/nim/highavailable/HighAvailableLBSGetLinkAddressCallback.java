/*
 * Delivers one HighAvailableLinkAddress result to a listener through a single callback.
 */
package com.netease.nim.highavailable;

public interface HighAvailableLBSGetLinkAddressCallback {
	void onGetLinkAddressCallBack(HighAvailableLBSService.HighAvailableLinkAddress linkAddress);
}
