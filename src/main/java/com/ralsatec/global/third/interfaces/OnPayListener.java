/*
 * Receives the outcome of a third-party pay for a channel: success with its PayResult, failure
 * with an error message, or cancellation; PayOppoLayout implements it.
 */
package com.ralsatec.global.third.interfaces;

import com.ralsatec.global.third.ThirdChannel;
import com.ralsatec.global.third.domain.PayResult;

/**
 * @描述 支付回调监听
 */
public interface OnPayListener {
    public void onPaySucceed(ThirdChannel channel, PayResult result);

    public void onPayFailed(ThirdChannel channel, String error);

    public void onPayCancel(ThirdChannel channel);
}
