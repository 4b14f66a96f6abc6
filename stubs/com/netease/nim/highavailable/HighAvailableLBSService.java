// Stand-in for the NetEase IM SDK's LBS service (com.netease.nim.highavailable.HighAvailableLBSService):
// only the link address type that the callback interface names.
package com.netease.nim.highavailable;

public class HighAvailableLBSService {

    public static class HighAvailableLinkAddress {
    }
}
