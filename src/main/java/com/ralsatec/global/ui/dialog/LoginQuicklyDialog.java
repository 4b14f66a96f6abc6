/*
 * Shows only a loading view, with no layout, and once shown records a tracking event and starts a
 * cached tourist login through LoginFlow; it is its own cancel listener, but onCancel does
 * nothing.
 */
package com.ralsatec.global.ui.dialog;

import android.app.Activity;
import android.content.DialogInterface;

import com.ralsatec.global.analyze.TrackHelper;
import com.ralsatec.global.login.LoginFlow;
import com.ralsatec.global.third.ThirdChannel;
import com.ralsatec.global.ui.dialog.manger.BaseDialog;

public class LoginQuicklyDialog extends BaseDialog implements DialogInterface.OnCancelListener {
    public LoginQuicklyDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected int getContentLayoutId() {
        return 0;
    }

    @Override
    protected void initViews() {
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }

    @Override
    public void onShown() {
        super.onShown();
        showLoading(null, true, this);
        TrackHelper.track(activity, "g_l_quickly", "v_end");
        LoginFlow.loginThirdCached(getActivity(), ThirdChannel.TOURIST.getValueInt());
    }
}
