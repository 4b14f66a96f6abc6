/*
 * Shows the login window: a row of login options built from global flags and stored preferences,
 * each tagged with its CodeMessage, with clicks routed to a third-party login through
 * ThirdController, to account login through SDKManager, or to tourist login, which tries cached
 * credentials first. A successful third-party login stores its token, openid and extra under
 * "hg.account.type." keys, sends them to the THIRD_LOGIN endpoint, and hands the server's UserInfo
 * to onThirdLoginSuccess, which records the suid and then opens a follow-up dialog or closes all
 * dialogs. loginPending and resumeCheckRunnable together clear the loading view when the user
 * returns without a callback. timeoutRunnable is posted in onShown and removed on any click or on
 * stop.
 */
package com.ralsatec.global.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsatec.global.OnResultListener;
import com.ralsatec.global.R;
import com.ralsatec.global.SDKManager;
import com.ralsatec.global.analyze.DataAnalyzeUtils;
import com.ralsatec.global.bean.CodeMessage;
import com.ralsatec.global.constants.CacheKeys;
import com.ralsatec.global.constants.ServerConfig;
import com.ralsatec.global.feedback.OrderFeedbackManager;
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
import com.ralsatec.global.utils.StringUtils;
import com.ralsatec.global.widget.CustomHorizontalScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginDialog extends BaseDialog implements View.OnClickListener, OnLoginListener {
    private LinearLayout imgBack;
    private LinearLayout helpButton;
    private boolean backEnabled;
    private List<CodeMessage> loginWays;
    /**
     * Holds the 20-second window report posted in onShown; null when nothing is scheduled, so
     * cancelTimeout can be called any number of times.
     */
    private Runnable timeoutRunnable;

    private final String googleLabel = getStringRes(R.string.hg_str_google);
    private final String facebookLabel = getStringRes(R.string.hg_str_facebook);
    private final String twitterLabel = getStringRes(R.string.hg_str_twitter);
    private final String lineLabel = getStringRes(R.string.hg_str_line);
    private final String hmsLabel = getStringRes(R.string.hg_str_hms);
    private final String oppoLabel = getStringRes(R.string.hg_str_oppo);
    private final String accountLabel = getStringRes(R.string.hg_str_account);
    private final String touristLabel = getStringRes(R.string.hg_str_tourist);
    private long lastClickTime = 0;
    /**
     * Set just before control leaves for an external login and cleared by every login callback;
     * onResume reads it to tell a return with no callback.
     */
    private boolean loginPending = false;
    private Runnable resumeCheckRunnable = new Runnable() {
        @Override
        public void run() {
            hideLoading();
        }
    };

    public LoginDialog(Activity activity) {
        super(activity);
        DataAnalyzeUtils.showLoginWindow(this.activity);
    }

    private void trackWindowView() {
        DataAnalyzeUtils.trackWindow(activity);
    }

    /**
     * Called on every click and in onStop, so the delayed window report only fires if the dialog
     * stays shown and untouched.
     */
    private void cancelTimeout() {
        if (timeoutRunnable != null) {
            handler.removeCallbacks(timeoutRunnable);
            timeoutRunnable = null;
        }
    }

    /**
     * Positions the thumb in proportion to the scroll: the thumb can travel the track width minus
     * its own width. For example, a 200px track, a 50px thumb, scrollX 100 and scrollExtent 300
     * give a start margin of 150 * 100 / 300 = 50px. It does nothing while the indicator is
     * hidden, and scrollExtent must not be zero.
     */
    private static void adjustScrollBar(FrameLayout indicatorLayout, ImageView scrollThumb, ImageView scrollTrack, int scrollX, int scrollExtent) {
        if (indicatorLayout.getVisibility() == View.VISIBLE) {
            FrameLayout.LayoutParams thumbLayout = (FrameLayout.LayoutParams) scrollThumb.getLayoutParams();
            FrameLayout.LayoutParams trackLayout = (FrameLayout.LayoutParams) scrollTrack.getLayoutParams();
            int currentTrackWidth = trackLayout.width - thumbLayout.width;
            thumbLayout.setMarginStart(currentTrackWidth * scrollX / scrollExtent);
            scrollThumb.setLayoutParams(thumbLayout);
        }
    }

    private void addLoginWays(LinearLayout parent) {
        DataAnalyzeUtils.track(activity, "g_l_view_createUI");
        List<CodeMessage> data = buildLoginWays();
        for (CodeMessage item : data) {
            TextView view = new TextView(activity);
            LinearLayout.LayoutParams param;
            // Up to four options share the row equally by weight; with more, each gets a fixed
            // quarter of the dialog width less 50dp, so four show and the rest scroll. For
            // example, a 1000px width with 50dp = 150px gives 212px per option.
            if (data.size() <= 4) {
                param = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            } else {
                param = new LinearLayout.LayoutParams(((getWideWidth() - dpToPx(50)) / 4),
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            view.setLayoutParams(param);
            // The icon is the drawable id held in the CodeMessage code; its bounds must be set by
            // hand for setCompoundDrawables to draw it above the text.
            Drawable topDrawable = activity.getResources().getDrawable(item.getCode());
            topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight());
            view.setCompoundDrawables(null, topDrawable, null, null);
            view.setCompoundDrawablePadding(12);
            view.setText(item.getMessage());
            view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            view.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            view.setTextColor(activity.getResources().getColor(
                    ResUtils.id(activity, R.color.hg_sdk_font_color_17)));
            view.setGravity(Gravity.CENTER_HORIZONTAL);
            view.setSingleLine(true);
            parent.addView(view);
            view.setOnClickListener(this);
            // onClick reads this tag back to learn which option was pressed.
            view.setTag(item);
        }
    }

    /**
     * Returns false when no token is stored for the channel, leaving the caller to start a normal
     * login; returns true once a request is sent, and the caller must then stop. Only the tourist
     * path calls this.
     */
    private boolean tryCachedLogin(ThirdChannel channel) {
        int typeValue = channel.getValueInt();
        final String prefix = "hg.account.type.";
        // The same three keys are written by onLoginSucceed after a non-tourist login.
        String accessToken = ConfigUtil.readConfigFromSharedPreferences(activity, prefix + typeValue);
        String cUid = ConfigUtil.readConfigFromSharedPreferences(activity, prefix + typeValue + "openid");
        String remark = ConfigUtil.readConfigFromSharedPreferences(activity, prefix + typeValue + "extra");
        // The cached token itself is never written to the log
        Logger.d("hgsdk", "cacheAutoLogin token:" + (accessToken == null ? null : "***"));
        Logger.d("hgsdk", "cacheAutoLogin openid:" + cUid);
        Logger.d("hgsdk", "cacheAutoLogin extra:" + remark);
        if (StringUtils.isEmpty((CharSequence) accessToken)) {
            return false;
        }
        DataAnalyzeUtils.chooseLoginType(activity, "0", channel.getTag(), "0");
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("userType", channel.getValueInt());
        params.put("cToken", accessToken);
        params.put("cUid", cUid);
        params.put("extra", remark);
        UserInfo response = new UserInfo();
        response.setUserType(channel.getValueInt());
        RequestUtils.request(getActivity(), ServerConfig.Endpoint.THIRD_LOGIN.getUrl(), params, new DomainCallback<UserInfo>() {
            @Override
            public UserInfo createModel() {
                return response;
            }

            @Override
            public void onSuccess(UserInfo result, boolean hasMore) {
                onThirdLoginSuccess(channel, result);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // Cached credentials were rejected: fall back to a fresh third-party login
                loginPending = true;
                showLoading();
                ThirdController.loginThird(activity, channel, LoginDialog.this);
            }
        });
        return true;
    }

    /**
     * Takes the server's answer for any channel. A tourist who has not turned off the notice (flag
     * missing or "0") is offered BindDialog. A non-tourist with status 1 and a stored suid gets
     * the save-account dialog, or the cancellation tip first when in logout status. Everyone else
     * closes all dialogs, or sees the cancellation tip when in logout status.
     */
    private void onThirdLoginSuccess(ThirdChannel channel, UserInfo result) {
        DataAnalyzeUtils.loginCheckCallBack(activity, "1", channel.getTag(), "0", "1", "success");
        hideLoading();
        Global.getInstance().setLoginResult(result);
        ConfigUtil.saveLoginSuid(activity, Global.getInstance().getGameId(), result.getSuid());
        ConfigUtil.writeConfig2SharedPreferences(activity, CacheKeys.suidLk, result.getUserType());
        ConfigUtil.writeConfig2SharedPreferences(activity, CacheKeys.suidUn, result.getSuid());
        String touristNoLongerNotice = ConfigUtil.readConfigFromSharedPreferences(
                activity, CacheKeys.touristNoLongerNotice);
        if (result.getUserType() == ThirdChannel.TOURIST.getValueInt()
                && (touristNoLongerNotice == null || touristNoLongerNotice.equals("0"))) {
            DialogManager.showDialog(getActivity(), BindDialog.class,
                    createParams().add("key_overlay", true).add("key_not_show", result.getBind()));
        } else if (result.getUserType() != ThirdChannel.TOURIST.getValueInt()
                && result.getStatus() == 1
                && !StringUtils.isEmpty(ConfigUtil.getSuid(activity, Global.getInstance().getGameId()))) {
            if (!result.isLogoutStatus()) {
                DialogManager.showDialog(getActivity(), SaveAccountDialog.class,
                        createParams().add("key_overlay", true)
                                .add("suid", result.getSuid())
                                .add("accessToken", result.getAccessToken()), true);
            } else {
                DialogManager.showDialog(activity, AccountCancellatingTipDialog.class,
                        DialogManager.createParams().add("global_next_dialogName", "save_account_dialog")
                                .add("global_login_result", result));
            }
        } else {
            // On the first launch only, and only when the tourist button is not forced on, a
            // non-tourist login hides the tourist option; the flag is then set to 1, so this runs
            // once.
            if (!Global.getInstance().isShowTouristButton()
                    && ConfigUtil.readConfigFromSharedPreferences(activity, "hgIsFirstLaunch", 0) == 0) {
                if (result.getUserType() != ThirdChannel.TOURIST.getValueInt()) {
                    CommonUtils.setHideTourist();
                }
                ConfigUtil.writeConfig2SharedPreferences(activity, "hgIsFirstLaunch", 1);
            }

            if (!result.isLogoutStatus()) {
                DialogManager.closeAllDialogs(activity);
            } else {
                DialogManager.showDialog(activity, AccountCancellatingTipDialog.class,
                        DialogManager.createParams());
            }
        }
    }

    // Ignores clicks that come within 3.5 seconds of the last accepted one
    private boolean isRapidClick(long currentTime) {
        // One shared clock guards all three login entry points. For example, a click accepted at
        // 10000 ms blocks clicks at 12000 ms (2000 < 3500) without moving lastClickTime, so one at
        // 13600 ms is accepted. lastClickTime starts at 0, so the first click always passes.
        if (currentTime - lastClickTime < 3500) {
            return true;
        } else {
            lastClickTime = currentTime;
        }
        return false;
    }

    private void startThirdLogin(ThirdChannel channel, int loginType) {
        if (isRapidClick(System.currentTimeMillis())) {
            return;
        }
        // Records which option was clicked, using the same codes onClick assigns.
        ConstantUtils.sClickedLoginType = loginType;
        showLoading();
        // Set before the external login starts, so onResume can tell if the user came back without
        // a result.
        loginPending = true;
        DataAnalyzeUtils.chooseLoginType(activity, "1", channel.getTag(), "0");
        ThirdController.loginThird(activity, channel, this);
    }

    /**
     * Unlike the other paths this shows no loading view; only a result with state 0 closes the
     * dialogs, and any other state leaves this dialog open.
     */
    private void loginByAccount() {
        if (isRapidClick(System.currentTimeMillis())) {
            return;
        }
        ConstantUtils.sClickedLoginType = 6;
        DataAnalyzeUtils.chooseLoginType(activity, "1", "account", "0");
        loginPending = true;
        SDKManager.accountPasswordLogin(activity, new OnResultListener() {
            @Override
            public void onResult(Intent intent) {
                int state = intent.getIntExtra("state", -1);
                if (state == 0) {
                    DialogManager.closeAllDialogs(activity);
                }
            }
        });
    }

    private void loginAsTourist() {
        if (isRapidClick(System.currentTimeMillis())) {
            return;
        }
        ConstantUtils.sClickedLoginType = 5;
        // Loading is shown before the cache check so it also covers the cached-token request.
        showLoading();
        ThirdChannel tourist = ThirdChannel.TOURIST;
        if (tryCachedLogin(tourist)) {
            return;
        }
        loginPending = true;
        DataAnalyzeUtils.chooseLoginType(activity, "1", "tourist", "0");
        ThirdController.loginThird(activity, tourist, this);
    }

    /**
     * Options appear in the order Google, Facebook, Twitter, Line, HMS, OPPO, account, each only
     * when its global flag is on and, for channels, when the channel is supported. When the
     * quick-login flag and showTourist allow it, the tourist option takes the fourth slot if at
     * least three others exist, and otherwise goes last. For example, with Google, Facebook,
     * Twitter and Line enabled, tourist is inserted at index 3 before Line, giving five entries.
     * The list is also kept in loginWays for initViews.
     */
    private List<CodeMessage> buildLoginWays() {
        loginWays = new ArrayList<CodeMessage>();
        CodeMessage touristWay = new CodeMessage(ResUtils.id(activity, R.drawable.hg_sdk_icon_tourist), touristLabel);
        boolean showTourist = true;
        if (!Global.getInstance().isShowTouristButton()) {
            // The tourist option is hidden only when the global flag is off and this preference is
            // exactly 0; the default -1 keeps it shown.
            int spIsShow = ConfigUtil.readConfigFromSharedPreferences(activity, "hgIsShowTourist", -1);
            Log.d("hgsdk", "spIsShow:" + spIsShow);
            if (spIsShow == 0) {
                showTourist = false;
            }
        }
        CodeMessage googleWay = new CodeMessage(ResUtils.id(activity, R.drawable.hg_sdk_icon_google), googleLabel);
        if (Global.getInstance().isShowGp() && ThirdChannel.GOOGLE.isSupport()) {
            loginWays.add(googleWay);
        }
        CodeMessage facebookWay = new CodeMessage(ResUtils.id(activity, R.drawable.hg_sdk_icon_facebook), facebookLabel);
        if (Global.getInstance().isShowFb() && ThirdChannel.FB.isSupport()) {
            loginWays.add(facebookWay);
        }
        CodeMessage twitterWay = new CodeMessage(ResUtils.id(activity, R.drawable.hg_sdk_icon_twitter), twitterLabel);
        if (Global.getInstance().isShowTwitter() && ThirdChannel.TWITTER.isSupport()) {
            loginWays.add(twitterWay);
        }
        CodeMessage lineWay = new CodeMessage(ResUtils.id(activity, R.drawable.hg_sdk_icon_line), lineLabel);
        if (Global.getInstance().isShowLine() && ThirdChannel.LINE.isSupport()) {
            // The size == 3 test can pass only once: after the insert the list holds five, so
            // later checks skip it.
            if (loginWays.size() == 3 && Global.getInstance().isShowQk() && showTourist) {
                loginWays.add(touristWay);
            }
            loginWays.add(lineWay);
        }
        CodeMessage hmsWay = new CodeMessage(ResUtils.id(activity, R.drawable.hg_sdk_icon_login_hms), hmsLabel);
        if (Global.getInstance().isShowHmsLogin() && ThirdChannel.HMS.isSupport()) {
            if (loginWays.size() == 3 && Global.getInstance().isShowQk() && showTourist) {
                loginWays.add(touristWay);
            }
            loginWays.add(hmsWay);
        }
        CodeMessage oppoWay = new CodeMessage(ResUtils.id(activity, R.drawable.hg_sdk_icon_login_oppo), oppoLabel);
        if (Global.getInstance().isShowOPPOLogin() && ThirdChannel.OPPO.isSupport()) {
            if (loginWays.size() == 3 && Global.getInstance().isShowQk() && showTourist) {
                loginWays.add(touristWay);
            }
            loginWays.add(oppoWay);
        }
        CodeMessage accopuntWay = new CodeMessage(ResUtils.id(activity, R.drawable.hg_sdk_icon_account), accountLabel);
        if (Global.getInstance().isShowAccount()) {
            if (loginWays.size() == 3 && Global.getInstance().isShowQk() && showTourist) {
                loginWays.add(touristWay);
            }
            loginWays.add(accopuntWay);
        }
        // Covers lists that never reached a fourth option: with three or fewer entries the tourist
        // option goes last.
        if (loginWays.size() <= 3 && Global.getInstance().isShowQk() && showTourist) {
            loginWays.add(touristWay);
        }
        DataAnalyzeUtils.track(activity, "g_l_view_l_size_" + loginWays.size());
        return loginWays;
    }

    @Override
    public void setParams(Map<String, Object> params) {
        super.setParams(params);
        DataAnalyzeUtils.track(activity, "g_l_view_init_data");
        // Read later in initViews to decide whether the back view is shown; defaults to hidden.
        backEnabled = getParamOr("dialog_back", false);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.hg_sdk_dialog_login;
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Any click, help and back included, counts as interaction, so the 20-second report is
        // dropped.
        cancelTimeout();
        Object param = v.getTag();
        if (param instanceof CodeMessage) {
            ThirdChannel channel = null;
            int clickEventType = 0;
            CodeMessage code = (CodeMessage) param;
            // The option is found by comparing its text with the localized labels, so each label
            // string must differ from the others; text that matches none is ignored.
            if (code.getMessage().equals(googleLabel)) {
                channel = ThirdChannel.GOOGLE;
                clickEventType = 2;
            } else if (code.getMessage().equals(facebookLabel)) {
                channel = ThirdChannel.FB;
                clickEventType = 1;
            } else if (code.getMessage().equals(twitterLabel)) {
                channel = ThirdChannel.TWITTER;
                clickEventType = 4;
            } else if (code.getMessage().equals(lineLabel)) {
                channel = ThirdChannel.LINE;
                clickEventType = 3;
            } else if (code.getMessage().equals(hmsLabel)) {
                channel = ThirdChannel.HMS_LOGIN;
                clickEventType = 7;
            } else if (code.getMessage().equals(oppoLabel)) {
                channel = ThirdChannel.OPPO_LOGIN;
                clickEventType = 8;
            } else if (code.getMessage().equals(accountLabel)) {
                loginByAccount();
                return;
            } else if (code.getMessage().equals(touristLabel)) {
                loginAsTourist();
                return;
            } else {
                return;
            }
            startThirdLogin(channel, clickEventType);
        } else if (v == helpButton) {
            DialogManager.showDialog(activity, HelpSupportDialog.class,
                    createParams().add("key_overlay", true));
        } else if (v == imgBack) {
            DialogManager.closeTop(activity);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the true notice sent from setContentView.
        Global.getInstance().noticeLoginDialogShow(false);
    }

    @Override
    public void onLoginCancel(ThirdChannel channel) {
        DataAnalyzeUtils.loginCallBack(activity, "1", channel.getTag(), "0", "0", "cancel");
        loginPending = false;
        // The login has ended, so the delayed hideLoading from onResume is no longer needed.
        handler.removeCallbacks(resumeCheckRunnable);
        showShortToast((CharSequence) getStringRes(R.string.hg_str_login_cancle));
        hideLoading();
    }

    @Override
    public void onLoginFailed(ThirdChannel channel, String msg) {
        DataAnalyzeUtils.loginCallBack(activity, "1", channel.getTag(), "0", "0", msg);
        loginPending = false;
        handler.removeCallbacks(resumeCheckRunnable);
        showShortToast((CharSequence) msg);
        hideLoading();
    }

    @Override
    public void onLoginSucceed(final ThirdChannel channel, final LoginResult result) {
        DataAnalyzeUtils.loginCallBack(activity, "1", channel.getTag(), "0", "1", "success");
        loginPending = false;
        handler.removeCallbacks(resumeCheckRunnable);
        OrderFeedbackManager.getInstance(activity).startFeedbackTask();
        final JSONObject extra = new JSONObject();
        // Tourist results come with the server answer already in the "login_result" extra, so no
        // THIRD_LOGIN request is sent here. Code 1 opens MoreTouristDialog with its message; any
        // other code saves the suid and goes straight to onThirdLoginSuccess.
        if (channel == ThirdChannel.TOURIST) {
            UserInfo more = (UserInfo) result.getExtra("login_result");
            if (more.getCode() == 1) {
                hideLoading();
                DialogManager.showDialog(getActivity(), MoreTouristDialog.class,
                        createParams().add("key_overlay", true).add("more_tourist", more.getMsg()), true);
            } else {
                DataAnalyzeUtils.track(activity, "g_l_callcheck");
                UserInfo info = (UserInfo) result.getExtra("login_result");
                String suid = info.getSuid();
                ConfigUtil.saveConfigInfo(activity, Global.getInstance().getGameId(), suid);
                info.setUserType(channel.getValueInt());
                onThirdLoginSuccess(channel, info);
            }
            return;
        }
        // Copies every extra into JSON; an entry that JSONObject rejects is printed and skipped,
        // and the rest are still sent.
        for (Map.Entry<String, Object> entry : result.getExtra().entrySet()) {
            try {
                extra.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        final String prefix = "hg.account.type.";
        // Stores the credentials under the keys tryCachedLogin reads, so a later cached login can
        // reuse them.
        ConfigUtil.writeConfig2SharedPreferences(activity, prefix + channel.getValueInt(), result.getAccessToken());
        ConfigUtil.writeConfig2SharedPreferences(activity, prefix + channel.getValueInt() + "openid", result.getOpenId());
        ConfigUtil.writeConfig2SharedPreferences(activity, prefix + channel.getValueInt() + "extra", extra.toString());
        DataAnalyzeUtils.track(activity, "g_l_callcheck");
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("userType", channel.getValueInt());
        params.put("cToken", result.getAccessToken());
        params.put("cUid", result.getOpenId());
        params.put("extra", extra.toString());
        final UserInfo response = new UserInfo();
        response.setUserType(channel.getValueInt());
        RequestUtils.request(getActivity(), ServerConfig.Endpoint.THIRD_LOGIN.getUrl(), params, new DomainCallback<UserInfo>() {
            @Override
            public UserInfo createModel() {
                return response;
            }

            @Override
            public void onSuccess(UserInfo userInfo, boolean hasMore) {
                // The server model lacks the third-party username, login result and extra, so they
                // are added from the channel result before handing on.
                userInfo.setUsername(result.getUsername());
                userInfo.setLoginResult(result);
                userInfo.setRemark(extra.toString());
                onThirdLoginSuccess(channel, userInfo);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                DataAnalyzeUtils.loginCheckCallBack(activity, "1", channel.getTag(), "0", "0", errorMsg);
                showShortToast((CharSequence) errorMsg);
                hideLoading();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning here with loginPending still set means no callback has come yet. The flag is
        // cleared and hideLoading is scheduled one second later; any login callback within that
        // second removes it. For example, a cancel arriving 300 ms after resume removes the
        // runnable and hides the loading view itself.
        if (loginPending) {
            loginPending = false;
            handler.postDelayed(resumeCheckRunnable, 1000);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        cancelTimeout();
    }

    @Override
    protected void initViews() {
        DataAnalyzeUtils.track(activity, "g_l_view_init_view");

        TextView uAgreement = findViewByResId(R.id.txt_user_agreement);
        StringUtils.setupUserAgreement(activity, uAgreement);

        imgBack = findViewByResId(R.id.img_back);
        imgBack.setOnClickListener(this);
        if (backEnabled) {
            imgBack.setVisibility(View.VISIBLE);
        }
        helpButton = findViewByResId(R.id.img_help);
        helpButton.setOnClickListener(this);
        if (!Global.getInstance().isShowHelpDialog()) {
            helpButton.setVisibility(View.GONE);
        }
        LinearLayout parent = findViewById(R.id.ll_login_way);
        // Fills loginWays as a side effect, so it must run before the size check below.
        addLoginWays(parent);

        ImageView logo = findViewById(R.id.img_logo);
        CommonUtils.setImageLogo(activity, logo);

        FrameLayout flScrollBar = findViewById(R.id.fl_scroll_bar);
        // The indicator matches the fixed-width layout used in addLoginWays for more than four
        // options; INVISIBLE rather than GONE keeps its space in the layout.
        if (loginWays.size() > 4) {
            flScrollBar.setVisibility(View.VISIBLE);
        } else {
            flScrollBar.setVisibility(View.INVISIBLE);
        }
        ImageView imgScrollBar = findViewById(R.id.img_scroll_bar);
        ImageView imgBackView = findViewById(R.id.backView);
        CustomHorizontalScrollView hScrollView = findViewById(R.id.horizontal_scroll_login_way);
        // imgBackView is the track and imgScrollBar the thumb for adjustScrollBar.
        hScrollView.setOnScrollListener((scrollX, scrollExtent) -> adjustScrollBar(flScrollBar, imgScrollBar, imgBackView, scrollX, scrollExtent));
    }

    @Override
    protected void onInitFinished() {
        super.onInitFinished();
        int wWidth = getWideWidth();
        // Height is derived from giveNWidth, not from wWidth; for example, giveNWidth 600 gives a
        // height of 646 (600 * 1.077 truncated).
        int wHeight = (int) (giveNWidth() * 1.077);
        DataAnalyzeUtils.track(activity, "g_l_view_w_h_" + wWidth + "_" + wHeight);
        FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(wWidth, wHeight);
        rootParams.gravity = Gravity.CENTER;
        View rootLayout = findViewByResId(R.id.layout_root);
        rootLayout.setLayoutParams(rootParams);
    }

    @Override
    public void setContentView(View view) {
        // The window fills the screen, and onInitFinished later sizes and centres the visible card
        // inside it.
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER;
        getWindow().setAttributes(params);
        Global.getInstance().noticeLoginDialogShow(true);
    }

    @Override
    public void onShown() {
        super.onShown();
        DataAnalyzeUtils.track(activity, "g_l_view_end");
        // Reports the window if it is still shown without a choice after 20 seconds
        timeoutRunnable = () -> trackWindowView();
        // Posted on the dialog's shared handler, so cancelTimeout can remove it by reference.
        handler.postDelayed(timeoutRunnable, 20000);
    }
}
