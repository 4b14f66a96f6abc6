package com.ralsatec.global.listener;

/**
 * 状态回调: the page finished its work, or failed (or was closed) with a message.
 */
public interface IStatusListener {
    void onSuccess();

    /**
     * A close by the user also arrives here, not as a success.
     */
    void onFailed(String msg);
}
