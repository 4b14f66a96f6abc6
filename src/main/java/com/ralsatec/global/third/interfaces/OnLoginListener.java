/*
 * Receives the outcome of a third-party login for a channel: success with its LoginResult, failure
 * with an error message, or cancellation.
 */
package com.ralsatec.global.third.interfaces;

import com.ralsatec.global.third.ThirdChannel;
import com.ralsatec.global.third.domain.LoginResult;

/**
 * @描述 登录回调监听
 */
public interface OnLoginListener {
    public void onLoginSucceed(ThirdChannel channel, LoginResult result);

    public void onLoginFailed(ThirdChannel channel, String error);

    public void onLoginCancel(ThirdChannel channel);
}
