// Stand-in for the publisher's BDC data-reporting SDK (com.yingxiong): device id source. The id is
// a random UUID made once per process, so every call returns the same non-null id.
package com.yingxiong.common;

import java.util.UUID;

public class ConfigSDK {

    private static final ConfigSDK sInstance = new ConfigSDK();

    private final String deviceId = UUID.randomUUID().toString();

    public static ConfigSDK instance() {
        return sInstance;
    }

    public String getDeviceId() {
        return deviceId;
    }
}
