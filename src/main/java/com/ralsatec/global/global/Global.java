/*
 * Process-wide singleton that holds the SDK's context and config, the login session, the game's
 * result listeners, and the texts and switches set from the server. A login begins with
 * resetForStartLogin, which stores the activity and listener and reopens the delivery gate.
 * noticeLoginResult then reaches the game at most once per login; on success it also writes the
 * user into the stored login history through updateSdkUserCache. Bind and pay listeners are
 * cleared before they are called, so each gets one answer. The exception is a pay in state 1,
 * whose listener is kept for the answer that follows.
 */
package com.ralsatec.global.global;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ralsatec.global.Config;
import com.ralsatec.global.OnResultListener;
import com.ralsatec.global.analyze.DataAnalyzeUtils;
import com.ralsatec.global.bean.BitmapData;
import com.ralsatec.global.bean.SdkUser;
import com.ralsatec.global.domain.RoleInfo;
import com.ralsatec.global.domain.UserInfo;
import com.ralsatec.global.listener.IStatusListener;
import com.ralsatec.global.listener.LoginDlgShowListener;
import com.ralsatec.global.third.ThirdChannel;
import com.ralsatec.global.third.domain.LoginResult;
import com.ralsatec.global.utils.CommonUtils;
import com.ralsatec.global.utils.Logger;
import com.ralsatec.global.utils.MarketPurchaseReporter;
import com.ralsatec.global.utils.SharedPrefsHelper;

import java.util.ArrayList;

/**
 * SDK 全局状态: the context and config, the session, the game's listeners and the server-driven
 * texts and switches.
 */
public class Global {
    private static final String TAG = "hgsdk.Global";
    /**
     * volatile, so the double-checked creation in getInstance never lets another thread see a
     * half-built object.
     */
    private static volatile Global instance;

    /**
     * Stays null until setApplicationContext. It is the context for the login history and the
     * fallback context for analytics.
     */
    private Context applicationContext;
    /**
     * While this is unset, the three id getters below return null instead of throwing.
     */
    private Config config;

    // 会话
    private UserInfo loginResult;
    /**
     * Cleared by logout together with the user and the pre-token.
     */
    private LoginResult unRegLoginResult;
    /**
     * hasPreToken treats null and "" alike as absent.
     */
    private String preToken;
    private RoleInfo roleInfoResult;
    private BitmapData shareInfo;
    // 当前登录流程
    private Activity loginActivity;
    /**
     * Delivery gate for noticeLoginResult. The first call closes it, and only setOnLoginListener
     * (and so resetForStartLogin) opens it again; logout leaves it as it is.
     */
    private boolean loginNoticed = false;

    // 游戏的监听
    private OnResultListener onLoginListener;
    /**
     * Dropped by noticeBindResult on its first answer, so a second bind needs the listener set
     * again.
     */
    private OnResultListener onBindListener;
    /**
     * Dropped on any pay answer except state 1, and by noticePaySuccess.
     */
    private OnResultListener onPayListener;
    private OnResultListener accountPasswordListener;
    private OnResultListener suidPasswordListener;
    private OnResultListener onPreTokenListener;
    private OnResultListener onDeleteAccountListener;
    private LoginDlgShowListener loginDlgShowListener;
    private IStatusListener statusListener;

    // 后台文案
    private String helpTell;
    private String helpEmail;
    private String fbFansPage;
    private String userAgrUrl;
    private String privacyAgrUrl;
    private String ruleAgrUrl;
    private String logoutUrl;

    // 后台开关
    private boolean showFb;
    private boolean showGp;
    private boolean showQk;
    private boolean showTwitter;
    private boolean showLine;
    private boolean showHmsLogin;
    private boolean showOPPOLogin;
    private boolean showUname;
    private boolean showLoginBind;
    private boolean showLoginSwitch;
    private boolean showAccount;
    private boolean showRegister;
    /**
     * The only switch that starts as true; every other switch starts as false until the server or
     * the game sets it.
     */
    private boolean showHelpDialog = true;
    private boolean showProtocol;
    private boolean loginQuickly;

    // 游戏设置: 是否显示游客登录按钮
    private boolean showTouristButton;

    /**
     * The first check skips the lock once the instance exists. The second check, inside the lock,
     * stops two racing threads from each creating one.
     */
    public static Global getInstance() {
        if (instance == null) {
            synchronized (Global.class) {
                if (instance == null) {
                    instance = new Global();
                }
            }
        }
        return instance;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    public void setApplicationContext(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    public Config getConfig() {
        return config;
    }

    public void setConfig(Config config) {
        this.config = config;
    }

    public String getGameId() {
        // A null config gives null, so callers must handle an id that is not yet known.
        return config == null ? null : config.getGameId();
    }

    public String getProductCode() {
        return config == null ? null : config.getProductCode();
    }

    public String getProjectId() {
        return config == null ? null : config.getProjectId();
    }

    public UserInfo getLoginResult() {
        return loginResult;
    }

    public void setLoginResult(UserInfo loginResult) {
        this.loginResult = loginResult;
    }

    public boolean isLogin() {
        // Needs both a user and a non-empty access token; a stored user without a token counts as
        // logged out.
        return loginResult != null && !TextUtils.isEmpty(loginResult.getAccessToken());
    }

    /**
     * After a bind: the server's user replaces the current one and keeps the bind's extra JSON as
     * its remark.
     */
    public void updateLoginResult(UserInfo newResult, String extraJson) {
        // newResult must not be null, since setRemark is called on it first; any earlier remark on
        // it is replaced by extraJson.
        newResult.setRemark(extraJson);
        this.loginResult = newResult;
    }

    public LoginResult getUnRegLoginResult() {
        return unRegLoginResult;
    }

    public void setUnRegLoginResult(LoginResult unRegLoginResult) {
        this.unRegLoginResult = unRegLoginResult;
    }

    public void setPreToken(String preToken) {
        this.preToken = preToken;
    }

    public boolean hasPreToken() {
        return preToken != null && preToken.length() > 0;
    }

    public RoleInfo getRoleInfoResult() {
        return roleInfoResult;
    }

    public void setRoleInfoResult(RoleInfo roleInfoResult) {
        this.roleInfoResult = roleInfoResult;
    }

    public BitmapData getShareInfo() {
        return shareInfo;
    }

    public void setShareInfo(BitmapData shareInfo) {
        this.shareInfo = shareInfo;
    }

    /**
     * Merges the given entry into the login history (matched by sdkUserId and loginType; only the
     * fields it carries are taken), counts the login and marks it as the latest login user.
     */
    public void updateSdkUserCache(SdkUser diff) {
        // Any exception, including one while saving, is logged and swallowed, so the history may
        // stay unchanged with no error reaching the caller.
        try {
            ArrayList<SdkUser> users = CommonUtils.getHistoryUserList(applicationContext);
            if (users == null) {
                // With no stored history, a fresh list is started and the entry becomes its first
                // element.
                users = new ArrayList<>();
            }
            SdkUser user = null;
            for (SdkUser cached : users) {
                // Every entry loses the latest flag here, and only the matched or new entry gets
                // it back below, so exactly one entry ends up marked.
                cached.isLatestLoginUser = false;
                // The first match wins and needs an equal non-null sdkUserId and the same
                // loginType. A diff with a null sdkUserId never matches, so it always adds a new
                // entry. For example, with history [A/type 1, B/type 2], a diff for B/type 2
                // updates B in place and A stays as it was.
                if (user == null && cached.sdkUserId != null && cached.sdkUserId.equals(diff.sdkUserId)
                        && cached.loginType == diff.loginType) {
                    user = cached;
                }
            }
            if (user == null) {
                user = new SdkUser();
                user.sdkUserId = diff.sdkUserId;
                user.loginType = diff.loginType;
                users.add(user);
            }
            // A null field in diff keeps the cached value, so this merge can set a field but never
            // clear one.
            if (diff.accessToken != null) user.accessToken = diff.accessToken;
            if (diff.thirdToken != null) user.thirdToken = diff.thirdToken;
            if (diff.openid != null) user.openid = diff.openid;
            if (diff.extra != null) user.extra = diff.extra;
            if (diff.loginName != null) user.loginName = diff.loginName;
            if (diff.password != null) user.password = diff.password;
            user.lastLoginTime = System.currentTimeMillis();
            // Counts every call, including a repeat login of the same user.
            user.localLoginCount++;
            user.isLatestLoginUser = true;
            // The whole list is written back at once under "loginSwitchAccount", not just the
            // changed entry.
            SharedPrefsHelper.getInstance(applicationContext).put("loginSwitchAccount", users);
        } catch (Exception e) {
            Logger.e(TAG, "updateSdkUserCache:" + e.getMessage());
        }
    }

    /**
     * 注销: ends the session.
     */
    public void logout(Activity activity) {
        // Only the user, the pre-token and the third-party result are cleared. Listeners, the
        // role, the share info, the login activity and the delivery gate are kept.
        loginResult = null;
        preToken = null;
        unRegLoginResult = null;
    }

    /**
     * @deprecated {@link #logout(Activity)}
     */
    @Deprecated
    public void loginOut(Activity activity) {
        logout(activity);
    }

    // ---- 登录结果 ----

    public void setOnLoginListener(OnResultListener onLoginListener) {
        this.onLoginListener = onLoginListener;
        // A new listener reopens the gate, so each listener can receive one login result.
        this.loginNoticed = false;
    }

    public OnResultListener getLoginListener() {
        return onLoginListener;
    }

    /**
     * A new login starts: its listener and activity are kept and its result is not delivered yet.
     */
    public void resetForStartLogin(Activity activity, OnResultListener onResultListener) {
        // The activity is kept so that a successful login reports to analytics with it rather than
        // with the application context.
        this.loginActivity = activity;
        setOnLoginListener(onResultListener);
    }

    /**
     * Carries only "state" and "msg"; a null listener means nothing is sent.
     */
    public void notifyResult(OnResultListener listener, int state, String msg) {
        Intent intent = new Intent();
        intent.putExtra("state", state);
        intent.putExtra("msg", msg);
        if (listener != null) {
            listener.onResult(intent);
        }
    }

    /**
     * Delivers the login to the game's login listener, once per login. State 0 carries the
     * current user's uid (suid), token, userType and pwdStatus and records the user in the login
     * history.
     */
    public void noticeLoginResult(int state, String msg) {
        // Later calls for the same login, such as a close after a success, are logged and dropped.
        if (loginNoticed) {
            Logger.d(TAG, "noticeLoginResult already delivered, state:" + state);
            return;
        }
        // The gate closes before the listener runs, so a call back into this method from inside
        // the listener is ignored.
        loginNoticed = true;
        Intent intent = new Intent();
        intent.putExtra("state", state);
        intent.putExtra("msg", msg);
        UserInfo user = loginResult;
        // A success without a stored user carries only state and msg, and it skips the history and
        // analytics updates.
        if (state == 0 && user != null) {
            intent.putExtra("uid", user.getSuid());
            intent.putExtra("token", user.getAccessToken());
            intent.putExtra("userType", user.getUserType());
            intent.putExtra("pwdStatus", user.getPwdStatus());
            SdkUser sdkUser = new SdkUser();
            sdkUser.sdkUserId = user.getSuid();
            sdkUser.accessToken = user.getAccessToken();
            sdkUser.loginType = user.getUserType();
            sdkUser.loginName = user.getUsername();
            // Third-party token and openid are taken only when the user has a third-party login
            // result.
            if (user.getLoginResult() != null) {
                sdkUser.thirdToken = user.getLoginResult().getAccessToken();
                sdkUser.openid = user.getLoginResult().getOpenId();
            }
            sdkUser.extra = user.getRemark();
            updateSdkUserCache(sdkUser);
            // Uses the application context when no login activity was stored.
            DataAnalyzeUtils.loginUserAccount(loginActivity != null ? loginActivity : applicationContext,
                    "1", ThirdChannel.getLoginType(user.getUserType()), "0", "1", "success");
        }
        // With no listener the result is lost, yet the gate stays closed until a listener is set
        // again.
        if (onLoginListener != null) {
            onLoginListener.onResult(intent);
        }
    }

    /**
     * Delivers the login as it stands: state 0 with the current user, or -1 when nobody logged in.
     */
    public void noticeLoginResult() {
        // Chooses on whether a user object exists, not on isLogin, so a user without a token still
        // reports state 0.
        if (loginResult != null) {
            noticeLoginResult(0, "success");
        } else {
            noticeLoginResult(-1, "cancel");
        }
    }

    // ---- 其他监听 ----

    public void setOnBindListener(OnResultListener onBindListener) {
        this.onBindListener = onBindListener;
    }

    /** One answer per bind: the listener is dropped once answered (HgActivity answers -1 when it closes). */
    public void noticeBindResult(int state, String msg, int userType) {
        Intent intent = new Intent();
        intent.putExtra("state", state);
        intent.putExtra("msg", msg);
        intent.putExtra("userType", userType);
        OnResultListener listener = onBindListener;
        // Cleared before the call, so a listener that sets a new bind listener from inside
        // onResult keeps the new one.
        onBindListener = null;
        if (listener != null) {
            listener.onResult(intent);
        }
    }

    public void setOnPayListener(OnResultListener onPayListener) {
        this.onPayListener = onPayListener;
    }

    /**
     * One answer per pay: the listener is dropped once answered, except after 1, which the final
     * answer follows (HgActivity answers -1 when it closes).
     * @param state -2 error, -1 cancel, 0 paid, 1 paid but not confirmed by the server yet
     * @param value the order number (hgOrderNum) for 0 and 1, the message otherwise
     */
    public void noticePayResult(int state, String value) {
        Intent intent = new Intent();
        intent.putExtra("state", state);
        // Example: noticePayResult(1, "H1") puts "order"=H1 and keeps the listener, while
        // noticePayResult(-2, "fail") puts "msg"=fail and drops it.
        if (state >= 0) {
            intent.putExtra("order", value);
        } else {
            intent.putExtra("msg", value);
        }
        OnResultListener listener = onPayListener;
        // State 1 keeps the listener for the confirmed answer, which noticePaySuccess or a later
        // call delivers.
        if (state != 1) {
            onPayListener = null;
        }
        if (listener != null) {
            listener.onResult(intent);
        }
    }

    /**
     * The server confirmed the order: state 0 with "order" = hgOrderNum, and the purchase goes to
     * the marketing SDK.
     */
    public void noticePaySuccess(String hgOrderNum, double amount, String currency) {
        // Reported before the game hears of it, and reported even when no pay listener is set.
        MarketPurchaseReporter.getInstance().reportPurchaseSuccess(hgOrderNum, amount, currency);
        Intent intent = new Intent();
        intent.putExtra("state", 0);
        intent.putExtra("msg", "success");
        intent.putExtra("order", hgOrderNum);
        OnResultListener listener = onPayListener;
        // Cleared before the call, like the other one-shot answers.
        onPayListener = null;
        if (listener != null) {
            listener.onResult(intent);
        }
    }

    public void setAccountPasswordListener(OnResultListener accountPasswordListener) {
        this.accountPasswordListener = accountPasswordListener;
    }

    /**
     * Passes the Intent through unchanged; it is not cleared, so the listener can be answered
     * repeatedly.
     */
    public void noticeAccountPasswordResult(Intent data) {
        if (accountPasswordListener != null) {
            accountPasswordListener.onResult(data);
        }
    }

    public void setSuidPasswordListener(OnResultListener suidPasswordListener) {
        this.suidPasswordListener = suidPasswordListener;
    }

    public OnResultListener getSuidPasswordListener() {
        return suidPasswordListener;
    }

    public void setOnPreTokenListener(OnResultListener onPreTokenListener) {
        this.onPreTokenListener = onPreTokenListener;
    }

    /**
     * The silent pre-login finished: state 0 with its uid and token.
     */
    public void noticeOnPreTokenListener() {
        // State 0 is sent even without a user, and then no uid or token is included.
        Intent intent = new Intent();
        intent.putExtra("state", 0);
        if (loginResult != null) {
            intent.putExtra("uid", loginResult.getSuid());
            intent.putExtra("token", loginResult.getAccessToken());
        }
        if (onPreTokenListener != null) {
            onPreTokenListener.onResult(intent);
        }
    }

    public void setOnDeleteAccountListener(OnResultListener onDeleteAccountListener) {
        this.onDeleteAccountListener = onDeleteAccountListener;
    }

    /**
     * Always reports success; the listener is kept for later calls.
     */
    public void noticeOnDeleteAccountListener() {
        Intent intent = new Intent();
        intent.putExtra("state", 0);
        intent.putExtra("msg", "success");
        if (onDeleteAccountListener != null) {
            onDeleteAccountListener.onResult(intent);
        }
    }

    public void setLoginDlgShowListener(LoginDlgShowListener loginDlgShowListener) {
        this.loginDlgShowListener = loginDlgShowListener;
    }

    public void noticeLoginDialogShow(boolean show) {
        if (loginDlgShowListener != null) {
            loginDlgShowListener.onShow(show);
        }
    }

    /**
     * Never null: without a listener from the game the page's outcome goes nowhere.
     */
    public IStatusListener getStatusListener() {
        // With no listener set, each call returns a new do-nothing listener that is not stored, so
        // a later setStatusListener still takes effect.
        if (statusListener == null) {
            return new IStatusListener() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onFailed(String msg) {
                }
            };
        }
        return statusListener;
    }

    public void setStatusListener(IStatusListener statusListener) {
        this.statusListener = statusListener;
    }

    // ---- 后台文案 ----

    public String getHelpTell() {
        return helpTell;
    }

    public void setHelpTell(String helpTell) {
        // None of the text getters supply a default, so each returns null until the server value
        // is set.
        this.helpTell = helpTell;
    }

    public String getHelpEmail() {
        return helpEmail;
    }

    public void setHelpEmail(String helpEmail) {
        this.helpEmail = helpEmail;
    }

    public String getFbFansPage() {
        return fbFansPage;
    }

    public void setFbFansPage(String fbFansPage) {
        this.fbFansPage = fbFansPage;
    }

    public String getUserAgrUrl() {
        return userAgrUrl;
    }

    public void setUserAgrUrl(String userAgrUrl) {
        this.userAgrUrl = userAgrUrl;
    }

    public String getPrivacyAgrUrl() {
        return privacyAgrUrl;
    }

    public void setPrivacyAgrUrl(String privacyAgrUrl) {
        this.privacyAgrUrl = privacyAgrUrl;
    }

    public String getRuleAgrUrl() {
        return ruleAgrUrl;
    }

    public void setRuleAgrUrl(String ruleAgrUrl) {
        this.ruleAgrUrl = ruleAgrUrl;
    }

    public String getLogoutUrl() {
        return logoutUrl;
    }

    public void setLogoutUrl(String logoutUrl) {
        // Only stored here; logout does not read it.
        this.logoutUrl = logoutUrl;
    }

    // ---- 后台开关 ----

    public boolean isShowFb() {
        return showFb;
    }

    public void setShowFb(boolean showFb) {
        this.showFb = showFb;
    }

    public boolean isShowGp() {
        return showGp;
    }

    public void setShowGp(boolean showGp) {
        this.showGp = showGp;
    }

    public boolean isShowQk() {
        return showQk;
    }

    public void setShowQk(boolean showQk) {
        this.showQk = showQk;
    }

    public boolean isShowTwitter() {
        return showTwitter;
    }

    public void setShowTwitter(boolean showTwitter) {
        this.showTwitter = showTwitter;
    }

    public boolean isShowLine() {
        return showLine;
    }

    public void setShowLine(boolean showLine) {
        this.showLine = showLine;
    }

    public boolean isShowHmsLogin() {
        return showHmsLogin;
    }

    public void setShowHmsLogin(boolean showHmsLogin) {
        this.showHmsLogin = showHmsLogin;
    }

    public boolean isShowOPPOLogin() {
        return showOPPOLogin;
    }

    public void setShowOPPOLogin(boolean showOPPOLogin) {
        this.showOPPOLogin = showOPPOLogin;
    }

    public boolean isShowUname() {
        return showUname;
    }

    public void setShowUname(boolean showUname) {
        this.showUname = showUname;
    }

    public boolean isShowLoginBind() {
        return showLoginBind;
    }

    public void setShowLoginBind(boolean showLoginBind) {
        this.showLoginBind = showLoginBind;
    }

    public boolean isShowLoginSwitch() {
        return showLoginSwitch;
    }

    public void setShowLoginSwitch(boolean showLoginSwitch) {
        this.showLoginSwitch = showLoginSwitch;
    }

    public boolean isShowAccount() {
        return showAccount;
    }

    public void setShowAccount(boolean showAccount) {
        this.showAccount = showAccount;
    }

    public boolean isShowRegister() {
        return showRegister;
    }

    public void setShowRegister(boolean showRegister) {
        this.showRegister = showRegister;
    }

    public boolean isShowHelpDialog() {
        return showHelpDialog;
    }

    public void setShowHelpDialog(boolean showHelpDialog) {
        this.showHelpDialog = showHelpDialog;
    }

    public boolean isShowProtocol() {
        return showProtocol;
    }

    public void setShowProtocol(boolean showProtocol) {
        this.showProtocol = showProtocol;
    }

    public boolean isLoginQuickly() {
        return loginQuickly;
    }

    public void setLoginQuickly(boolean loginQuickly) {
        // Like the other switches, a plain flag with no side effect when it is set.
        this.loginQuickly = loginQuickly;
    }

    public boolean isShowTouristButton() {
        return showTouristButton;
    }

    public void setShowTouristButton(boolean showTouristButton) {
        // Set by the game, unlike the switches above it, which are set from the server.
        this.showTouristButton = showTouristButton;
    }
}
