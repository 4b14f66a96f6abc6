/*
 * Reminder dialog for a logged-in account whose logout status is set. It shows the suid and the
 * formatted logout creation time, and keeps the continue button disabled until the checkbox is
 * ticked. "Change account" opens LoginHistoryDialog when saved users exist and IndexDialog
 * otherwise. "Continue login" posts the session token to ACTION_LOGOUT. On result code 0 it clears
 * the local logout status and routes by nextDialogName, which comes from setParams:
 * SaveAccountDialog, finishing login through the login listener, or closing all dialogs.
 */
package com.ralsatec.global.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsatec.global.R;
import com.ralsatec.global.analyze.DataAnalyzeUtils;
import com.ralsatec.global.bean.SdkUser;
import com.ralsatec.global.constants.ServerConfig;
import com.ralsatec.global.domain.ApiResult;
import com.ralsatec.global.domain.UserInfo;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.http.DomainCallback;
import com.ralsatec.global.ui.dialog.manger.BaseDialog;
import com.ralsatec.global.ui.dialog.manger.DialogManager;
import com.ralsatec.global.utils.CommonUtils;
import com.ralsatec.global.utils.RequestUtils;
import com.ralsatec.global.utils.ResUtils;
import com.ralsatec.global.widget.fancybuttons.FancyButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class AccountCancellatingTipDialog extends BaseDialog {
    private LinearLayout imgClose;
    private FancyButton cancelButton, confirmButton;
    /**
     * 下一个dailog名称
     */
    private String nextDialogName;

    public AccountCancellatingTipDialog(Activity activity) {
        super(activity);
    }

    /**
     * The checked state alone decides the state. Checked enables the button with the normal and
     * pressed visual colors; unchecked disables it and paints background and border with the
     * disabled color.
     */
    private void updateConfirmButton(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            confirmButton.setEnabled(true);
            confirmButton.setBorderColor(activity.getResources().getColor(ResUtils.id(activity, R.color.hg_sdk_main_visual_color_normal)));
            confirmButton.setBackgroundColor(activity.getResources().getColor(ResUtils.id(activity, R.color.hg_sdk_main_visual_color_normal)));
            confirmButton.setFocusBackgroundColor(activity.getResources().getColor(ResUtils.id(activity, R.color.hg_sdk_main_visual_color_pressed)));
        } else {
            confirmButton.setEnabled(false);
            confirmButton.setDisableBackgroundColor(activity.getResources().getColor(ResUtils.id(activity, R.color.hg_sdk_disable_visual_color)));
            confirmButton.setDisableBorderColor(activity.getResources().getColor(ResUtils.id(activity, R.color.hg_sdk_disable_visual_color)));
        }
    }

    @Override
    public void setParams(Map<String, Object> paramsMap) {
        super.setParams(paramsMap);
        // Defaults to an empty string when absent, so the equals checks in onSuccess have a value
        // to compare.
        nextDialogName = getParamOr("global_next_dialogName", "");
        UserInfo domain = (UserInfo) getParamOr("global_login_result", null);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.hg_sdk_dialog_public_tips;
    }

    @Override
    protected void initViews() {
        imgClose = findViewByResId(R.id.img_close);
        imgClose.setVisibility(View.INVISIBLE);
        imgClose.setOnClickListener(this);
        TextView textView = findViewByResId(R.id.txt_title);
        textView.setText(getStringRes(R.string.hg_str_reminder));
        LinearLayout layoutContent = findViewByResId(R.id.layout_content);
        // The logout creation time is read as epoch milliseconds and shown as "yyyy-MM-dd HH:mm"
        // in the device's default locale and time zone.
        String logoutDate = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(Global.getInstance().getLoginResult().getLogoutCreateTime()));

        TextView tipText = findViewByResId(R.id.txt_content_gravity_left_default);
        // The tip string carries %uid and %time placeholders that are replaced with the suid and
        // the formatted time.
        tipText.setText(getStringRes(R.string.hg_sdk_account_cancellating_tip)
                .replaceAll("%uid", Global.getInstance().getLoginResult().getSuid())
                .replaceAll("%time", logoutDate));

        CheckBox checkBox = findViewByResId(R.id.check);
        checkBox.setVisibility(View.VISIBLE);
        // The checkbox is the only thing that enables the continue button.
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> updateConfirmButton(buttonView, isChecked));
        cancelButton = findViewByResId(R.id.btn_cancel);
        cancelButton.setText(getStringRes(R.string.hg_str_change_account));
        cancelButton.setOnClickListener(this);
        confirmButton = findViewByResId(R.id.btn_confirm);
        confirmButton.setText(getStringRes(R.string.hg_sdk_continue_login));
        // Disabled at start with disabled colors, matching updateConfirmButton's unchecked branch,
        // until the box is ticked.
        confirmButton.setEnabled(false);
        confirmButton.setDisableBackgroundColor(activity.getResources().getColor(ResUtils.id(activity, R.color.hg_sdk_disable_visual_color)));
        confirmButton.setDisableBorderColor(activity.getResources().getColor(ResUtils.id(activity, R.color.hg_sdk_disable_visual_color)));
        confirmButton.setOnClickListener(this);
    }

    @Override
    protected void onInitFinished() {
        super.onInitFinished();
        FrameLayout.LayoutParams contentLayoutParams = new FrameLayout.LayoutParams(this.getWideWidth(),
                (int) (this.getNarrowWidth() * 1.077));
        contentLayoutParams.gravity = Gravity.CENTER;
        findViewByResId(R.id.layout_root).setLayoutParams(contentLayoutParams);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view == imgClose) {
            //随便关闭当前dialog即可，不用管得到的是哪个dialog
            DialogManager.dismissTop(activity);
        } else if (view == cancelButton) {
            // 更换账号
            ArrayList<SdkUser> historyUserList = CommonUtils.getHistoryUserList(activity);
            // A null or empty history list sends the user back to IndexDialog instead of the
            // history list.
            if (historyUserList != null && historyUserList.size() > 0) {
                // 跳转到登录弹窗
                DialogManager.showDialog(activity, LoginHistoryDialog.class, DialogManager.createParams().add("key_overlay", true), true);
            } else {
                // 回到启动界面
                DialogManager.showDialog(activity, IndexDialog.class, DialogManager.createParams().add("key_overlay", true), true);
            }
        } else if (view == confirmButton) {
            // 继续登录
            if (Global.getInstance().getLoginResult() != null) {
                // Without a login result this click does nothing: no loading and no request.
                showLoading();
                final Map<String, Object> params = new HashMap<>();
                params.put("accessToken", Global.getInstance().getLoginResult().getAccessToken());
                params.put("type", 1);
                DomainCallback domainCallback = new DomainCallback<ApiResult>() {
                    @Override
                    public ApiResult createModel() {
                        ApiResult domain = new ApiResult();
                        return domain;
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        hideLoading();
                        CommonUtils.showToast(activity, errorMsg, Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onSuccess(ApiResult domain, boolean isEncryption) {
                        hideLoading();
                        // Only code 0 clears the status; any other code shows the server message
                        // and leaves this dialog open with the box still ticked.
                        if (domain.getCode() == 0) {
                            UserInfo userInfo = Global.getInstance().getLoginResult();
                            if (userInfo != null) {
                                // The status is cleared on the cached user and stored back, so
                                // later checks of the global login result see it as not logged
                                // out.
                                userInfo.setLogoutStatus(false);
                                DataAnalyzeUtils.buriedPoint(activity, "g_close_account_finish", "2", "1","success");
                                Global.getInstance().setLoginResult(userInfo);

                                // "save_account_dialog" shows the suid and token for the user to
                                // note before continuing.
                                if (nextDialogName.equals("save_account_dialog")) {
                                    // 取消成功，提示用户注意账号密码
                                    DialogManager.showDialog(activity, SaveAccountDialog.class, DialogManager.createParams()
                                                    .add("key_overlay", true)
                                                    .add("suid", userInfo.getSuid())
                                                    .add("accessToken", userInfo.getAccessToken())
                                            , true);
                                } else if (nextDialogName.equals("login_success")) {
                                    // 取消成功，直接登录成功，结束流程
                                    DialogManager.closeAllDialogs(activity);
                                    // The result intent mirrors a normal login success: state 0
                                    // plus uid, token and userType. The same values go into the
                                    // SdkUser cache entry.
                                    Intent intentFinal = new Intent();
                                    intentFinal.putExtra("state", 0);
                                    intentFinal.putExtra("uid", userInfo.getSuid());
                                    intentFinal.putExtra("token", userInfo.getAccessToken());
                                    intentFinal.putExtra("userType", userInfo.getUserType());
                                    SdkUser sdkUser = new SdkUser();
                                    sdkUser.sdkUserId = userInfo.getSuid();
                                    sdkUser.accessToken = userInfo.getAccessToken();
                                    sdkUser.loginType = userInfo.getUserType();
                                    sdkUser.loginName = userInfo.getUsername();
                                    // The third-party token and openid are filled only when a
                                    // third-party result is attached to the user; otherwise those
                                    // cache fields stay unset.
                                    if (null != userInfo.getLoginResult()) {
                                        sdkUser.thirdToken = userInfo.getLoginResult().getAccessToken();
                                        sdkUser.openid = userInfo.getLoginResult().getOpenId();
                                    }
                                    sdkUser.extra = userInfo.getRemark();
                                    Global.getInstance().updateSdkUserCache(sdkUser);
                                    // The game's login listener receives the result only after all
                                    // dialogs are closed and the cache is updated.
                                    Global.getInstance().getLoginListener().onResult(intentFinal);
                                } else {
                                    // Any other next-dialog name, including the empty default,
                                    // ends with all dialogs closed and no result sent to the login
                                    // listener.
                                    DialogManager.closeAllDialogs(activity);
                                }

                            } else {
                                DialogManager.closeAllDialogs(activity);
                            }
                        } else {
                            CommonUtils.showToast(activity, domain.getMsg(), Toast.LENGTH_SHORT);
                        }
                    }
                };

                // The Activity comes from getActivity() here, while other calls in this class use
                // the activity field.
                RequestUtils.request(getActivity(), ServerConfig.Endpoint.ACTION_LOGOUT.getUrl(), params, domainCallback);
            }
        }
    }
}
