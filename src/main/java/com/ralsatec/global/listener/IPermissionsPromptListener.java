package com.ralsatec.global.listener;

/**
 * 权限提示回调: called when the SDK has told the player the storage permission is missing.
 */
public interface IPermissionsPromptListener {
    /**
     * The meaning of each result value is set by whatever invokes this.
     */
    void onResult(int result);
}
