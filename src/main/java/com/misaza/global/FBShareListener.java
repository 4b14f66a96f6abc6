package com.misaza.global;

/**
 * Facebook 分享回调; passed unchanged to com.ralsatec.global.SDKManager.
 */
public interface FBShareListener extends com.ralsatec.global.FBShareListener {
}
