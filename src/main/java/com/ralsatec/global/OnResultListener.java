package com.ralsatec.global;

import android.content.Intent;

/**
 * SDK 结果回调. The Intent carries "state" (0 ok, -1 cancel or not ready, -2 error,
 * 2 third-party account not registered, 3 account pending deletion) and "msg", plus the extras of
 * the call: "uid", "token", "userType", "pwdStatus" for a login, "order" for a pay, "bindState"
 * for a bind query.
 */
public interface OnResultListener {
    /**
     * Global answers a login or a bind once; a pay may get state 1 before its final answer.
     */
    void onResult(Intent data);
}
