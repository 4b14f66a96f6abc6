package com.ralsatec.global.listener;

/**
 * 登录界面显示回调: true when the login dialog shows, false when it closes.
 */
public interface LoginDlgShowListener {
    /**
     * Called twice per dialog: true when it shows, then false when it closes.
     */
    void onShow(boolean show);
}
