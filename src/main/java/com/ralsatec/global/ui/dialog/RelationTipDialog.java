/*
 * Confirms a successful account link. When the close button is pressed, or automatically after
 * three seconds, it writes the current global login result into the SDK user cache and dismisses
 * itself. For the "pay_layout" type only the top dialog is closed; otherwise every dialog is. The
 * cache step reads the login result that RelationDialog and SaveAccountDialog store in Global
 * before opening this dialog.
 */
package com.ralsatec.global.ui.dialog;

import android.app.Activity;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralsatec.global.R;
import com.ralsatec.global.bean.SdkUser;
import com.ralsatec.global.domain.UserInfo;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.ui.dialog.manger.BaseDialog;
import com.ralsatec.global.ui.dialog.manger.DialogManager;

import java.util.Map;

public class RelationTipDialog extends BaseDialog {

    private ImageView closeButton;
    /**
     * Defaults to an empty string, so callers that pass no type, such as SaveAccountDialog, get
     * the close-all behaviour.
     */
    private String dialogType;

    public RelationTipDialog(Activity activity) {
        super(activity);
    }

    @Override
    public void setParams(Map<String, Object> params) {
        super.setParams(params);
        dialogType = getParamOr("type", "");
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.hg_sdk_dialog_relate_tip;
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == closeButton) {
            cacheUserInfo();
            if (dialogType.equals("pay_layout"))
                DialogManager.dismissTop(activity);
            else {
                // Only this close-all path calls onCloseClick; the pay_layout path and the timed
                // close skip it.
                onCloseClick();
                DialogManager.closeAllDialogs(activity);
            }
        }
    }

    /**
     * Builds an SdkUser from the global login result and hands it to Global. Nothing is cached
     * when there is no login result. The third-party token and open id stay unset when no
     * third-party result was attached, as after a tourist bind.
     */
    private void cacheUserInfo() {
        UserInfo loginResult = Global.getInstance().getLoginResult();
        if(loginResult != null) {
            // 更新缓存
            SdkUser sdkUser = new SdkUser();
            sdkUser.sdkUserId = loginResult.getSuid();
            sdkUser.accessToken = loginResult.getAccessToken();
            sdkUser.loginType = loginResult.getUserType();
            sdkUser.loginName = loginResult.getUsername();
            if(loginResult.getLoginResult() != null) {
                sdkUser.thirdToken = loginResult.getLoginResult().getAccessToken();
                sdkUser.openid = loginResult.getLoginResult().getOpenId();
            }
            sdkUser.extra = loginResult.getRemark();
            Global.getInstance().updateSdkUserCache(sdkUser);
        }
    }

    @Override
    protected void initViews() {
        closeButton = findViewByResId(R.id.img_close);
        closeButton.setOnClickListener(this);
        // The background thread only waits. The cache write and dismissal are posted back through
        // mainHandler, and skipped when the page was closed first (its close button caches and
        // closes by itself).
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Auto-close delay of 3000 ms.
                    Thread.sleep(3000);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isReady()) return;
                            cacheUserInfo();
                            if (dialogType.equals("pay_layout"))
                                DialogManager.dismissTop(activity);
                            else DialogManager.closeAllDialogs(activity);
                        }
                    });
                } catch (InterruptedException e) {
                    // If the wait is interrupted, the timed cache write and close never happen;
                    // the close button still does both.
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    protected void onInitFinished() {
        super.onInitFinished();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(getWideWidth(), getNarrowWidth());
        params.gravity = Gravity.CENTER;
        findViewByResId(R.id.layout_root).setLayoutParams(params);
    }


    /**
     * Created with the no-argument constructor while the dialog is built, so posted work runs on
     * the looper of the thread that constructed the dialog.
     */
    private Handler mainHandler = new Handler();
}
