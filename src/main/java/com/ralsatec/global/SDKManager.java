/*
 * Static entry points that a game calls for initialization, login, account switching, binding and
 * deletion, payment, sharing, runtime permission prompts and event tracking. Most methods check
 * their arguments, store the caller's listener and context in the Global singleton (and some in
 * static ConstantUtils fields), then hand off to HgActivity with an integer mode, to LoginFlow, to
 * a dialog or to a helper, which later report back through those listeners. init must run first:
 * it copies the game's settings into the one static config, applies server addresses and sets the
 * Start flag, and the login paths refuse with "Not ready yet." until GlobalSwitches reports ready.
 * The share methods work together with onRequestPermissionsResult through fixed request codes, a
 * static retry flag and a stored prompt listener, so the host activity has to forward its
 * permission and activity results here.
 */
package com.ralsatec.global;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.ralsatec.global.analyze.DataAnalyzeUtils;
import com.ralsatec.global.analyze.TrackHelper;
import com.ralsatec.global.bean.BitmapData;
import com.ralsatec.global.bean.SdkLoginInfo;
import com.ralsatec.global.bean.SdkUser;
import com.ralsatec.global.business.BusinessManager;
import com.ralsatec.global.constants.CacheKeys;
import com.ralsatec.global.constants.ServerConfig;
import com.ralsatec.global.domain.ApiResult;
import com.ralsatec.global.domain.RoleInfo;
import com.ralsatec.global.domain.UserInfo;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.global.GlobalSwitches;
import com.ralsatec.global.http.DomainCallback;
import com.ralsatec.global.listener.IDataEventListener;
import com.ralsatec.global.listener.IPermissionsPromptListener;
import com.ralsatec.global.listener.IProtocolListener;
import com.ralsatec.global.listener.IResultListener;
import com.ralsatec.global.listener.ISkuDetailsListener;
import com.ralsatec.global.listener.IStatusListener;
import com.ralsatec.global.listener.LoginDlgShowListener;
import com.ralsatec.global.login.LoginFlow;
import com.ralsatec.global.loginflow.LoginStep;
import com.ralsatec.global.loginflow.StepRegistry;
import com.ralsatec.global.oversea.LogDatabase;
import com.ralsatec.global.reflect.FacebookHelper;
import com.ralsatec.global.reflect.FirebaseBridge;
import com.ralsatec.global.reflect.GoogleUtil;
import com.ralsatec.global.reflect.HmsLoader;
import com.ralsatec.global.reflect.OppoLoader;
import com.ralsatec.global.reflect.TwitterLoader;
import com.ralsatec.global.reflect.VivoLoader;
import com.ralsatec.global.third.ThirdChannel;
import com.ralsatec.global.ui.dialog.AccountCancellatingTipDialog;
import com.ralsatec.global.ui.dialog.LoginQuicklyDialog;
import com.ralsatec.global.ui.dialog.ProtocolNewDialog;
import com.ralsatec.global.ui.dialog.manger.DialogManager;
import com.ralsatec.global.utils.CommonUtils;
import com.ralsatec.global.utils.ConfigUtil;
import com.ralsatec.global.utils.ConstantUtils;
import com.ralsatec.global.utils.DomainSelector;
import com.ralsatec.global.utils.FullBuryUtil;
import com.ralsatec.global.utils.HgPrefs;
import com.ralsatec.global.utils.Logger;
import com.ralsatec.global.utils.Preconditions;
import com.ralsatec.global.utils.ProtocolHelper;
import com.ralsatec.global.utils.ProtocolPrefs;
import com.ralsatec.global.utils.RateLimiter;
import com.ralsatec.global.utils.RequestUtils;
import com.ralsatec.global.utils.ResUtils;
import com.ralsatec.global.utils.StringUtils;
import com.ralsatec.global.widget.fancybuttons.DeviceIdProvider;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提供给开发者的网游 SDK 用户操作 API.
 */
public final class SDKManager {
    private static final String TAG = "hgsdk." + SDKManager.class.getSimpleName();

    /**
     * The one Config instance every entry point validates. init copies the caller's values into it
     * through copyFrom instead of replacing it, so the reference returned by getConfig stays the
     * same before and after init.
     */
    private static final Config config = new Config();
    /**
     * Becomes true once the user has been asked a second time in retryRequestPermission.
     * requestSharePermission, showSettingPrompt and a failure in retryRequestPermission set it
     * back to false, so each new share request gets one retry dialog before the settings prompt.
     */
    private static boolean sharePermissionRetry = false;
    /**
     * Listener from the latest requestSharePermission call. Because it is static, a later share
     * request replaces it, and showSettingPrompt reports to whichever listener is stored when its
     * dialog is dismissed.
     */
    private static IPermissionsPromptListener sharePermissionListener = null;

    /**
     * Request code for the storage permission asked for on the Line share path.
     * onRequestPermissionsResult matches it to resume lineShare with the bitmap saved in Global.
     */
    public static final int LINE_REQUEST_CODE = 887569;
    /**
     * Request code for the storage permission on the Twitter share path, matched in
     * onRequestPermissionsResult to resume twitterShare.
     */
    public static final int TWITTER_REQUEST_CODE = 889143;

    /**
     * Returns whatever ProtocolHelper.showProtocol reports for the given page address.
     */
    public static boolean ShowProtocolDialog(Activity activity, String url) {
        return ProtocolHelper.showProtocol(activity, url);
    }

    /**
     * Checks the three required settings in a fixed order (gameId, productCode, productKey), logs
     * only the first one found empty and returns false. For example, a config with gameId set but
     * an empty productCode logs "not config [productCode] param" and never reaches the productKey
     * check. A null config returns false without logging.
     */
    private static boolean isConfigValid(Config config) {
        if (config == null) return false;
        String msg;
        if (StringUtils.isEmpty(config.getGameId())) {
            msg = "not config [gameId] param";
        } else if (StringUtils.isEmpty(config.getProductCode())) {
            msg = "not config [productCode] param";
        } else if (StringUtils.isEmpty(config.getProductKey())) {
            msg = "not config [productKey] param";
        } else return true;
        Logger.e("mConfig", msg);
        return false;
    }

    /**
     * 注销帐号
     *
     * @param activity web 页面需要有打开的 activity
     */
    public static void accountCancellation(Activity activity) {
        // The click is tracked before any check, so the event is recorded even when the user turns
        // out not to be logged in.
        DataAnalyzeUtils.buriedPoint(activity, "g_click_close_account", "0", "", "");
        // Deletion needs a current login result; without one a short toast asks the user to log in
        // and no page opens.
        if (Global.getInstance().getLoginResult() == null) {
            Toast.makeText(activity, activity.getString(ResUtils.id(activity, R.string.hg_str_login_before)), Toast.LENGTH_SHORT).show();
            return;
        }
        // The web page needs the logout address held in Global; if it is empty a toast explains
        // this and nothing is launched.
        if (TextUtils.isEmpty(Global.getInstance().getLogoutUrl())) {
            Toast.makeText(activity, activity.getString(ResUtils.id(activity, R.string.hg_sdk_logout_url_empty)), Toast.LENGTH_SHORT).show();
            return;
        }
        // CustomWebActivity takes over from here; this method reports no result itself, and the
        // outcome goes to whatever listener was registered through setAccountCancellationListener.
        activity.startActivity(new Intent(activity, CustomWebActivity.class));
    }

    /**
     * 跳转账户密码登录页面
     *
     * @param activity         Activity
     * @param onResultListener OnResultListener 登录回调监听
     */
    public static void accountPasswordLogin(final Activity activity, final OnResultListener onResultListener) {
        // The null check runs outside the try block, so anything it throws reaches the caller
        // instead of being swallowed below.
        Preconditions.checkNotNull(activity, "activity");
        try {
            isConfigValid(config);
            Global global = Global.getInstance();
            global.setApplicationContext(activity.getApplicationContext());
            // The listener is stored before HgActivity is launched in mode 9, so it is already in
            // Global when that screen starts.
            global.setAccountPasswordListener(onResultListener);
            HgActivity.launch(activity, 9);
        } catch (Exception ex) {
        }
    }


    /**
     * 账户注销申请发起后，取消注销，返回登录态
     *
     * @param c                Context
     * @param onResultListener OnResultListener 平台回调监听
     */
    public static void accountUnCancellation(final Context c, final OnResultListener onResultListener) {
        // With no listener there is nowhere to send the outcome, so the request is not sent at
        // all.
        if (onResultListener == null) {
            Logger.d("accountUnCancellation...null onResultListener");
            return;
        }
        if (Global.getInstance().getLoginResult() == null) {
            // Without a login result there is no access token to send, so the listener gets state
            // -2 and a "log in first" message at once.
            Global.getInstance().notifyResult(onResultListener, -2, c.getString(ResUtils.id(c, R.string.hg_str_login_before)));
            return;
        }
        HashMap<String, Object> map = new HashMap<>();
        // The request body carries the current access token and type 1, sent to the logout
        // endpoint.
        map.put("accessToken", Global.getInstance().getLoginResult().getAccessToken());
        map.put("type", 1);
        RequestUtils.request(c, ServerConfig.Endpoint.ACTION_LOGOUT.getUrl(), map, new DomainCallback<ApiResult>() {
            @Override
            public ApiResult createModel() {
                return new ApiResult();
            }

            @Override
            public void onSuccess(ApiResult data, final boolean fromCache) {
                Intent intent = new Intent();
                // A server code of 0 becomes state 0 with "success"; any other code becomes state
                // -2 with the server's message. Both outcomes go to the listener as an Intent
                // carrying "state" and "msg" extras.
                if (data.getCode() == 0) {
                    intent.putExtra("state", 0);
                    intent.putExtra("msg", "success");
                } else {
                    intent.putExtra("state", -2);
                    intent.putExtra("msg", data.getMsg());
                }
                DataAnalyzeUtils.buriedPoint(c, "g_close_account_finish", "2", "1", "success");
                onResultListener.onResult(intent);
            }

            @Override
            public void onError(int code, String msg) {
                // A request failure is reported as state -2 with the error text; no tracking event
                // is sent on this path.
                Intent intent = new Intent();
                intent.putExtra("state", -2);
                intent.putExtra("msg", msg);
                onResultListener.onResult(intent);
            }
        });
    }

    /**
     * 无感登录, 满足快速登录条件时弹出快速登录或协议界面, 否则进入登录界面.
     *
     * @param sLoginContext    android.app.Activity
     * @param sOnLoginListener OnResultListener 登录回调监听
     * @deprecated 推荐使用 {@link #startLogin(Activity, OnResultListener)}
     */
    @Deprecated
    public static void autoLogin(final Activity sLoginContext, final OnResultListener sOnLoginListener) {
        // Entry point that picks between the quick-login dialog, the protocol dialog and the full
        // login screen; every early exit reports -1 to the listener through notifyResult.
        Log.d("hgsdk", "autoLogin");
        Preconditions.checkNotNull(sLoginContext, "activity");
        Context appContext = sLoginContext.getApplicationContext();
        try {
            // Repeated login attempts within the rate limit window are rejected with -1 "Please
            // wait." and a tracking event, before any other state is touched.
            if (RateLimiter.isRateLimited(RateLimiter.RateLimitPolicy.LOGIN)) {
                TrackHelper.trackEvent(appContext, "g_l_", "auto__cancel",
                        "a_r", "Please wait.");
                Global.getInstance().notifyResult(sOnLoginListener, -1, "Please wait.");
                return;
            }

            // If init started (Start flag) but the server configuration step has not finished (no
            // Config flag), initSdk is run again so a later call can succeed; this call still
            // reports -1.
            if (!GlobalSwitches.isReady()) {
                TrackHelper.trackEvent(appContext, "g_l_", "auto__cancel",
                        "a_r", "Not ready yet.");
                Global.getInstance().notifyResult(sOnLoginListener, -1, "Not ready yet.");
                if (GlobalSwitches.isFlagSet(GlobalSwitches.InitFlagType.Start) && !GlobalSwitches.isFlagSet(GlobalSwitches.InitFlagType.Config)) {
                    LoginFlow.initSdk(sLoginContext);
                }
                return;
            }
            // Worked cases: quick login enabled and no stored login type (-1) gives showDialog
            // true; quick login enabled with a stored type such as 2 gives showDialog false and
            // the full login screen; quick login disabled skips the preference read and also gives
            // false.
            boolean showQuickDialog = Global.getInstance().isLoginQuickly();
            int suidLk = showQuickDialog ? ConfigUtil.readConfigFromSharedPreferences(appContext, CacheKeys.suidLk, -1) : -1;
            // 开启快速登录且本地没有上次登录方式时弹出快速登录
            boolean showDialog = showQuickDialog && suidLk == -1;
            // Only meaningful when the dialog will show: the quick dialog may appear directly when
            // protocol display is turned off or the protocol was already accepted, otherwise the
            // protocol dialog comes first.
            boolean privateAccepted = showDialog && (!Global.getInstance().isShowProtocol() || ProtocolPrefs.isProtocolAccepted(appContext));
            // The stored type is reported only when one exists, and the "a_show1" field is filled
            // only when a dialog is going to be shown.
            TrackHelper.trackEvent(appContext, "g_l_", "auto",
                    "a_inited", GlobalSwitches.isFlagSet(GlobalSwitches.InitFlagType.Config),
                    "a_qk", showQuickDialog,
                    "a_su", suidLk == -1 ? null : Integer.valueOf(suidLk),
                    "a_show1", showDialog ? Boolean.valueOf(privateAccepted) : null);

            // Resets Global's login state for this attempt and clears any earlier unregistered
            // login result before any UI appears.
            Global.getInstance().resetForStartLogin(sLoginContext, sOnLoginListener);
            Global.getInstance().setUnRegLoginResult(null);
            if (showDialog) {
                if (privateAccepted) {
                    DialogManager.showDialog(sLoginContext, LoginQuicklyDialog.class);
                } else {
                    // The protocol dialog is opened as an overlay in "noui" mode for the tourist
                    // channel, but only when no registered step handler takes over PAGE_PROTOCOL.
                    DialogManager.DialogParams<String, Object> params = DialogManager.createParams().add("key_overlay", Boolean.TRUE).add("type", "noui").add("K_THIRD", ThirdChannel.TOURIST.getValueInt());
                    if (!StepRegistry.getInstance().handleStep(LoginStep.PAGE_PROTOCOL)) {
                        DialogManager.showDialogWithOptions(sLoginContext, ProtocolNewDialog.class, params, false);
                    }
                }
            } else {
                // These static fields keep the activity and listener for later use; the
                // one-argument switchAccount reads sOnLoginListener from here.
                ConstantUtils.sLoginContext = sLoginContext;
                ConstantUtils.sOnLoginListener = sOnLoginListener;
                HgActivity.launch(sLoginContext, 0);
            }
        } catch (Exception e) {
            // Any exception is tracked and reported to the listener as -1 with the exception's
            // message.
            TrackHelper.trackEventWithException(appContext, "g_l_", "auto_fail", e);
            Global.getInstance().notifyResult(sOnLoginListener, -1, e.getMessage());
        }
    }

    /**
     * Returns true when login must not go on, the reverse of isConfigValid. The rate limit is
     * checked first, so a limited call logs "invalid login time" even if the config is also
     * incomplete.
     */
    private static boolean checkLoginReady() {
        String msg;
        if (RateLimiter.isRateLimited(RateLimiter.RateLimitPolicy.LOGIN)) {
            msg = ("invalid login time");
        } else if (!isConfigValid(config)) {
            msg = ("invalid config");
        } else return false;
        Logger.e(msg);
        return true;
    }

    /**
     * Direct addresses and the CDN base are always applied. A non-empty urlServer list then
     * switches ServerConfig to those hosts and returns true; a null or empty list disables it and
     * refreshes DomainSelector instead, returning false.
     */
    private static boolean applyServerConfig(Config config) {
        ServerConfig.parseEntries(config.getDirectAddress());
        ServerConfig.setBaseUrl(config.getCdnAddress());

        String[] urlRules = config.getUrlServer();
        if (urlRules != null && urlRules.length != 0) {
            ServerConfig.enabled = true;
            ServerConfig.setHosts(urlRules);
            return true;
        } else {
            ServerConfig.enabled = false;
            DomainSelector.getInstance().refresh();
            return false;
        }
    }

    /**
     * 绑定 Facebook
     */
    public static void bindFacebook(final Activity activity, OnResultListener onResultListener) {
        // Each bind helper only supplies a channel code to startBind(Activity, int,
        // OnResultListener), which launches the bind screen in mode 4.
        startBind(activity, ThirdChannel.FB.getValueInt(), onResultListener);
    }

    /**
     * 绑定 Google
     */
    public static void bindGoogle(final Activity activity, OnResultListener onResultListener) {
        startBind(activity, ThirdChannel.GOOGLE.getValueInt(), onResultListener);
    }

    /**
     * 绑定 Line
     */
    public static void bindLine(final Activity activity, OnResultListener onResultListener) {
        startBind(activity, ThirdChannel.LINE.getValueInt(), onResultListener);
    }

    /**
     * 绑定 Twitter
     */
    public static void bindTwitter(final Activity activity, OnResultListener onResultListener) {
        startBind(activity, ThirdChannel.TWITTER.getValueInt(), onResultListener);
    }

    /**
     * Both clears are passed the gameId currently held in Global, so they target that game's
     * stored data and stored login id.
     */
    public static void clearData(final Activity activity) {
        ConfigUtil.clear(activity, Global.getInstance().getGameId());
        ConfigUtil.clearLoginSuid(activity, Global.getInstance().getGameId());
    }

    /**
     * 查询帐号绑定信息
     *
     * @param activity
     */
    public static void getBindState(Activity activity, final OnResultListener listener) {
        // Unlike most entry points, a missing listener is not checked here; it is passed straight
        // to LoginFlow.queryBindState.
        Preconditions.checkNotNull(activity, "activity");
        try {
            isConfigValid(config);
            LoginFlow.queryBindState(activity, listener);
        } catch (Exception ex) {
        }
    }

    /**
     * Returns the live shared instance, so changes the caller makes to it are seen by every later
     * entry point.
     */
    public static Config getConfig() {
        return config;
    }


    /**
     * 获取deviceID
     */
    public static String getDeviceID(final Activity activity) {
        // Delegates to DeviceIdProvider with the given activity.
        return DeviceIdProvider.getDeviceId(activity);
    }

    /**
     * 获取GAID (Google Advertising ID)
     */
    public static void getGAID(final Context context, IResultListener listener) {
        // The advertising id is delivered through the listener rather than returned.
        CommonUtils.getGAID(context, listener);
    }

    /**
     * 获取游戏管理规约链接
     */
    public static String getGameManagementAgreement() {
        return Global.getInstance().getRuleAgrUrl();
    }

    /**
     * 获取隐私协议链接
     */
    public static String getPrivacyAgreement() {
        return Global.getInstance().getPrivacyAgrUrl();
    }

    public static String getProjectId() {
        Logger.d("hgsdk", "...getProjectId");
        return Global.getInstance().getProjectId();
    }

    /**
     * 获取各类协议弹窗上链接信息
     *
     * @param context
     * @param listener
     */
    public static void getProtocolInfo(Context context, final IProtocolListener listener) {
        ProtocolHelper.fetchProtocols(context, listener);
    }

    /**
     * 查询商品详情
     *
     * @param activity
     * @param skuList
     * @param listener
     */
    public static void getSkuDetailsList(final Activity activity, List<String> skuList, ISkuDetailsListener listener) {
        if (listener == null) {
            Logger.e("hgsdk", "getSkuDetailsList listener is null error");
            return;
        }
        // A non-empty list is required; a null or empty list reports failure through onFailed
        // without calling GoogleUtil. A null listener is logged and nothing else happens.
        if (skuList != null && skuList.size() > 0) {
            GoogleUtil.getSkuDetailsList(activity, skuList, listener);
        } else {
            listener.onFailed("Please input goods list params");
        }
    }

    /**
     * 获取用户协议链接
     */
    public static String getUserAgreement() {
        return Global.getInstance().getUserAgrUrl();
    }

    /**
     * 获取SDK版本号
     */
    public static int getVersionCode() {
        // Hard-coded release constants; the description string is "v" plus the version name, a
        // dash and the date string, so the four methods must be changed together.
        return 450;
    }

    public static String getVersionDate() {
        return "20220509_2021";
    }

    public static String getVersionDesc() {
        return "v4.5.0-20220509_2021";
    }

    /**
     * 获取SDK版本名称
     */
    public static String getVersionName() {
        return "4.5.0";
    }

    /**
     * 初始化 SDK 参数
     */
    public static void init(final Activity activity, final Config config) {
        // Business flags are loaded before the activity is checked and before anything else in
        // init runs.
        BusinessManager.getInstance().loadBusinessFlag(activity);
        Preconditions.checkNotNull(activity, "activity");
        Context appContext = activity.getApplicationContext();
        TrackHelper.track(appContext, "g_init_start");
        try {
            isConfigValid(config);
            // Values are copied into the shared instance, and the copy is what the rest of init
            // and Global use.
            Config newConfig = SDKManager.config;
            newConfig.copyFrom(config);
            // Server addresses are applied before Global receives the config and before
            // LoginFlow.initSdk, so they are already set when the rest of init runs.
            applyServerConfig(newConfig);
            Global global = Global.getInstance();
            global.setApplicationContext(appContext);
            global.setConfig(newConfig);
            // The log switch is set from the config before Logger.init, so logging starts with the
            // chosen setting.
            GlobalFlags.logEnabled = newConfig.isLog();
            Logger.init(appContext);
            // Logs the caller's config object, not the shared copy.
            Logger.d(config.toString());
            if (GoogleUtil.isGooglePlayValid(appContext)) {
                Logger.w(TAG, "GooglePlay is valid.");
            }
            FirebaseBridge.initialize(appContext);
            // initSdk runs here; autoLogin and startLogin call it again only when the Start flag
            // is set and the Config flag is not.
            LoginFlow.initSdk(activity);

            Map<String, Object> mapConfig = newConfig.getThirdConfig();
            // Twitter is set up only when both keys are present. Each value is turned into text
            // with toString, so a present but null value throws, the catch below records it, and
            // the remaining steps, including the Start flag, are skipped.
            if (mapConfig.containsKey("TWITTER_KEY") && mapConfig.containsKey("TWITTER_SECRET")) {
                String twitterKey = newConfig.getThirdConfig().get("TWITTER_KEY").toString();
                String twitterSecret = newConfig.getThirdConfig().get("TWITTER_SECRET").toString();
                TwitterLoader.initTwitter(activity, twitterKey, twitterSecret);
            }


            GoogleUtil.startQueryTimer(activity);
            TrackHelper.track(appContext, "g_init_end");
            // The Start flag is set last, only after every earlier step finished without throwing.
            GlobalSwitches.setFlag(GlobalSwitches.InitFlagType.Start);
        } catch (Exception e) {
            // Any failure during init is tracked under the start event name together with the
            // exception.
            TrackHelper.trackError(appContext, "g_init_start", e);
        }
    }

    public static void initAGConnect(Context context) {
        HmsLoader.initHms(context);

    }

    /**
     * An empty app secret only logs and returns, so OppoLoader is never called without one.
     */
    public static void initOppoSdk(Context context, String appSecret) {
        Logger.d("hgsdk", "initOppoSdk");
        if (TextUtils.isEmpty(appSecret)) {
            Logger.d("hgsdk", "oppo app secret is empty");
            return;
        }
        OppoLoader.initOppo(context, appSecret);
    }

    /**
     * An empty app id only logs and returns, so VivoLoader is never called without one.
     */
    public static void initVivoSdk(Context context, String appId) {
        Logger.d("hgsdk", "initVivoSdk");
        if (TextUtils.isEmpty(appId)) {
            Logger.d("hgsdk", "vivo app id is empty");
            return;
        }
        VivoLoader.initVivo(context, appId);
    }

    /**
     * line 登录
     *
     * @param activity
     * @param onResultListener
     */
    public static void lineLogin(final Activity activity, OnResultListener onResultListener) {
        // Delegates to the channel form of startLogin with the Line channel code.
        startLogin(activity, ThirdChannel.LINE.getValueInt(), onResultListener);
    }

    /**
     * line 分享
     *
     * @param activity
     * @param bitmap   分享图片
     */
    public static void lineShare(final Activity activity, Bitmap bitmap, IPermissionsPromptListener listener) {
        // A null activity is logged and the share is dropped, since every later step needs it.
        try {
            Preconditions.checkNotNull(activity, "activity");
        } catch (Exception e) {
            Log.d("sdk", "lineShare exception:" + e.getMessage());
            return;
        }
        try {
            // The permission prompt is used only when a listener is supplied.
            // onRequestPermissionsResult resumes with a null listener, so after a grant the share
            // goes ahead directly without prompting again.
            if (!DeviceIdProvider.hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) && listener != null) {
                requestSharePermission(activity, bitmap, LINE_REQUEST_CODE, listener);
                return;
            }
            Log.d("hgsdk", "lineShare");
            isConfigValid(config);
            // Without the Line app installed, a long toast explains this and no intent is built.
            boolean isInstallClient = CommonUtils.isContainPkgName(activity, "jp.naver.line.android");
            // 没有 line 客户端
            if (!isInstallClient) {
                String msg = activity.getString(ResUtils.id(activity, R.string.hg_str_share_not_install_line_prompt));
                CommonUtils.showToast(activity, msg, Toast.LENGTH_LONG);
                return;
            }
            // line 主版本号低于 8 时使用旧的选择聊天界面
            boolean isOldVersion = false;
            // Picks the target chat screen from Line's major version number. Example: versionName
            // "7.3.1" splits into "7", 7 < 8, so the older SelectChatActivity is used; "10.2.0"
            // gives 10 and the launcher activity. A major part that isn't numeric throws
            // NumberFormatException, which the outer catch turns into the share-failed toast.
            try {
                PackageInfo packageInfo = activity.getPackageManager().getPackageInfo("jp.naver.line.android", 0);
                if (packageInfo != null) {
                    String[] versions = packageInfo.versionName.split("\\.");
                    if (versions.length > 0 && Integer.parseInt(versions[0]) < 8) {
                        isOldVersion = true;
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            ComponentName componentName;
            if (isOldVersion) {
                componentName = new ComponentName("jp.naver.line.android", "jp.naver.line.android.activity.selectchat.SelectChatActivity");
            } else {
                componentName = new ComponentName("jp.naver.line.android", "jp.naver.line.android.activity.selectchat.SelectChatActivityLaunchActivity");
            }
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("image/*");
            ContentResolver contentResolver = activity.getContentResolver();
            // The bitmap is saved to the device's image store under the current time in
            // milliseconds as its title, and the returned content address becomes the shared
            // stream. Any failure here falls into the outer catch.
            String imageUrl = MediaStore.Images.Media.insertImage(contentResolver, bitmap, Long.toString(System.currentTimeMillis()), "description");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(imageUrl));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(componentName);
            // If no activity matches the explicit component, the method returns without a toast.
            if (intent.resolveActivity(activity.getPackageManager()) == null) {
                return;
            }
            Log.d("hgsdk", "lineShare startActivity");
            activity.startActivity(intent);
        } catch (Exception ex) {
            // Any exception in the share path shows the share-failed toast.
            CommonUtils.showToast(activity, activity.getString(ResUtils.id(activity, R.string.hg_str_share_failed)), Toast.LENGTH_LONG);
        }
    }

    /**
     * @deprecated 账号注销 {@link #logout(Activity)}
     */
    @Deprecated
    public static void loginOut(Activity activity) {
        // Tracks "user_login_out" and delegates to Global.loginOut; logout below tracks a
        // different event and calls Global.logout.
        DataAnalyzeUtils.track(activity, "user_login_out");
        Global.getInstance().loginOut(activity);
    }

    /**
     * 登出, 关闭账号
     */
    public static void logout(final Activity activity) {
        // Tracks "user_close_account" and delegates to Global.logout.
        DataAnalyzeUtils.track(activity, "user_close_account");
        Global.getInstance().logout(activity);
    }

    /**
     * twitter 第三方分享/登录等回调函数
     *
     * @param activity
     */
    public static void onActivityResult(final Activity activity, int requestCode, int resultCode, Intent data) {
        try {
            Log.d("hgsdk", "onActivityResult");
            // Only TwitterLoader receives these results; exceptions are dropped, so a missing
            // Twitter integration does not break the host activity's callback.
            TwitterLoader.forwardActivityResult(activity, requestCode, resultCode, data);
        } catch (Exception ex) {
        }
    }

    /**
     * FB 回调函数
     *
     * @param ctx
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public static void onFBActivityResult(Context ctx, int requestCode, int resultCode, Intent data) {
        try {
            // Forwards to FacebookHelper, and the context argument is not used; exceptions are
            // dropped.
            FacebookHelper.onActivityResult(requestCode, resultCode, data);
        } catch (Exception ex) {
        }
    }

    /**
     * 申请权限回调
     *
     * @param activity
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    public static void onRequestPermissionsResult(final Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        try {
            Log.d("hgsdk", "onRequestPermissionsResult");
            // On a grant, the matching share is resumed with the bitmap saved in Global and a null
            // listener so the permission is not asked for again; a null bitmap ends the call
            // quietly. A denial breaks out of the switch to the retry logic, and any other request
            // code returns at once, so unrelated permission results are ignored.
            switch (requestCode) {
                case LINE_REQUEST_CODE:
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        Log.d("hgsdk", "onRequestPermissionsResult...line share grant");
                        Bitmap lineBitmap = Global.getInstance().getShareInfo().getBitmap();
                        if (lineBitmap != null)
                            lineShare(activity, lineBitmap, null);
                        return;
                    } else {
                        Log.d("hgsdk", "onRequestPermissionsResult...line share deny");
                        break;
                    }
                case TWITTER_REQUEST_CODE:
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        Log.d("hgsdk", "onRequestPermissionsResult...twitter share grant");
                        Bitmap twiBitmap = Global.getInstance().getShareInfo().getBitmap();
                        if (twiBitmap != null)
                            twitterShare(activity, twiBitmap, null);
                        return;
                    } else {
                        Log.d("hgsdk", "onRequestPermissionsResult...twitter share deny");
                        break;
                    }
                default:
                    return;
            }
            // Reached only after a denial for one of the two share request codes.
            retryRequestPermission(activity, requestCode);
        } catch (Exception e) {
            Log.d("hgsdk", "onRequestPermissionsResult e:" + e.getMessage());
        }
    }

    /**
     * FB返回链接方式分享
     *
     * @param activity
     * @param contentUrl
     * @param quote
     * @param shareHashTag
     * @param content
     * @param listener
     */
    public static void openFBShareLink(Activity activity, String contentUrl, String quote, String shareHashTag, String content, FBShareListener listener) {
        try {
            // Exceptions from the Facebook link share are dropped, and the listener is not told
            // about them here.
            FacebookHelper.shareLink(activity, contentUrl, quote, shareHashTag, content, listener);
        } catch (Exception e) {
        }
    }

    /**
     * FB分享照片
     *
     * @param activity
     * @param bitmap
     * @param listener
     */
    public static void openFBSharePhoto(Activity activity, Bitmap bitmap, FBShareListener listener) {
        try {
            // Exceptions from the Facebook photo share are dropped here as well.
            FacebookHelper.sharePhoto(activity, bitmap, listener);
        } catch (Exception e) {
        }
    }

    /**
     * FB分享视频
     *
     * @param activity
     * @param uri
     * @param listener
     */
    public static void openFBShareVideo(Activity activity, Uri uri, FBShareListener listener) {
        // Unlike the link and photo variants, no try block wraps this call, so exceptions reach
        // the caller.
        FacebookHelper.shareVideo(activity, uri, listener);
    }

    public static void openTWShare(Activity activity, String shareUrl, Bitmap bitmap) {
        // Delegates to TwitterLoader without the storage permission check used by twitterShare.
        TwitterLoader.shareText(activity, shareUrl, bitmap);
    }

    /**
     * 查询google订单
     *
     * @param activity
     */
    public static void queryTicket(final Activity activity) {
        // Delegates to GoogleUtil with the given activity.
        GoogleUtil.queryTicket(activity);
    }

    /**
     * 按上次记录的登录方式直接登录, 不弹出登录选择界面.
     *
     * @param sLoginContext
     * @param onResultListener
     */
    public static void quickLogin(final Activity sLoginContext, final OnResultListener onResultListener) {
        Log.d("hgsdk", "quickLogin");
        Preconditions.checkNotNull(sLoginContext, "activity");
        try {
            isConfigValid(config);
            ConstantUtils.sLoginContext = sLoginContext;

            // When no login type is stored, the tourist value is the default, so a device with no
            // history goes to tourist login. Stored value 6 replays the saved id and password, 9
            // replays the saved account and password, the channel values call startLogin with that
            // channel, and anything else reports -1 with "Unknown login type: " followed by the
            // value.
            int suid_lgk = ConfigUtil.readConfigFromSharedPreferences(sLoginContext, CacheKeys.suidLk, ThirdChannel.TOURIST.getValueInt());
            Log.d("hgsdk", "quickLogin...lgk:" + suid_lgk);
            // 游客
            if (suid_lgk == ThirdChannel.TOURIST.getValueInt()) {
                Log.d("hgsdk", "quickLogin...if tourist");
                startLogin(sLoginContext, ThirdChannel.TOURIST.getValueInt(), onResultListener);
                // suid
            } else if (suid_lgk == 6) {
                Log.d("hgsdk", "quickLogin...if suid");
                String suid_un = ConfigUtil.readConfigFromSharedPreferences(sLoginContext, CacheKeys.suidUn);
                String suid_pwd = ConfigUtil.readConfigFromSharedPreferences(sLoginContext, CacheKeys.suidPsd);
                startLoginWithSuid(sLoginContext, suid_un, suid_pwd, onResultListener);
                // account
            } else if (suid_lgk == 9) {
                Log.d("hgsdk", "startTouristLogin...if account");
                String accountName = ConfigUtil.readConfigFromSharedPreferences(sLoginContext, CacheKeys.accountName);
                String accountPsd = ConfigUtil.readConfigFromSharedPreferences(sLoginContext, CacheKeys.accountPsd);
                startLoginWithAccount(sLoginContext, accountName, accountPsd, onResultListener);
                // google
            } else if (suid_lgk == ThirdChannel.GOOGLE.getValueInt()) {
                Log.d("hgsdk", "quickLogin...if google");
                startLogin(sLoginContext, ThirdChannel.GOOGLE.getValueInt(), onResultListener);
                // fb
            } else if (suid_lgk == ThirdChannel.FB.getValueInt()) {
                Log.d("hgsdk", "quickLogin...if fb");
                startLogin(sLoginContext, ThirdChannel.FB.getValueInt(), onResultListener);
                // twitter
            } else if (suid_lgk == ThirdChannel.TWITTER.getValueInt()) {
                Log.d("hgsdk", "quickLogin...if twitter");
                startLogin(sLoginContext, ThirdChannel.TWITTER.getValueInt(), onResultListener);
                // line
            } else if (suid_lgk == ThirdChannel.LINE.getValueInt()) {
                Log.d("hgsdk", "quickLogin...if line");
                startLogin(sLoginContext, ThirdChannel.LINE.getValueInt(), onResultListener);
                // hms_login
            } else if (suid_lgk == ThirdChannel.HMS_LOGIN.getValueInt()) {
                Log.d("hgsdk", "quickLogin...if hms_login");
                startLogin(sLoginContext, ThirdChannel.HMS_LOGIN.getValueInt(), onResultListener);
                // oppo_login
            } else if (suid_lgk == ThirdChannel.OPPO_LOGIN.getValueInt()) {
                Log.d("hgsdk", "quickLogin...if oppo_login");
                startLogin(sLoginContext, ThirdChannel.OPPO_LOGIN.getValueInt(), onResultListener);
                // else
            } else {
                Log.d("hgsdk", "quickLogin...else");
                Global.getInstance().notifyResult(onResultListener, -1, "Unknown login type: " + suid_lgk);
            }

            // The no-UI login click is tracked after dispatch on every branch, including the
            // unknown-type branch.
            DataAnalyzeUtils.cpClickLoginNoUI(sLoginContext);
        } catch (Exception e) {
            // Exceptions thrown while dispatching go to the listener as -1 with the exception's
            // message.
            Global.getInstance().notifyResult(onResultListener, -1, e.getMessage());
        }
    }

    /**
     * 跳转账户注册页面
     *
     * @param activity         Activity
     * @param onResultListener OnResultListener 登录回调监听
     */
    public static void registerAccount(final Activity activity, final OnResultListener onResultListener) {
        Preconditions.checkNotNull(activity, "activity");
        try {
            isConfigValid(config);
            Global global = Global.getInstance();
            // The current login result is cleared and the listener stored before LoginFlow starts
            // the unregistered flow.
            global.setLoginResult(null);
            global.setOnLoginListener(onResultListener);
            LoginFlow.loginUnRegistered(activity);
        } catch (Exception e) {
        }
    }

    /**
     * If the "notConfirmForever" preference is set, which retryRequestPermission writes after a
     * permanent denial, no system request is made: the listener gets 0 and a long toast points to
     * the permission. Otherwise a non-cancelable explanation dialog is shown, and the system
     * request is made only when its single button is pressed.
     */
    public static void requestSharePermission(final Activity activity, final Bitmap bitmap, final int requestCode, IPermissionsPromptListener listener) {
        Log.d("hgsdk", "requestSharePermission");
        sharePermissionListener = listener;
        boolean notConfirmForever = HgPrefs.getBoolean(activity, "notConfirmForever", false);
        // 非首次申请
        if (notConfirmForever) {
            if (sharePermissionListener != null) {
                sharePermissionListener.onResult(0);
            }
            String msg = activity.getString(ResUtils.id(activity, R.string.hg_str_share_permission_prompt));
            CommonUtils.showToast(activity, msg, Toast.LENGTH_LONG);
        } else {
            // 首次申请
            new AlertDialog.Builder(activity)
                    .setMessage(activity.getString(ResUtils.id(activity, R.string.hg_str_request_prompt)))
                    .setCancelable(false)
                    .setPositiveButton(activity.getString(ResUtils.id(activity, R.string.hg_str_request_confirm)), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The bitmap is saved in Global before the request, because
                            // onRequestPermissionsResult reads it from there to resume the share.
                            BitmapData shareInfo = new BitmapData();
                            shareInfo.setBitmap(bitmap);
                            Global.getInstance().setShareInfo(shareInfo);
                            // Each new request starts with the retry flag cleared, so the user
                            // gets one retry dialog per share attempt.
                            sharePermissionRetry = false;
                            ActivityCompat.requestPermissions(activity,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    requestCode);
                        }
                    }).show();
        }
    }

    public static void retryRequestPermission(final Activity activity, final int requestCode) {
        try {
            Log.d("hgsdk", "retryRequestPermission");
            // A true result means the permission was denied without "don't ask again". Example:
            // first denial with the flag false shows a second dialog and sets the flag; a second
            // denial with the flag true shows the settings prompt, which clears it.
            boolean rationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (rationale) {// 用户拒绝权限但未勾选"不再提醒"
                Log.d("hgsdk", "retryRequestPermission...if");
                if (sharePermissionRetry) {
                    // 已经重试过, 提示去设置中开启权限
                    showSettingPrompt(activity);
                } else {
                    new AlertDialog.Builder(activity)
                            .setMessage(activity.getString(ResUtils.id(activity, R.string.hg_str_retry_request_prompt)))
                            .setCancelable(false)
                            .setPositiveButton(activity.getString(ResUtils.id(activity, R.string.hg_str_retry_request_confirm)), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    sharePermissionRetry = true;
                                    ActivityCompat.requestPermissions(activity,
                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            requestCode);
                                }
                            }).show();
                }
            } else {// 用户拒绝权限且勾选"不再提醒"
                Log.d("hgsdk", "retryRequestPermission...else");
                // A false result after a denial is treated as permanent; the saved preference
                // sends later share attempts straight to the toast path in requestSharePermission.
                HgPrefs.putBoolean(activity, "notConfirmForever", true);
                showSettingPrompt(activity);
            }
        } catch (Exception e) {
            // Any failure clears the retry flag so the next attempt starts over.
            sharePermissionRetry = false;
        }
    }

    /**
     * 设置账号注销回调
     *
     * @param onResultListener
     */
    public static void setAccountCancellationListener(OnResultListener onResultListener) {
        // Stores the listener in Global for the account deletion flow.
        Global.getInstance().setOnDeleteAccountListener(onResultListener);
    }

    /**
     * 账号绑定新密码
     *
     * @param activity
     * @param password
     * @param listener
     */
    public static void setAccountPassword(final Activity activity, String password, final OnResultListener listener) {
        // The activity check runs outside the try block; everything after it is handed to
        // LoginFlow.setPassword, and exceptions are dropped.
        Preconditions.checkNotNull(activity, "activity");
        try {
            isConfigValid(config);
            LoginFlow.setPassword(activity, password, listener);
        } catch (Exception ex) {
        }
    }

    /**
     * 设置数据埋点的回调监听
     *
     * @param listener
     */
    public static void setDataEventListener(IDataEventListener listener) {
        // A null listener is ignored, so any listener set earlier stays in place.
        if (listener != null)
            DataAnalyzeUtils.setDataEventListener(listener);
    }

    public static void setLoginDlgShowListener(LoginDlgShowListener listener) {
        // Stores the listener in Global.
        Global.getInstance().setLoginDlgShowListener(listener);
    }

    public static void setLogoWithName(String gameTag) {
        // Delegates to CommonUtils with the given tag.
        CommonUtils.setLogoWithName(gameTag);
    }

    /**
     * 设置新密码
     *
     * @param activity
     * @deprecated {@link #setAccountPassword(Activity, String, OnResultListener)}
     */
    @Deprecated
    public static void setPasswordWithUI(final Activity activity) {
        // Requires a login result; otherwise a long toast asks the user to log in and mode 8 is
        // not launched.
        Preconditions.checkNotNull(activity, "activity");
        try {
            if (Global.getInstance().getLoginResult() == null) {
                Toast.makeText(activity, activity.getString(ResUtils.id(activity, R.string.hg_str_login_before)), Toast.LENGTH_LONG).show();
                return;
            }

            HgActivity.launch(activity, 8);
        } catch (Exception e) {
        }
    }

    public static void setPreTokenListener(OnResultListener listener) {
        // Stores the listener in Global.
        Global.getInstance().setOnPreTokenListener(listener);
    }

    /**
     * 设置角色信息
     *
     * @param activity
     * @param roleInfo
     */
    public static void setRoleInfo(Activity activity, RoleInfo roleInfo) {
        // The role is stored in Global first and then sent to tracking as a created role.
        Global.getInstance().setRoleInfoResult(roleInfo);
        DataAnalyzeUtils.createRole(activity, roleInfo);
    }

    public static void setShowTouristButton(boolean show) {
        // Stores the flag in Global.
        Global.getInstance().setShowTouristButton(show);
    }

    /**
     * 为 SUID 设置新密码
     *
     * @param activity
     * @param statusListener
     */
    public static void setSuidPassword(final Activity activity, final IStatusListener statusListener) {
        // Same login check and mode 8 screen as setPasswordWithUI, but the status listener is
        // stored first so that screen can report through it.
        Preconditions.checkNotNull(activity, "activity");
        try {
            if (Global.getInstance().getLoginResult() == null) {
                Toast.makeText(activity, activity.getString(ResUtils.id(activity, R.string.hg_str_login_before)), Toast.LENGTH_LONG).show();
                return;
            }
            Global.getInstance().setStatusListener(statusListener);

            HgActivity.launch(activity, 8);
        } catch (Exception e) {
        }
    }

    public static void showRegister(Activity activity, OnResultListener listener) {
        // Delegates to BusinessManager rather than to registerAccount in this class.
        BusinessManager.getInstance().registerAccount(activity, listener);
    }

    /**
     * Clears the retry flag and shows a non-cancelable notice whose button just closes it. The
     * stored listener gets 0 when the dialog is dismissed, which also happens after that button is
     * pressed.
     */
    public static void showSettingPrompt(final Activity activity) {
        sharePermissionRetry = false;
        new AlertDialog.Builder(activity)
                .setMessage(activity.getString(ResUtils.id(activity, R.string.hg_str_share_permission_prompt)))
                .setCancelable(false)
                .setPositiveButton(activity.getString(ResUtils.id(activity, R.string.hg_str_confirm)), null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (sharePermissionListener != null) {
                            sharePermissionListener.onResult(0);
                        }
                    }
                })
                .show();
    }

    /**
     * 开通数据统计功能
     *
     * @param context
     * @param aesKey
     */
    public static void startAnalyze(Context context, String aesKey) {
        // Delegates to DataAnalyzeUtils with the given key.
        DataAnalyzeUtils.startDataAnalyze(context, aesKey);
    }

    /**
     * 绑定账号
     *
     * @param activity Activity
     */
    public static void startBind(final Activity activity) {
        // Opens the bind screen in mode 1 without storing a listener.
        Preconditions.checkNotNull(activity, "activity");
        try {
            HgActivity.launch(activity, 1);
        } catch (Exception e) {

        }
    }

    /**
     * 启动账号绑定
     *
     * @param activity
     * @param thirdType
     * @param onResultListener
     */
    public static void startBind(final Activity activity, final int thirdType, final OnResultListener onResultListener) {
        Preconditions.checkNotNull(activity, "activity");
        try {
            // The bind listener is stored before HgActivity starts in mode 4 with the chosen
            // channel.
            Global.getInstance().setOnBindListener(onResultListener);
            HgActivity.launchWithThird(activity, 4, thirdType);
        } catch (Exception e) {
        }
    }


    /**
     * 按上次登录方式登录
     *
     * @param sLoginContext    android.app.Activity
     * @param sOnLoginListener OnResultListener 登录回调监听
     * @deprecated 推荐使用 {@link #startLogin(Activity, OnResultListener)}
     */
    @Deprecated
    public static void startJpVLogin(final Activity sLoginContext, final OnResultListener sOnLoginListener) {
        Log.d("hgsdk", "startJpVLogin");
        Preconditions.checkNotNull(sLoginContext, "activity");
        // Simply delegates to quickLogin.
        quickLogin(sLoginContext, sOnLoginListener);
    }

    /**
     * 弹出渠道登录界面
     *
     * @param activity         android.app.Activity
     * @param thirdType        第三方渠道 ThirdType
     * @param onResultListener OnResultListener 登录回调监听
     */
    public static void startLogin(final Activity activity, final int thirdType, final OnResultListener onResultListener) {
        Preconditions.checkNotNull(activity, "activity");
        try {
            // A rate-limited call returns without notifying the listener.
            if (RateLimiter.isRateLimited(RateLimiter.RateLimitPolicy.LOGIN)) {
                return;
            }
            isConfigValid(config);
            Global global = Global.getInstance();
            // Resets Global's login state and clears the unregistered result before tracking the
            // click and opening mode 3 for the chosen channel.
            global.resetForStartLogin(activity, onResultListener);
            global.setUnRegLoginResult(null);
            ConstantUtils.sLoginContext = activity;
            DataAnalyzeUtils.cpClickLogin(activity);
            HgActivity.launchWithThird(activity, 3, thirdType);
        } catch (Exception e) {
        }
    }


    /**
     * 启动登录 (登录流程主入口)
     *
     * @param sLoginContext    android.app.Activity
     * @param sOnLoginListener OnResultListener 登录回调监听
     */
    public static void startLogin(final Activity sLoginContext, final OnResultListener sOnLoginListener) {
        Logger.d("startLogin");
        Preconditions.checkNotNull(sLoginContext, "activity");
        try {
            // When the rate limit or config check fails, the method returns before the listener is
            // stored, so the caller gets no callback.
            if (checkLoginReady()) return;
            // The listener is stored and START_LOGIN announced before PAGE_PROTOCOL is offered to
            // a registered handler, which can take over the whole flow.
            Global.getInstance().setOnLoginListener(sOnLoginListener);
            StepRegistry.getInstance().notifyStep(LoginStep.START_LOGIN);
            // 自定义协议界面显示
            if (StepRegistry.getInstance().handleStep(LoginStep.PAGE_PROTOCOL)) return;

            // 初始化未完成
            if (!GlobalSwitches.isReady()) {
                Logger.d("Not ready yet.");
                TrackHelper.trackEvent(sLoginContext, "g_l_", "auto__cancel",
                        "a_r", "Not ready yet.");
                Global.getInstance().notifyResult(sOnLoginListener, -1, "Not ready yet.");
                if (GlobalSwitches.isFlagSet(GlobalSwitches.InitFlagType.Start) && !GlobalSwitches.isFlagSet(GlobalSwitches.InitFlagType.Config)) {
                    LoginFlow.initSdk(sLoginContext);
                }
                return;
            }

            UserInfo loginResult;
            // 如果使用了 pre_token
            if (StepRegistry.getInstance().handleStep(LoginStep.PRE_TOKEN))
                return;

            loginResult = Global.getInstance().getLoginResult();
            // With a pre token and a cached login result, no login UI is shown. An account pending
            // deletion gets the cancellation tip dialog, set to continue to "login_success";
            // otherwise the cached result is returned directly.
            if (Global.getInstance().hasPreToken() && loginResult != null) {
                if (loginResult.isLogoutStatus()) {
                    DialogManager.showDialogWithParams(sLoginContext, AccountCancellatingTipDialog.class,
                            DialogManager.createParams().add("global_next_dialogName", "login_success").add("global_login_result", loginResult));
                    return;
                }
                // The result Intent carries state 0, uid, token and userType, matching what the
                // listener receives from a normal login.
                Intent intent = new Intent();
                intent.putExtra("state", 0);
                intent.putExtra("uid", loginResult.getSuid());
                intent.putExtra("token", loginResult.getAccessToken());
                intent.putExtra("userType", loginResult.getUserType());
                SdkUser sdkUser = new SdkUser();
                sdkUser.sdkUserId = loginResult.getSuid();
                sdkUser.accessToken = loginResult.getAccessToken();
                sdkUser.loginType = loginResult.getUserType();
                sdkUser.loginName = loginResult.getUsername();
                // The third-party token and open id are filled only when the cached result holds a
                // nested third-party login result.
                if (loginResult.getLoginResult() != null) {
                    sdkUser.thirdToken = loginResult.getLoginResult().getAccessToken();
                    sdkUser.openid = loginResult.getLoginResult().getOpenId();
                }
                sdkUser.extra = loginResult.getRemark();
                // The user cache is refreshed and the login tracked as a success before the
                // listener is called.
                Global.getInstance().updateSdkUserCache(sdkUser);

                DataAnalyzeUtils.loginUserAccount(sLoginContext, "1", ThirdChannel.getLoginType(loginResult.getUserType()), "0", "1", "success");
                sOnLoginListener.onResult(intent);
                return;
            }

            // Normal path: track the click, reset the login state, keep the activity and listener
            // in the static fields, and open the login screen in mode 0.
            DataAnalyzeUtils.cpClickLogin(sLoginContext);
            Global.getInstance().resetForStartLogin(sLoginContext, sOnLoginListener);
            ConstantUtils.sLoginContext = sLoginContext;
            ConstantUtils.sOnLoginListener = sOnLoginListener;
            HgActivity.launch(sLoginContext, 0);
        } catch (Exception e) {
            // Exceptions are tracked, reported to the listener as -1 and logged.
            TrackHelper.trackEventWithException(sLoginContext, "g_l_", "auto_fail", e);
            Global.getInstance().notifyResult(sOnLoginListener, -1, e.getMessage());
            Logger.e("startLogin Error:" + e.getMessage());
        }
    }

    /**
     * 通过账号密码登录
     *
     * @param activity
     * @param name
     * @param passwd
     * @param onResultListener
     */
    public static void startLoginWithAccount(final Activity activity, String name, String passwd, final OnResultListener onResultListener) {
        Logger.d("hgsdk", "startLoginWithAccount");
        Preconditions.checkNotNull(activity, "activity");
        try {
            // A rate-limited call returns silently. After that, an empty name is checked before an
            // empty password, so only the first problem is shown as a toast.
            if (RateLimiter.isRateLimited(RateLimiter.RateLimitPolicy.LOGIN)) {
                Logger.d("hgsdk", "startLoginWithAccount...return 1");
                return;
            }
            if (TextUtils.isEmpty(name)) {
                String msg = activity.getString(ResUtils.id(activity, R.string.hg_str_input_account_hint));
                Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
                return;
            }
            if (TextUtils.isEmpty(passwd)) {
                String msg = activity.getString(ResUtils.id(activity, R.string.hg_str_input_password_hint));
                Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
                return;
            }
            isConfigValid(config);
            ConstantUtils.sLoginContext = activity;
            // LoginFlow reports the login result to the listener; the click is tracked only after
            // the call has been handed off.
            LoginFlow.loginWithAccount(activity, name, passwd, onResultListener);
            DataAnalyzeUtils.cpClickLogin(activity);
        } catch (Exception ex) {
        }
    }

    public static void startLoginWithSuid(final Activity activity, String suid, String passwd, final OnResultListener onResultListener) {
        Preconditions.checkNotNull(activity, "activity");
        try {
            // Same checks as startLoginWithAccount, but with the id-login hint strings, and the
            // values go to LoginFlow.loginWithUserName.
            if (RateLimiter.isRateLimited(RateLimiter.RateLimitPolicy.LOGIN)) {
                return;
            }
            if (TextUtils.isEmpty(suid)) {
                String msg = activity.getString(ResUtils.id(activity, R.string.hg_str_suid_login_id_hint));
                Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
                return;
            }
            if (TextUtils.isEmpty(passwd)) {
                String msg = activity.getString(ResUtils.id(activity, R.string.hg_str_suid_login_psd_hint));
                Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
                return;
            }
            isConfigValid(config);
            ConstantUtils.sLoginContext = activity;
            LoginFlow.loginWithUserName(activity, suid, passwd, onResultListener);
            DataAnalyzeUtils.cpClickLogin(activity);
        } catch (Exception ex) {
        }
    }

    /**
     * 发起支付
     *
     * @param activity
     * @param orderInfo
     */
    public static void startPay(Activity activity, OrderInfo orderInfo, OnResultListener onResultListener) {
        Preconditions.checkNotNull(activity, "activity");
        try {
            // Payment uses its own rate limit policy, separate from the login one.
            if (RateLimiter.isRateLimited(RateLimiter.RateLimitPolicy.PAY)) {
                return;
            }
            // The pay call is tracked before the login check, so every attempt that passes the
            // rate limit is counted.
            DataAnalyzeUtils.callPayMethod(activity, null, orderInfo);
            isConfigValid(config);
            Global global = Global.getInstance();
            // When not logged in, the listener, if any, gets state -2 "need login" and the failed
            // result is tracked. Without a listener the call ends silently with no result tracked.
            if (!global.isLogin()) {
                if (onResultListener != null) {
                    Intent intent = new Intent();
                    intent.putExtra("state", -2);
                    intent.putExtra("msg", "need login");
                    onResultListener.onResult(intent);
                    DataAnalyzeUtils.cpPayResult(activity, null, orderInfo, null, "0", "need login");
                }
                return;
            }
            DataAnalyzeUtils.clientGetOrderInfo(activity, null, orderInfo, "1", "success");
            global.setOnPayListener(onResultListener);
            global.setApplicationContext(activity.getApplicationContext());
            // The pay listener and application context are stored before HgActivity opens mode 2
            // with the order.
            HgActivity.launchWithData(activity, 2, orderInfo);
        } catch (Exception ex) {
        }
    }

    @Deprecated
    public static void startTouristLogin(Activity activity, OnResultListener onResultListener) {
        Log.d("hgsdk", "startTouristLogin");
        // Delegates to quickLogin, so the stored login type decides the channel.
        Preconditions.checkNotNull(activity, "activity");
        // login -> from user pref
        quickLogin(activity, onResultListener);
    }

    public static void startXsollaPay(Activity activity, Bundle bundle, boolean autoClose) {
        Global global = Global.getInstance();
        // This path has no rate limit or config check, only the login and null-bundle checks, each
        // shown as a short toast (duration 0).
        if (!global.isLogin()) {
            CommonUtils.showToast(activity, "need login", 0);
            return;
        }
        if (bundle == null) {
            CommonUtils.showToast(activity, "xsolla bundle is null", 0);
            return;
        }
        OrderInfo orderInfo = new OrderInfo();
        // Missing bundle keys leave the matching order fields null; only cpUid defaults to an
        // empty string.
        orderInfo.setGoodsId(bundle.getString("goodsId"));
        orderInfo.setCustomMsg(bundle.getString("customMsg"));
        orderInfo.setCpOrder(bundle.getString("cpOrder"));
        orderInfo.setRoleId(bundle.getString("roleId"));
        orderInfo.setRoleName(bundle.getString("roleName"));
        orderInfo.setServerId(bundle.getString("serverId"));
        orderInfo.setServerName(bundle.getString("serverName"));
        String cpUid = bundle.getString("cpUid", "");

        global.setApplicationContext(activity.getApplicationContext());
        // Opens HgActivity in mode 12 with the order, cpUid and the autoClose choice.
        HgActivity.launchWithDataAndCpUid(activity, 12, orderInfo, cpUid, autoClose);
    }

    /**
     * suid 登录
     *
     * @param activity
     * @param onResultListener
     */
    public static void suidLogin(final Activity activity, final OnResultListener onResultListener) {
        Preconditions.checkNotNull(activity, "activity");
        try {
            isConfigValid(config);
            Global global = Global.getInstance();
            global.setApplicationContext(activity.getApplicationContext());
            // The listener is stored as the id-password listener before mode 7 opens; the click is
            // tracked after launch.
            global.setSuidPasswordListener(onResultListener);
            HgActivity.launch(activity, 7);
            DataAnalyzeUtils.cpClickLogin(activity);
        } catch (Exception e) {
        }
    }

    /**
     * 弹出窗口切换帐号
     *
     * @param activity Activity
     * @deprecated {@link #switchAccount(Activity, OnResultListener)}
     */
    @Deprecated
    public static void switchAccount(final Activity activity) {
        Preconditions.checkNotNull(activity, "activity");
        try {
            // Depends on a listener kept in ConstantUtils by an earlier autoLogin or startLogin.
            // Without one it only logs and returns.
            if (ConstantUtils.sOnLoginListener == null) {
                Logger.e("LoginListener is null, return");
                return;
            }
            isConfigValid(config);
            Global global = Global.getInstance();
            // The current login result is cleared and the earlier listener reused before the
            // switch screen opens in mode 6.
            global.setLoginResult(null);
            global.setApplicationContext(activity.getApplicationContext());
            global.setOnLoginListener(ConstantUtils.sOnLoginListener);
            HgActivity.launch(activity, 6);
            DataAnalyzeUtils.switchAccount(activity);
        } catch (Exception e) {
        }
    }


    /**
     * 切换到渠道登录
     *
     * @param activity         Activity
     * @param thirdType        e.g. ThirdType.LINE
     * @param onResultListener OnResultListener
     */
    public static void switchAccount(final Activity activity, final int thirdType, final OnResultListener onResultListener) {
        Preconditions.checkNotNull(activity, "activity");
        try {
            isConfigValid(config);
            Global global = Global.getInstance();
            // Both the login result and the unregistered result are cleared before mode 5 opens
            // for the chosen channel.
            global.setLoginResult(null);
            global.setUnRegLoginResult(null);
            global.setApplicationContext(activity.getApplicationContext());
            global.setOnLoginListener(onResultListener);
            DataAnalyzeUtils.track(activity, "switch_account");
            HgActivity.launchWithThird(activity, 5, thirdType);
        } catch (Exception e) {
        }
    }

    /**
     * 切换帐号, 需要时先弹出协议界面
     *
     * @param sLoginContext    android.app.Activity
     * @param sOnLoginListener OnResultListener 登录回调监听
     */
    public static void switchAccount(final Activity sLoginContext, final OnResultListener sOnLoginListener) {
        // The pre token is cleared first, before the activity check, so even a call that fails
        // that check drops it.
        Global.getInstance().setPreToken("");
        Preconditions.checkNotNull(sLoginContext, "activity");
        try {
            isConfigValid(config);
            Global global = Global.getInstance();
            global.setApplicationContext(sLoginContext.getApplicationContext());
            global.setOnLoginListener(sOnLoginListener);
            ConstantUtils.sLoginContext = sLoginContext;
            // Marks the flow as automatic for code that reads ConstantUtils.
            ConstantUtils.sIsAutoLogin = true;

            // When the protocol must be shown and hasn't been accepted, the "login_history"
            // protocol dialog (channel 0) opens unless a registered step handler takes over;
            // either way the history screen in mode 10 is not opened by this call.
            if (global.isShowProtocol() && !ProtocolPrefs.isProtocolAccepted(sLoginContext)) {
                if (!StepRegistry.getInstance().handleStep(LoginStep.PAGE_PROTOCOL)) {
                    DialogManager.DialogParams<String, Object> params = DialogManager.createParams().add("type", "login_history");
                    DialogManager.showDialogWithOptions(sLoginContext, ProtocolNewDialog.class, params.add("K_THIRD", 0), false);
                }
                return;
            }
            HgActivity.launch(sLoginContext, 10);
        } catch (Exception e) {
        }
    }

    /**
     * 切换 SUID 帐号 (带界面)
     *
     * @param activity         Activity
     * @param onResultListener OnResultListener 登录回调监听
     */
    @Deprecated
    public static void switchAccountWithUI(final Activity activity, final OnResultListener onResultListener) {
        Preconditions.checkNotNull(activity, "activity");
        try {
            // Same as suidLogin except that no login click is tracked.
            isConfigValid(config);
            Global global = Global.getInstance();
            global.setApplicationContext(activity.getApplicationContext());
            global.setSuidPasswordListener(onResultListener);
            HgActivity.launch(activity, 7);
        } catch (Exception ex) {
        }
    }

    public static void track(Context context, String action) {
        // Delegates to DataAnalyzeUtils with no extra parameters.
        DataAnalyzeUtils.track(context, action);
    }

    public static void track(Context context, String action, String extParams) {
        try {
            // extParams must be JSON object text; text that doesn't parse throws JSONException,
            // which is only printed, so the event is not sent.
            JSONObject params = new JSONObject(extParams);
            DataAnalyzeUtils.track(context, action, params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void twitterLogin(Activity activity, OnResultListener onResultListener) {
        // Delegates to the channel form of startLogin with the Twitter channel code.
        startLogin(activity, ThirdChannel.TWITTER.getValueInt(), onResultListener);
    }

    public static void twitterShare(final Activity activity, Bitmap bitmap, IPermissionsPromptListener listener) {
        try {
            Log.d("hgsdk", "twitterShare");
            // The activity check is inside the try, so a null activity is dropped silently here,
            // unlike lineShare, which logs it.
            Preconditions.checkNotNull(activity, "activity");
            // Same gate as lineShare: without storage permission and with a listener, the prompt
            // flow runs and the share resumes from onRequestPermissionsResult with a null
            // listener.
            if (!DeviceIdProvider.hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) && listener != null) {
                requestSharePermission(activity, bitmap, TWITTER_REQUEST_CODE, listener);
                return;
            }
            Log.d("hgsdk", "twitterShare...do share");
            TwitterLoader.shareToTwitter(activity, bitmap, listener);
        } catch (Exception e) {
        }
    }

    public static void uploadIssues(Activity activity) {
        try {
            // All stored log rows are packed into one object with action "log", name "global_log"
            // and a data array of timestamp, tag, message and level per row, then sent through
            // FullBuryUtil. With no rows, an empty data array is still sent.
            List<SdkLoginInfo> sdkLoginInfos = LogDatabase.getInstance(activity).queryLogs();
            JSONObject root = new JSONObject();
            root.put("action", "log");
            root.put("name", "global_log");
            JSONArray data = new JSONArray();
            for (SdkLoginInfo sdkLoginInfo : sdkLoginInfos) {
                JSONObject item = new JSONObject();
                item.put("timestamp", sdkLoginInfo.getTimestamp());
                item.put("tag", sdkLoginInfo.getTag());
                item.put("message", sdkLoginInfo.getMessage());
                item.put("level", sdkLoginInfo.getLevel());
                data.put(item);
            }
            root.put("data", data);
            FullBuryUtil.buryPoints(activity, root);
        } catch (Exception ex) {
        }
    }
}
