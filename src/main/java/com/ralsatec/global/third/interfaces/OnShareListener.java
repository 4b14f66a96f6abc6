/*
 * Callback for a share attempt, tagged with the channel used: success with a result, cancellation
 * by the user, or failure with an error message.
 */
package com.ralsatec.global.third.interfaces;

import com.ralsatec.global.third.ThirdChannel;
import com.ralsatec.global.third.domain.ShareResult;

/**
 * @描述 分享回调监听
 */
public interface OnShareListener {
    public void onShareSucceed(ThirdChannel channel, ShareResult result);

    public void onShareCancel(ThirdChannel channel);

    public void onShareFailed(ThirdChannel channel, String error);
}
