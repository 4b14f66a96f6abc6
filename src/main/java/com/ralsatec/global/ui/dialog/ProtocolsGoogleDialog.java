/*
 * Starts a cached third-party login of the "K_THIRD" type as soon as params are set, while drawing
 * nothing of its own.
 */
package com.ralsatec.global.ui.dialog;

import android.app.Activity;

import com.ralsatec.global.login.LoginFlow;
import com.ralsatec.global.ui.dialog.manger.BaseDialog;

import java.util.Map;

public class ProtocolsGoogleDialog extends BaseDialog {
    private int thirdPartyType;

    public ProtocolsGoogleDialog(Activity context) {
        super(context);
    }

    @Override
    public void setParams(Map<String, Object> p) {
        // Any exception, including a missing or non-integer "K_THIRD", is printed and the login is
        // not started.
        try {
            super.setParams(p);
            thirdPartyType = (int) p.get("K_THIRD");
            LoginFlow.loginThirdCached(activity, thirdPartyType);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected int getContentLayoutId() {
        return 0;
    }

    @Override
    protected void initViews() {
    }
}
