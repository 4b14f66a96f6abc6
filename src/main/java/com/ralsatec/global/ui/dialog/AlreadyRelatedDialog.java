/*
 * Shows which third-party accounts are linked to the logged-in SDK account and lets the user link
 * more. When the dialog is shown, it sends the current access token to the bind-query endpoint and
 * fills one row per channel. Only unbound rows get a click listener. A click starts the
 * third-party login through ThirdController, with this dialog as the listener. A successful login
 * is posted to the bind endpoint, while a failure or cancel marks the row as failed. The
 * loginPending flag and a delayed runnable hide the loading indicator when the app resumes from
 * the third-party screen without a prompt callback.
 */
package com.ralsatec.global.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsatec.global.CustomWebActivity;
import com.ralsatec.global.HgActivity;
import com.ralsatec.global.R;
import com.ralsatec.global.analyze.DataAnalyzeUtils;
import com.ralsatec.global.bean.SdkUser;
import com.ralsatec.global.constants.ServerConfig;
import com.ralsatec.global.domain.AccountBindInfo;
import com.ralsatec.global.http.DomainCallback;
import com.ralsatec.global.domain.UserInfo;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.third.ThirdChannel;
import com.ralsatec.global.third.ThirdController;
import com.ralsatec.global.third.domain.LoginResult;
import com.ralsatec.global.third.interfaces.OnLoginListener;
import com.ralsatec.global.ui.dialog.manger.BaseDialog;
import com.ralsatec.global.ui.dialog.manger.DialogManager;
import com.ralsatec.global.utils.CommonUtils;
import com.ralsatec.global.utils.ConfigUtil;
import com.ralsatec.global.utils.ConstantUtils;
import com.ralsatec.global.utils.Logger;
import com.ralsatec.global.utils.RequestUtils;
import com.ralsatec.global.utils.ResUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives third-party login results directly, so each of the three OnLoginListener callbacks must
 * end the loading state that onClick started, or hand it on to the bind request.
 */
public class AlreadyRelatedDialog extends BaseDialog implements OnLoginListener {
    private ImageView imgClose;
    private ImageView imgUidCopy;
    private TextView txtGoogleName;
    private TextView txtFbName;
    private TextView txtLineName;
    private TextView txtTwitterName;
    private TextView txtAccountName;
    private TextView txtHmsName;
    private TextView txtOppoName;
    private TextView txtGoogleStatus;
    private TextView txtFbStatus;
    private TextView txtTwitterStatus;
    private TextView txtLineStatus;
    private TextView txtHmsStatus;
    private TextView txtOppoStatus;
    private TextView txtAccountStatus;
    private ImageView imgGoogleCurrent;
    private ImageView imgFbCurrent;
    private ImageView imgTwitterCurrent;
    private ImageView imgLineCurrent;
    private ImageView imgHmsCurrent;
    private ImageView imgOppoCurrent;
    private TextView txtSwitchAccount;
    private TextView txtDeleteAccount;
    private TextView txtUid;
    /**
     * The one status view that currently shows the failed text, so at most one row shows it at a
     * time.
     */
    private TextView lastFailedView;
    /**
     * Set just before a third-party login starts. Any login callback clears it, and so does the
     * first onResume after the login starts.
     */
    private boolean loginPending = false;

    public AlreadyRelatedDialog(Activity activity) {
        super(activity);
    }

    /**
     * 标记绑定失败，并恢复上一次失败的状态
     */
    private void markCallAgain(TextView textView) {
        textView.setText(getStringRes(R.string.hg_sdk_bind_failed_call_again));
        textView.setTextColor(activity.getResources().getColor(ResUtils.id(activity, R.color.hg_sdk_bind_failed_text_color)));
        // When a different row fails, the previous failed row goes back to the unbound text and
        // colour. If the same row fails again, it simply keeps the failed text.
        if (lastFailedView != null && lastFailedView != textView) {
            setUnboundStatus(lastFailedView);
        }
        lastFailedView = textView;
    }

    /**
     * Used for rows that are bound, are the current login, or already have a password. These rows
     * never get a click listener from queryBindStatus, so they stay inert.
     */
    private void setBoundText(TextView textView, String txt) {
        textView.setText(txt);
        textView.setTextColor(activity.getResources().getColor(ResUtils.id(activity, R.color.hg_sdk_has_bind_text_color)));
    }

    /**
     * Finds the status view by comparing the channel's int value against six known channels. Any
     * other channel falls through to the account row, so TWITTER maps to txtTwitterStatus and
     * TOURIST maps to txtAccountStatus.
     */
    private void refreshChannelStatus(final ThirdChannel channel) {
        TextView textView = channel.getValueInt() == ThirdChannel.FB.getValueInt() ? txtFbStatus :
                channel.getValueInt() == ThirdChannel.GOOGLE.getValueInt() ? txtGoogleStatus :
                        channel.getValueInt() == ThirdChannel.LINE.getValueInt() ? txtLineStatus :
                                channel.getValueInt() == ThirdChannel.TWITTER.getValueInt() ? txtTwitterStatus :
                                        channel.getValueInt() == ThirdChannel.HMS_LOGIN.getValueInt() ? txtHmsStatus : channel.getValueInt() == ThirdChannel.OPPO_LOGIN.getValueInt() ? txtOppoStatus : txtAccountStatus;
        markCallAgain(textView);
    }

    /**
     * token is the SDK session token of the logged-in account, and loginResult comes from the
     * third-party login that just succeeded. The request links the two on the server.
     */
    private void bindThirdChannel(final ThirdChannel channel, String token, final LoginResult loginResult) {
        JSONObject jsonObject = new JSONObject();
        // Copies the third-party extra map into JSON. An entry that JSONObject rejects is logged
        // and skipped, and the rest are still sent. The map is iterated directly, so the login
        // result must carry a non-null map.
        for (Map.Entry<String, Object> entry : loginResult.getExtra().entrySet()) {
            try {
                jsonObject.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        HashMap<String, Object> par = new HashMap<>();
        // userType identifies the channel by its int value. cToken and cUid are the third party's
        // own token and open id, and extra is the copied map as a JSON string.
        par.put("userType", channel.getValueInt());
        par.put("accessToken", token);
        par.put("cToken", loginResult.getAccessToken());
        par.put("cUid", loginResult.getOpenId());
        par.put("extra", jsonObject.toString());
        RequestUtils.request(activity, ServerConfig.Endpoint.THIRD_BIND.getUrl(), par, new DomainCallback<UserInfo>() {
            @Override
            public UserInfo createModel() {
                return new UserInfo();
            }

            @Override
            public void onSuccess(UserInfo data, boolean netData) {
                // The third-party result is attached to the returned user before Global replaces
                // its login state, so the stored login keeps both the server data and the channel
                // data.
                data.setLoginResult(loginResult);
                Global.getInstance().updateLoginResult(data, jsonObject.toString());

                // The loading shown in onClick stays up through the whole login and bind. It is
                // hidden here or in onError. After that, the game's cached config is cleared, the
                // tip dialog is shown, and tourist data for the returned suid is removed.
                hideLoading();
                ConfigUtil.clear(activity, Global.getInstance().getGameId());
                DialogManager.showDialog(activity, RelationTipDialog.class, createParams().add("key_overlay", true), true);
                CommonUtils.setHideTourist();
                CommonUtils.removeTouristCacheAfterBind(activity, data.getSuid());
            }

            @Override
            public void onError(int code, String message) {
                // The row is marked as failed again, so the user can retry. The server message is
                // passed to the failure dialog as error_msg.
                hideLoading();
                refreshChannelStatus(channel);
                DialogManager.showDialog(activity, RelationFailedDialog.class, createParams().add("key_overlay", true).add("error_msg", message));
            }

        });
    }


    @Override
    protected int getContentLayoutId() {
        return R.layout.hg_sdk_dialog_already_relate;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.d("onActivityResult..requestCode:" + requestCode);
        // When the delete-account page opened below returns RESULT_OK, every SDK dialog is closed,
        // not only this one.
        if (requestCode == ConstantUtils.ACCOUNT_CANCELLATION_CODE && resultCode == Activity.RESULT_OK) {
            DialogManager.closeAllDialogs(activity);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == imgClose) {
            onCloseClick();
        } else if (v == txtSwitchAccount) {
            onCloseClick();
            HgActivity.launch(activity, 10);
        } else if (v == txtFbStatus) {
            // loginPending is set before the login starts, so onResume can detect a return from
            // the third-party screen even if no callback arrives.
            loginPending = true;
            showLoading();
            ThirdController.loginThird(getActivity(), ThirdChannel.FB, this);
        } else if (v == txtGoogleStatus) {
            loginPending = true;
            showLoading();
            ThirdController.loginThird(activity, ThirdChannel.GOOGLE, this);
        } else if (v == txtTwitterStatus) {
            loginPending = true;
            showLoading();
            ThirdController.loginThird(activity, ThirdChannel.TWITTER, this);
        } else if (v == txtLineStatus) {
            loginPending = true;
            showLoading();
            ThirdController.loginThird(activity, ThirdChannel.LINE, this);
        } else if (v == txtHmsStatus) {
            loginPending = true;
            showLoading();
            ThirdController.loginThird(activity, ThirdChannel.HMS_LOGIN, this);
        } else if (v == txtOppoStatus) {
            loginPending = true;
            showLoading();
            ThirdController.loginThird(activity, ThirdChannel.OPPO_LOGIN, this);
        } else if (v == txtAccountStatus) {
            // The account row opens a separate bind dialog on top of this one instead of starting
            // a third-party login.
            DialogManager.showDialog(activity, AccountBindDialog.class, createParams().add("key_overlay", true));
        } else if (v == txtDeleteAccount) {
            // Records an analytics event and opens the web page for result. The cancellation
            // request code is what onActivityResult checks before closing every dialog.
            DataAnalyzeUtils.buriedPoint(activity, "g_click_close_account", "0", "", "");
            Intent intent = new Intent(activity, CustomWebActivity.class);
            activity.startActivityForResult(intent, ConstantUtils.ACCOUNT_CANCELLATION_CODE);
        } else if (v == imgUidCopy) {
            // txtUid holds the text set in queryBindStatus, so the copied value includes the "UID
            // : " prefix.
            copyToClipboard(txtUid.getText().toString());
        }
    }

    /**
     * Returns the first history entry flagged as the latest login. It returns null when the
     * history is null, empty, or has no flagged entry.
     */
    private SdkUser findCurrentUser() {
        ArrayList<SdkUser> userList = CommonUtils.getHistoryUserList(activity);
        if (userList != null) {
            for (SdkUser user : userList) {
                if (user.isLatestLoginUser) {
                    return user;
                }
            }
        }
        return null;
    }

    private void setUnboundStatus(TextView textView) {
        textView.setText(getStringRes(R.string.hg_sdk_go_to_bind));
        textView.setTextColor(activity.getResources().getColor(ResUtils.id(activity, R.color.hg_sdk_not_bind_text_color)));
    }


    /**
     * Loading stays visible until the query answers, then the rows are filled from the response
     * and from Global's login state.
     */
    private void queryBindStatus(String accessToken) {
        showLoading();
        HashMap<String, Object> par = new HashMap<>();
        par.put("accessToken", accessToken);
        RequestUtils.request(activity, ServerConfig.Endpoint.QUERY_BIND.getUrl(), par, new DomainCallback<AccountBindInfo>() {
            @Override
            public AccountBindInfo createModel() {
                return new AccountBindInfo();
            }

            @Override
            public void onSuccess(AccountBindInfo data, boolean netData) {
                hideLoading();
                // onShown calls this only when Global holds a login result, so getLoginResult() is
                // non-null here.
                String suid = Global.getInstance().getLoginResult().getSuid();
                txtUid.setText("UID : " + suid);
                SdkUser currentUser = findCurrentUser();
                // A UID login (startLoginWithSuid) keeps no history entry: the login in Global is the current one.
                if (currentUser == null) {
                    currentUser = new SdkUser();
                    currentUser.loginType = Global.getInstance().getLoginResult().getUserType();
                }
                // The delete-account link is made visible only for non-tourist logins and only
                // when a logout URL is configured.
                if (currentUser.loginType != ThirdChannel.TOURIST.getValueInt()
                        && !TextUtils.isEmpty(Global.getInstance().getLogoutUrl())) {
                    txtDeleteAccount.setVisibility(View.VISIBLE);
                }

                // Each channel block follows the same pattern. A bind value of 1 means bound, and
                // any other value is treated as unbound. A bound row shows the nickname and hides
                // tourist entry. It also shows the current marker when the channel matches the
                // current login type. For example, a GOOGLE login with getGoogleBind() == 1 marks
                // the Google row as current login.
                if (data.getFbBind() == 1) {
                    txtFbName.setText(data.getFbNickName());
                    CommonUtils.setHideTourist();
                    if (currentUser.loginType == ThirdChannel.FB.getValueInt()) {
                        imgFbCurrent.setVisibility(View.VISIBLE);
                        setBoundText(txtFbStatus, getStringRes(R.string.hg_sdk_current_login));
                    } else {
                        setBoundText(txtFbStatus, getStringRes(R.string.hg_sdk_has_binded));
                    }
                } else {
                    txtFbName.setText(getStringRes(R.string.hg_str_facebook));
                    txtFbStatus.setOnClickListener(AlreadyRelatedDialog.this);
                    setUnboundStatus(txtFbStatus);
                }

                if (data.getGoogleBind() == 1) {
                    txtGoogleName.setText(data.getGoogleNickName());
                    CommonUtils.setHideTourist();
                    if (currentUser.loginType == ThirdChannel.GOOGLE.getValueInt()) {
                        imgGoogleCurrent.setVisibility(View.VISIBLE);
                        setBoundText(txtGoogleStatus, getStringRes(R.string.hg_sdk_current_login));
                    } else {
                        setBoundText(txtGoogleStatus, getStringRes(R.string.hg_sdk_has_binded));
                    }
                } else {
                    txtGoogleName.setText(getStringRes(R.string.hg_str_google));
                    txtGoogleStatus.setOnClickListener(AlreadyRelatedDialog.this);
                    setUnboundStatus(txtGoogleStatus);
                }

                if (data.getLineBind() == 1) {
                    txtLineName.setText(data.getLineNickName());
                    CommonUtils.setHideTourist();
                    if (currentUser.loginType == ThirdChannel.LINE.getValueInt()) {
                        imgLineCurrent.setVisibility(View.VISIBLE);
                        setBoundText(txtLineStatus, getStringRes(R.string.hg_sdk_current_login));
                    } else {
                        setBoundText(txtLineStatus, getStringRes(R.string.hg_sdk_has_binded));
                    }
                } else {
                    txtLineName.setText(getStringRes(R.string.hg_str_line));
                    txtLineStatus.setOnClickListener(AlreadyRelatedDialog.this);
                    setUnboundStatus(txtLineStatus);
                }

                if (data.getTwitterBind() == 1) {
                    txtTwitterName.setText(data.getTwitterNickName());
                    CommonUtils.setHideTourist();
                    if (currentUser.loginType == ThirdChannel.TWITTER.getValueInt()) {
                        imgTwitterCurrent.setVisibility(View.VISIBLE);
                        setBoundText(txtTwitterStatus, getStringRes(R.string.hg_sdk_current_login));
                    } else {
                        setBoundText(txtTwitterStatus, getStringRes(R.string.hg_sdk_has_binded));
                    }
                } else {
                    txtTwitterName.setText(getStringRes(R.string.hg_str_twitter));
                    txtTwitterStatus.setOnClickListener(AlreadyRelatedDialog.this);
                    setUnboundStatus(txtTwitterStatus);
                }


                if (data.getHuaweiBind() == 1) {
                    txtHmsName.setText(data.getHuaweiNickName());
                    CommonUtils.setHideTourist();
                    if (currentUser.loginType == ThirdChannel.HMS_LOGIN.getValueInt()) {
                        imgHmsCurrent.setVisibility(View.VISIBLE);
                        setBoundText(txtHmsStatus, getStringRes(R.string.hg_sdk_current_login));
                    } else {
                        setBoundText(txtHmsStatus, getStringRes(R.string.hg_sdk_has_binded));
                    }
                } else {
                    txtHmsName.setText(getStringRes(R.string.hg_str_hms));
                    txtHmsStatus.setOnClickListener(AlreadyRelatedDialog.this);
                    setUnboundStatus(txtHmsStatus);
                }

                if (data.getOppoBind() == 1) {
                    txtOppoName.setText(data.getOppoNickName());
                    CommonUtils.setHideTourist();
                    if (currentUser.loginType == ThirdChannel.OPPO_LOGIN.getValueInt()) {
                        imgOppoCurrent.setVisibility(View.VISIBLE);
                        setBoundText(txtOppoStatus, getStringRes(R.string.hg_sdk_current_login));
                    } else {
                        setBoundText(txtOppoStatus, getStringRes(R.string.hg_sdk_has_binded));
                    }
                } else {
                    txtOppoName.setText(getStringRes(R.string.hg_str_oppo));
                    txtOppoStatus.setOnClickListener(AlreadyRelatedDialog.this);
                    setUnboundStatus(txtOppoStatus);
                }

                // The account row uses pwdStatus from Global's login result, not from the query
                // response. A value of 1 shows the suid and counts as set.
                if (Global.getInstance().getLoginResult().getPwdStatus() == 1) {
                    txtAccountName.setText(suid);
                    setBoundText(txtAccountStatus, getStringRes(R.string.hg_sdk_account_center_has_set_pwd));
                } else {
                    txtAccountName.setText(getStringRes(R.string.hg_str_relation_account_bind));
                    txtAccountStatus.setOnClickListener(AlreadyRelatedDialog.this);
                    setUnboundStatus(txtAccountStatus);
                }
            }

            @Override
            public void onError(int code, String message) {
                // On error, only the loading is hidden. No row gets a click listener, so no bind
                // can start until the dialog is shown again.
                hideLoading();
            }
        });
    }

    @Override
    protected void initViews() {
        // Every row is hidden when its Global flag is off or the channel reports no support. Its
        // status view is still looked up, so later text updates work on hidden rows too.
        imgClose = findViewByResId(R.id.img_close);
        imgClose.setOnClickListener(this);
        imgUidCopy = findViewByResId(R.id.img_uid_copy);
        imgUidCopy.setOnClickListener(this);
        txtUid = findViewByResId(R.id.txt_uid);
        txtSwitchAccount = findViewByResId(R.id.txt_switch_account);
        txtSwitchAccount.setBackground(CommonUtils.createRoundDrawable(activity, "#666666", "#00000000", 30.0F));
        txtSwitchAccount.setOnClickListener(this);
        imgGoogleCurrent = findViewByResId(R.id.google_img_current);
        imgFbCurrent = findViewByResId(R.id.fb_img_current);
        imgTwitterCurrent = findViewByResId(R.id.twitter_img_current);
        imgLineCurrent = findViewByResId(R.id.line_img_current);
        imgHmsCurrent = findViewByResId(R.id.hms_img_current);
        imgOppoCurrent = findViewByResId(R.id.oppo_img_current);
        ImageView accountCurrentImg = findViewByResId(R.id.account_img_current);

        LinearLayout layoutBind = findViewByResId(R.id.layout_bind);
        layoutBind.setBackground(CommonUtils.createRoundDrawable(activity, "#00000000", "#F4F6F8", 15.0F));
        txtFbName = findViewByResId(R.id.txt_isRelation_fb);
        LinearLayout layoutFb = findViewByResId(R.id.layout_relate_fb);
        if (!Global.getInstance().isShowFb() || !ThirdChannel.FB.isSupport()) {
            layoutFb.setVisibility(View.GONE);
        }
        txtFbStatus = findViewByResId(R.id.txt_relation_fb_status);

        txtGoogleName = findViewByResId(R.id.txt_isRelation_google);
        LinearLayout layoutGoogle = findViewByResId(R.id.layout_relate_google);
        if (!Global.getInstance().isShowGp() || !ThirdChannel.GOOGLE.isSupport()) {
            layoutGoogle.setVisibility(View.GONE);
        }
        txtGoogleStatus = findViewByResId(R.id.txt_relation_google_status);

        txtLineName = findViewByResId(R.id.txt_isRelation_line);
        LinearLayout layoutLine = findViewByResId(R.id.layout_relate_line);
        if (!Global.getInstance().isShowLine() || !ThirdChannel.LINE.isSupport()) {
            layoutLine.setVisibility(View.GONE);
        }
        txtLineStatus = findViewByResId(R.id.txt_relation_line_status);

        txtTwitterName = findViewByResId(R.id.txt_isRelation_twitter);
        LinearLayout layoutTwitter = findViewByResId(R.id.layout_relate_twitter);
        if (!Global.getInstance().isShowTwitter() || !ThirdChannel.TWITTER.isSupport()) {
            layoutTwitter.setVisibility(View.GONE);
        }
        txtTwitterStatus = findViewByResId(R.id.txt_relation_twitter_status);

        txtHmsName = findViewByResId(R.id.txt_isRelation_hms);
        LinearLayout layoutHms = findViewByResId(R.id.layout_relate_hms);
        if (!Global.getInstance().isShowHmsLogin() || !ThirdChannel.HMS.isSupport()) {
            layoutHms.setVisibility(View.GONE);
        }
        txtHmsStatus = findViewByResId(R.id.txt_relation_hms_status);

        txtOppoName = findViewByResId(R.id.txt_isRelation_oppo);
        LinearLayout layoutOppo = findViewByResId(R.id.layout_relate_oppo);
        if (!Global.getInstance().isShowOPPOLogin() || !ThirdChannel.OPPO.isSupport()) {
            layoutOppo.setVisibility(View.GONE);
        }
        txtOppoStatus = findViewByResId(R.id.txt_relation_oppo_status);

        txtAccountName = findViewByResId(R.id.txt_isRelation_gamecenter);
        LinearLayout layoutUname = findViewByResId(R.id.layout_relate_suid);
        // The account row depends only on the Global flag and has no channel support check.
        if (!Global.getInstance().isShowUname()) {
            layoutUname.setVisibility(View.GONE);
        }
        txtAccountStatus = findViewByResId(R.id.txt_relation_account_status);

        txtDeleteAccount = findViewByResId(R.id.txt_delete_account);
        TextPaint paint = txtDeleteAccount.getPaint();
        paint.setFlags(Paint.UNDERLINE_TEXT_FLAG);//下划线
        txtDeleteAccount.setOnClickListener(this);
    }

    @Override
    protected void onInitFinished() {
        super.onInitFinished();
        // The height comes from the narrow width. For example, a narrow width of 1000 px gives
        // (int) 1077.0 = 1077 px, while the width uses the wide width.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(getWideWidth(), (int) (getNarrowWidth() * 1.077));
        lp.gravity = Gravity.CENTER;
        findViewByResId(R.id.layout_root).setLayoutParams(lp);
    }

    @Override
    public void onLoginCancel(ThirdChannel channel) {
        // Clearing the flag and removing the delayed runnable stop onResume's timer from firing
        // after this callback has already ended the login. The row is then marked as failed, so
        // the user can retry.
        loginPending = false;
        handler.removeCallbacks(dismissLoadingRunnable);
        hideLoading();
        showShortToast(getStringRes(R.string.hg_str_login_cancle));
        refreshChannelStatus(channel);
    }

    @Override
    public void onLoginFailed(ThirdChannel channel, String error) {
        // Same cleanup as a cancel, but the toast shows the error text supplied by the login flow.
        loginPending = false;
        handler.removeCallbacks(dismissLoadingRunnable);
        hideLoading();
        showShortToast(error);
        refreshChannelStatus(channel);
    }

    @Override
    public void onLoginSucceed(ThirdChannel channel, LoginResult data) {
        // Unlike the cancel and failure callbacks, loading is not hidden here. It stays up until
        // bindThirdChannel's request succeeds or fails.
        loginPending = false;
        handler.removeCallbacks(dismissLoadingRunnable);
        bindThirdChannel(channel, Global.getInstance().getLoginResult().getAccessToken(), data);
    }


    /**
     * Hides the loading when no login callback arrives within a second of the activity resuming.
     */
    private Runnable dismissLoadingRunnable = new Runnable() {
        @Override
        public void run() {
            hideLoading();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // When the activity resumes while a login is pending, hiding the loading is scheduled
        // after 1000 ms. A login callback inside that window cancels it, and clearing the flag
        // makes the check fire only once per attempt.
        if (loginPending) {
            loginPending = false;
            handler.postDelayed(dismissLoadingRunnable, 1000);
        }
    }

    @Override
    public void onShown() {
        super.onShown();
        // Without a login result no query is sent, so rows keep their layout defaults and get no
        // click listeners.
        if (Global.getInstance().getLoginResult() != null) {
            queryBindStatus(Global.getInstance().getLoginResult().getAccessToken());
        }
    }
}
