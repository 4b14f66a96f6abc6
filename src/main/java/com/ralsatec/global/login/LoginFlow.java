/*
 * Drives login, account binding and SDK initialisation as static methods. Each method sends a form
 * map through RequestUtils and reports back through Global notifications or an OnResultListener
 * Intent with state and msg extras. A channel login goes from loginThirdByType or loginThirdCached
 * to ThirdController, then checkThirdRegistration hands the reply to CheckRegCallback; tourist
 * logins skip that check. initSdk can pre-fetch a token for the latest history user, then
 * configures the SDK from a cached init file, a bundled default or a network request, in that
 * order. Shared state lives in Global, StepRegistry flags and shared preferences, and the
 * PRE_TOKEN and START_LOGIN steps let a pre-fetch resume a login started meanwhile.
 */
package com.ralsatec.global.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import android.util.Log;

import com.ralsatec.global.OnResultListener;
import com.ralsatec.global.R;
import com.ralsatec.global.SDKManager;
import com.ralsatec.global.analyze.DataAnalyzeUtils;
import com.ralsatec.global.analyze.TrackHelper;
import com.ralsatec.global.bean.SdkUser;
import com.ralsatec.global.constants.CacheKeys;
import com.ralsatec.global.constants.ServerConfig;
import com.ralsatec.global.domain.AccountBindInfo;
import com.ralsatec.global.domain.ApiResult;
import com.ralsatec.global.domain.ControlConfig;
import com.ralsatec.global.domain.UserInfo;
import com.ralsatec.global.feedback.OrderFeedbackManager;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.global.GlobalConfigHolder;
import com.ralsatec.global.global.GlobalSwitches;
import com.ralsatec.global.http.AbstractDomainCallback;
import com.ralsatec.global.http.DomainCallback;
import com.ralsatec.global.http.InitManager;
import com.ralsatec.global.http.StreamUtils;
import com.ralsatec.global.loginflow.LoginStep;
import com.ralsatec.global.loginflow.StepRegistry;
import com.ralsatec.global.third.ThirdChannel;
import com.ralsatec.global.third.ThirdController;
import com.ralsatec.global.third.domain.LoginResult;
import com.ralsatec.global.third.interfaces.OnLoginListener;
import com.ralsatec.global.ui.dialog.ProtocolNewDialog;
import com.ralsatec.global.ui.dialog.manger.DialogManager;
import com.ralsatec.global.utils.CommonUtils;
import com.ralsatec.global.utils.ConfigUtil;
import com.ralsatec.global.utils.Logger;
import com.ralsatec.global.utils.Preconditions;
import com.ralsatec.global.utils.ProtocolPrefs;
import com.ralsatec.global.utils.RateLimiter;
import com.ralsatec.global.utils.RequestUtils;
import com.ralsatec.global.utils.ResUtils;
import com.ralsatec.global.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginFlow {

    private static final String TAG = "hgsdk." + LoginFlow.class.getName();

    /**
     * 未注册接口使用请求方式
     * @param activity 上下文
     */
    public static void loginUnRegistered(final Activity activity) {
        // This is the result CheckRegCallback parked when the registration check returned status
        // 0. Without one, listeners get -2 and no request is sent.
        final LoginResult loginResult = Global.getInstance().getUnRegLoginResult();

        if(loginResult == null) {
            Global.getInstance().noticeLoginResult(-2, null);
            return;
        }

        // The extras are copied into JSON one entry at a time. An entry that JSONObject.put
        // rejects is skipped after its stack trace is printed, and the remaining entries are still
        // sent.
        final JSONObject extraObj = new JSONObject();
        for (Map.Entry<String, Object> entry : loginResult.getExtra().entrySet()) {
            try {
                extraObj.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // These are the same three preference keys CheckRegCallback writes for a registered user,
        // so tryCachedThirdLogin can reuse this channel token next time.
        String prefix = "hg.account.type." + loginResult.getChannel().getValueInt();
        // 保存渠道信息到本地缓存
        ConfigUtil.writeConfig2SharedPreferences(activity, prefix, loginResult.getAccessToken());
        ConfigUtil.writeConfig2SharedPreferences(activity,
                prefix + "openid", loginResult.getOpenId());
        ConfigUtil.writeConfig2SharedPreferences(activity,
                prefix + "extra", extraObj.toString());

        // 调用登录接口
        final Map<String, Object> params = new HashMap<String, Object>();
        params.put("userType", loginResult.getChannel().getValueInt());
        params.put("cToken", loginResult.getAccessToken());
        params.put("cUid", loginResult.getOpenId());
        params.put("extra", extraObj.toString());

        final UserInfo userInfo = new UserInfo();
        userInfo.setUserType(loginResult.getChannel().getValueInt());

        // Both outcomes clear the parked unregistered result. A second call made without a new
        // registration check therefore ends at the null branch with -2.
        RequestUtils.request(activity,
                ServerConfig.Endpoint.THIRD_LOGIN.getUrl(), params, new DomainCallback<UserInfo>() {

                    @Override
                    public void onError(int code, String msg) {
                        Global.getInstance().noticeLoginResult(-2, msg);
                        Global.getInstance().setUnRegLoginResult(null);
                    }

                    @Override
                    public void onSuccess(UserInfo t,boolean isFromCache) {
                        t.setLoginResult(loginResult);
                        t.setRemark(extraObj.toString());
                        Global.getInstance().setLoginResult(t);
                        Global.getInstance().noticeLoginResult(0, t.getMsg());
                        Global.getInstance().setUnRegLoginResult(null);
                    }

                    @Override
                    public UserInfo createModel() {
                        // Returns the instance already holding the channel's user type, so the
                        // parsed reply carries it.
                        return userInfo;
                    }
                });
    }

    /**
     * 根据第三方渠道类型绑定当前账号
     * @param activity 上下文
     * @param userType 第三方渠道类型
     */
    public static void bindThirdByType(final Activity activity, final int userType) {
        // A bind needs a logged-in account because that account's access token is sent with the
        // bind request. Without one, listeners get -2 with a localized hint and all dialogs close.
        if (Global.getInstance().getLoginResult() == null) {
            Global.getInstance().noticeBindResult(-2,
                    activity.getString(ResUtils.id(activity, R.string.hg_str_login_before)), 0);
            DialogManager.closeAllDialogs(activity);
            return;
        }

        // ThirdChannel.create yields null for an unsupported userType, and in that case the flow
        // never reaches loginThirdSdk.
        final ThirdChannel channel = ThirdChannel.create(userType);
        if (channel == null) {
            Preconditions.checkArgument(channel != null, "userType is not support!");
            return;
        }

        // loginThirdSdk first runs the channel's own login, then hands its result to
        // bindThirdAccount to tie it to the current account.
        loginThirdSdk(activity, channel);
    }

    /**
     * 查询绑定状态
     * @param activity 上下文
     * @param resultListener SDK返回结果监听
     */
    public static void queryBindState(
            final Activity activity, final OnResultListener resultListener) {
        // 检查登录结果是否有效
        if(Global.getInstance().getLoginResult() == null) {
            // With no login, the listener gets state -2 and the localized hint, and no request is
            // made; a null listener gets nothing.
            Intent intent = new Intent();
            intent.putExtra("state", -2);
            intent.putExtra("msg", activity.getString(ResUtils.id(activity, R.string.hg_str_login_before)));
            if(resultListener != null) {
                resultListener.onResult(intent);
            }
            return;
        }

        // The bind state is looked up by the current account's access token alone.
        String accessToken = Global.getInstance().getLoginResult().getAccessToken();

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("accessToken", accessToken);

        RequestUtils.request(activity,
                ServerConfig.Endpoint.QUERY_BIND.getUrl(),
                params, new DomainCallback<AccountBindInfo>() {

                    @Override
                    public void onError(int code, String msg) {
                        Intent intent = new Intent();
                        intent.putExtra("state", -2);
                        intent.putExtra("msg", msg);
                        if (resultListener != null) {
                            resultListener.onResult(intent);
                        }
                    }

                    @Override
                    public void onSuccess(AccountBindInfo t, boolean isFromCache) {
                        Intent intent = new Intent();
                        intent.putExtra("state", 0);
                        intent.putExtra("msg", t.getMsg());
                        // bindState carries the reply's raw JSON rather than parsed fields, so the
                        // caller must parse it.
                        intent.putExtra("bindState", t.getRawJson());
                        if (resultListener != null) {
                            resultListener.onResult(intent);
                        }
                    }

                    @Override
                    public AccountBindInfo createModel() {
                        return new AccountBindInfo();
                    }
                });

    }

    /**
     * 设置密码
     * @param activity 上下文
     * @param password 用户输入密码
     * @param resultListener SDK返回结果监听
     */
    public static void setPassword(final Activity activity, String password, final OnResultListener resultListener) {
        // 检查登录结果是否有效
        if(Global.getInstance().getLoginResult() == null) {
            // Same no-login guard as queryBindState: state -2 with the localized hint and no
            // request.
            Intent intent = new Intent();
            intent.putExtra("state", -2);
            intent.putExtra("msg", activity.getString(ResUtils.id(activity, R.string.hg_str_login_before)));
            if(resultListener != null) {
                resultListener.onResult(intent);
            }
            return;
        }

        String accessToken = Global.getInstance().getLoginResult().getAccessToken();

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("accessToken", accessToken);
        params.put("password", password);

        RequestUtils.request(activity,
                ServerConfig.Endpoint.SET_PWD.getUrl(),
                params, new DomainCallback<ApiResult>() {

                    @Override
                    public ApiResult createModel() {
                        return new ApiResult();
                    }

                    @Override
                    public void onError(int code, String msg) {
                        if(resultListener != null) {
                            Intent intent = new Intent();
                            intent.putExtra("state", -2);
                            intent.putExtra("msg", msg);
                            resultListener.onResult(intent);
                        }
                    }

                    @Override
                    public void onSuccess(ApiResult t, boolean isFromCache) {
                        if(resultListener != null) {
                            // The local updates sit inside the listener check. With a null
                            // listener, pwdStatus is not set to 1 and the password is not cached,
                            // even though the server accepted it.
                            Global.getInstance().getLoginResult().setPwdStatus(1);
                            // The password goes under CacheKeys.suidPsd, the key loginWithUserName
                            // also writes, so it pairs with the suid saved for this account.
                            ConfigUtil.writeConfig2SharedPreferences(activity, CacheKeys.suidPsd, password);
                            Intent intent = new Intent();
                            intent.putExtra("state", 0);
                            intent.putExtra("msg", t.getMsg());
                            resultListener.onResult(intent);
                        }
                    }
                });
    }

    /**
     * 账号密码登录
     * @param activity 上下文
     * @param loginName 用户名称
     * @param password 用户密码
     * @param resultListener SDK返回结果监听
     */
    public static void loginWithAccount(final Activity activity, final String loginName, final String password, final OnResultListener resultListener) {
        // Analytics for the attempt are sent before the request, tagged with the channel tag
        // account.
        DataAnalyzeUtils.track(activity,"startLoginWithAccount");
        DataAnalyzeUtils.chooseLoginType(activity,"0","account","0");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("loginName", loginName);
        params.put("password", password);

        // AbstractDomainCallback builds the model from UserInfo.class rather than a prepared
        // instance, so the user type first comes from the reply and is later set to 9.
        RequestUtils.request(activity,
                ServerConfig.Endpoint.ACCOUNT_PSD_LOGIN.getUrl(),
                params, new AbstractDomainCallback<UserInfo>(UserInfo.class) {

                    @Override
                    public void onError(int code, String msg) {
                        Intent intent = new Intent();
                        intent.putExtra("state", -2);
                        intent.putExtra("msg", msg);
                        if(resultListener != null) {
                            resultListener.onResult(intent);
                        }
                        DataAnalyzeUtils.loginCallBack(activity,"0","account","0","0",msg);
                    }

                    @Override
                    public void onSuccess(UserInfo t, boolean isFromCache) {
                        Intent intent = new Intent();
                        intent.putExtra("state", 0);
                        intent.putExtra("msg", t.getMsg());
                        if (t != null) {
                            intent.putExtra("uid", t.getSuid());
                            intent.putExtra("token", t.getAccessToken());
                            intent.putExtra("userType", t.getUserType());
                            intent.putExtra("pwdStatus", t.getPwdStatus());
                            String suid = t.getSuid();
                            ConfigUtil.saveLoginSuid(activity, Global.getInstance().getGameId(), suid);
                            // 保存历史登录类型 & 用户名 & 密码 到本地
                            ConfigUtil.writeConfig2SharedPreferences(activity, CacheKeys.suidLk, 9);
                            ConfigUtil.writeConfig2SharedPreferences(activity, CacheKeys.accountName, loginName);
                            ConfigUtil.writeConfig2SharedPreferences(activity, CacheKeys.accountPsd, password);

                            // Only type, id, login name and password are set on this SdkUser
                            // before it is passed to Global.updateSdkUserCache.
                            SdkUser diffSdkUser = new SdkUser();
                            diffSdkUser.loginType = 9;
                            diffSdkUser.sdkUserId = suid;
                            diffSdkUser.loginName = loginName;
                            diffSdkUser.password = password;
                            Global.getInstance().updateSdkUserCache(diffSdkUser);
                            // 登录成功后将频禁次数置为0
                            RateLimiter.resetLimit(RateLimiter.RateLimitPolicy.LOGIN);
                            // 账号密码登录成功，设置类型
                            t.setUserType(9);
                            // The result is stored after its type is set to 9, so later reads of
                            // Global's login result see 9 rather than the server value. The Intent
                            // was filled before that change and carries the server value.
                            Global.getInstance().setLoginResult(t);
                        }
                        if(resultListener != null) {
                            resultListener.onResult(intent);
                        }
                        DataAnalyzeUtils.loginCallBack(activity,"0","account","0","1","success");
                    }
                });
    }

    /**
     *  使用上次登录的渠道登录
     *
     * @param context 上下文
     * @param info 历史遗留登录信息
     */
    private static void loginWithHistoryUser(final Context context, SdkUser info) {
        // Maps the stored type to a channel. Tourist logs in again as a tourist, and the listed
        // channels reuse their saved token through loginWithSavedThird. Type 9, or any value
        // matching no branch (such as 6 from loginWithUserName), starts no login, so the PRE_TOKEN
        // step marked by preGetToken stays set.
        int lastTimeLoginType = info.loginType;
        Logger.d("UserManager...doLogin loginType:" + lastTimeLoginType);
        // 1. 游客登录
        if (lastTimeLoginType == ThirdChannel.TOURIST.getValueInt()) {
            // 游客登录
            loginAsTourist(context);
        } else {
            // 2. 其他渠道登录
            ThirdChannel channel = null;
            if (lastTimeLoginType == ThirdChannel.FB.getValueInt()) {
                channel = ThirdChannel.FB;
            } else if (lastTimeLoginType == ThirdChannel.GOOGLE.getValueInt()) {
                channel = ThirdChannel.GOOGLE;
            } else if (lastTimeLoginType == ThirdChannel.TWITTER.getValueInt()) {
                channel = ThirdChannel.TWITTER;
            } else if (lastTimeLoginType == ThirdChannel.LINE.getValueInt()) {
                channel = ThirdChannel.LINE;
            } else if (lastTimeLoginType == 9) {
                // 账号密码登录不自动登录
            } else if (lastTimeLoginType == ThirdChannel.HMS_LOGIN.getValueInt()) {
                channel = ThirdChannel.HMS_LOGIN;
            }
            if (channel != null) {
                loginWithSavedThird(context, info, channel);
            }
        }
    }

    /**
     * 第三方渠道登录
     * 仅调用登录接口获取PreToken
     * @param context 上下文
     * @param info 渠道信息
     */
    private static void loginWithSavedThird(final Context context, final SdkUser info, final ThirdChannel channel) {

        // 调用登录接口
        final Map<String, Object> params = new HashMap<String, Object>();
        // The token, openid and extra come from the history SdkUser, not from the per-channel
        // preference keys that tryCachedThirdLogin reads.
        params.put("userType", channel.getValueInt());
        params.put("cToken", info.thirdToken);
        params.put("cUid", info.openid);
        params.put("extra", info.extra);

        final UserInfo userInfo = new UserInfo();
        userInfo.setUserType(channel.getValueInt());

        RequestUtils.request(context,
                ServerConfig.Endpoint.THIRD_LOGIN.getUrl(), params, new DomainCallback<UserInfo>() {
                    @Override
                    public void onError(int code, String msg) {
                        // On error only PRE_TOKEN is cleared and analytics logged. No login result
                        // is stored and no listener is told, so the user must log in through the
                        // normal flow.
                        StepRegistry.getInstance().clearStep(LoginStep.PRE_TOKEN);
                        DataAnalyzeUtils.loginCallBack(context,"0",channel.getTag(),"0","0",msg);
                    }

                    @Override
                    public void onSuccess(UserInfo t, boolean isFromCache) {
                        // preToken 完成
                        StepRegistry.getInstance().clearStep(LoginStep.PRE_TOKEN);
                        DataAnalyzeUtils.loginCallBack(context,"0",channel.getTag(),"0","1","success");
                        // The reply's access token becomes the pre-token, and the user becomes the
                        // current login result before the pre-token listeners are told.
                        Global.getInstance().setPreToken(t.getAccessToken());
                        DataAnalyzeUtils.track(context,"g_l_callcheck");
                        Global.getInstance().setLoginResult(t);
                        ConfigUtil.saveLoginSuid(context, Global.getInstance().getGameId(), t.getSuid());
                        // 保存第三方相关信息到本地
                        ConfigUtil.writeConfig2SharedPreferences(context, CacheKeys.suidLk, t.getUserType());
                        ConfigUtil.writeConfig2SharedPreferences(context, CacheKeys.suidUn, t.getSuid());
                        // 通知pre token 完成
                        Global.getInstance().noticeOnPreTokenListener();


                        DataAnalyzeUtils.loginCheckCallBack(context,"0",channel.getTag(),"0","1","success");

                        // 如果已开始登录流程，需要手动触发登录
                        if (StepRegistry.getInstance().hasStep(LoginStep.START_LOGIN)) {
                            // A login started while this request was in flight has marked
                            // START_LOGIN and is resumed here with the saved listener. The cast
                            // requires the context given to initSdk to be an Activity.
                            SDKManager.startLogin((Activity)context, Global.getInstance().getLoginListener());
                        }
                    }

                    @Override
                    public UserInfo createModel() {
                        return userInfo;
                    }
                });
    }

    /**
     * suid 密码登录
     * @param activity 上下文
     * @param loginSuid SDK获取suid
     * @param password 用户密码
     * @param resultListener SDK返回结果监听
     */
    public static void loginWithUserName(final Activity activity, final String loginSuid, final String password, final OnResultListener resultListener) {
        // Logs in by suid and password. This mirrors loginWithAccount, but stores type 6 and the
        // suid instead of the account name, and sends no analytics and no history cache update.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("suid", loginSuid);
        params.put("password", password);

        RequestUtils.request(activity,
                ServerConfig.Endpoint.UN_NAME_LOGIN.getUrl(),
                params, new AbstractDomainCallback<UserInfo>(UserInfo.class) {

                    @Override
                    public void onError(int code, String msg) {
                        Intent intent = new Intent();
                        intent.putExtra("state", -2);
                        intent.putExtra("msg", msg);
                        if(resultListener != null) {
                            resultListener.onResult(intent);
                        }
                    }

                    @Override
                    public void onSuccess(UserInfo t, boolean isFromCache) {
                        Intent intent = new Intent();
                        intent.putExtra("state", 0);
                        intent.putExtra("msg", t.getMsg());
                        if (t != null) {
                            intent.putExtra("uid", t.getSuid());
                            intent.putExtra("token", t.getAccessToken());
                            intent.putExtra("userType", t.getUserType());
                            intent.putExtra("pwdStatus", t.getPwdStatus());
                            String suid = t.getSuid();
                            ConfigUtil.saveLoginSuid(activity, Global.getInstance().getGameId(), suid);
                            // 保存历史登录类型 & suid & 密码 到本地
                            ConfigUtil.writeConfig2SharedPreferences(activity, CacheKeys.suidLk, 6);
                            ConfigUtil.writeConfig2SharedPreferences(activity, CacheKeys.suidUn, suid);
                            ConfigUtil.writeConfig2SharedPreferences(activity, CacheKeys.suidPsd, password);
                            // 登录成功后将频禁次数置为0
                            RateLimiter.resetLimit(RateLimiter.RateLimitPolicy.LOGIN);
                            // Suid登录成功，设置类型
                            t.setUserType(6);
                            Global.getInstance().setLoginResult(t);
                        }
                        if(resultListener != null) {
                            resultListener.onResult(intent);
                        }
                    }
                });
    }

    /**
     * 初始化SDK
     * 根据游戏配置初始化SDK，具体信息参照控制接口
     * preToken预获取
     *
     * @param context 上下文
     */
    public static void initSdk(final Context context) {

        // Silent login counts as off when no global config has been set yet. preGetToken therefore
        // runs only when a config exists and enables it.
        boolean isSilentLogin = false;
        if (GlobalConfigHolder.getConfig() != null) {
            isSilentLogin = GlobalConfigHolder.getConfig().isSilentLogin();
        }
        // 预获取token
        if (isSilentLogin) {
            // The pre-token fetch is started before any init source is tried, so it does not
            // depend on which source succeeds.
            preGetToken(context);
        }
        // 初始化SDK：依次尝试本地缓存、默认配置、请求控制接口
        if(initFromLocalCache(context)) {
            return;
        }
        if(initFromDefaultConfig(context)) {
            return;
        }

        // The signing hash is used only in the failure analytics event.
        final String signMd5 = CommonUtils.getSignMd5Str(context);

        Log.i(TAG, "use http request init start");

        // On error the Config init flag is not set and no protocol dialog is shown; only the
        // analytics event records the code and message.
        InitManager.getInstance().init(context, new DomainCallback<ControlConfig>() {
            @Override
            public void onError(int code, String msg) {
                Log.i(TAG, "use http request init failed:" + msg);
                TrackHelper.trackEvent(context, "g_init_start",
                        "req_err",
                        "req_hash", signMd5,
                        "req_code", code,
                        "req_err", msg);
            }

            @Override
            public void onSuccess(ControlConfig t, boolean isFromCache) {
                TrackHelper.trackEvent(context, "g_init_start",
                        "req_succ");
                // 根据接口向结果设置风控
                CommonUtils.setInitFlags(t);
                // 设置SDK模块初始化状态
                GlobalSwitches.setInitFlag(GlobalSwitches.InitFlagType.Config);
                // 显示用户协议弹窗
                showProtocolDialog(context);
                Log.i(TAG, "use http request init suc");
            }

            @Override
            public ControlConfig createModel() {
                return new ControlConfig();
            }
        });
    }

    /**
     *
     * 如果本地缓存存在登录信息，使用缓存信息直接请求登录接口
     * 登录失败时改用第三方SDK登录
     *
     * @param activity 上下文
     * @param channel 需要登录的第三方渠道
     * @return 是否使用缓存登录
     */
    private static boolean tryCachedThirdLogin(final Activity activity, final ThirdChannel channel) {
        // 如果是 OppoSDK 则使用三方SDK登录
        if (channel.getValueInt() == ThirdChannel.OPPO_LOGIN.getValueInt()) {
            // OPPO_LOGIN never uses cached keys and always goes through the channel SDK.
            return false;
        }

        String prefix = "hg.account.type." + channel.getValueInt();
        // Reads the keys written by CheckRegCallback and loginUnRegistered. For example, a channel
        // with int value 2 reads hg.account.type.2, hg.account.type.2openid and
        // hg.account.type.2extra.
        String thirdToken = ConfigUtil.readConfigFromSharedPreferences(activity, prefix);
        String openid = ConfigUtil.readConfigFromSharedPreferences(activity, prefix + "openid");
        String extra = ConfigUtil.readConfigFromSharedPreferences(activity, prefix + "extra");

        // Only an empty token counts as no cache. An empty openid or extra is still sent.
        if (StringUtils.isEmpty(thirdToken)) {
            return false;
        }

        // 调用登录接口
        final Map<String, Object> params = new HashMap<String, Object>();
        params.put("userType", channel.getValueInt());
        params.put("cToken", thirdToken);
        params.put("cUid", openid);
        params.put("extra", extra);

        final UserInfo userInfo = new UserInfo();
        userInfo.setUserType(channel.getValueInt());

        DataAnalyzeUtils.chooseLoginType(activity,"0",channel.getTag(),"0");

        // The method returns true as soon as the request is sent. A later failure falls back to
        // loginThirdChannel inside the callback, so the caller must not start that path itself.
        RequestUtils.request(activity,
                ServerConfig.Endpoint.THIRD_LOGIN.getUrl(), params, new DomainCallback<UserInfo>() {

                    @Override
                    public void onError(int code, String msg) {
                        // 缓存登录失败，改用第三方SDK登录
                        loginThirdChannel(activity, channel);
                    }

                    @Override
                    public void onSuccess(UserInfo t, boolean isFromCache) {
                        // A reply in logout status gets code 3 and is not stored. Otherwise the
                        // order-feedback task starts and the user becomes the login result with
                        // code 0. This path skips the registration check that fresh channel logins
                        // go through.
                        if (t.isLogoutStatus()) {
                            Global.getInstance().noticeLoginResult(3, t.getMsg());
                        } else {
                            OrderFeedbackManager.getInstance(activity).startFeedbackTask();

                            Global.getInstance().setLoginResult(t);
                            Global.getInstance().noticeLoginResult(0, t.getMsg());
                        }
                        DialogManager.closeAllDialogs(activity);
                    }

                    @Override
                    public UserInfo createModel() {
                        return userInfo;
                    }
                });
        return true;
    }

    /**
     * 根据第三方渠道类型登录
     * @param activity 上下文
     * @param userType 第三方渠道类型
     */
    public static void loginThirdCached(final Activity activity, final int userType) {
        final ThirdChannel channel = ThirdChannel.create(userType);
        if (channel == null) {
            Preconditions.checkArgument(channel != null, "userType is not support!");
            return;
        }

        // When a cached token exists, the request owns the rest of the flow, including its
        // fallback; calling loginThirdChannel here as well would start two logins.
        if (tryCachedThirdLogin(activity, channel)) {
            return;
        }

        loginThirdChannel(activity, channel);
    }

    /**
     * 第三方登录后绑定当前账号
     * @param activity 上下文
     * @param channel 第三方渠道
     */
    private static void loginThirdSdk(final Activity activity, ThirdChannel channel) {
        // The listener's channel parameter hides the outer one, so the bind uses the channel that
        // the controller reports back.
        ThirdController.loginThird(activity, channel, new OnLoginListener() {
            @Override
            public void onLoginSucceed(ThirdChannel channel, LoginResult loginResult) {
                // The current account's token is read when the channel login finishes;
                // bindThirdByType checked that a login result existed before starting.
                bindThirdAccount(activity, channel.getValueInt(),
                        Global.getInstance().getLoginResult().getAccessToken(), loginResult);
            }

            @Override
            public void onLoginFailed(ThirdChannel channel, String msg) {
                Global.getInstance().noticeBindResult(-2, msg, 0);
                DialogManager.closeAllDialogs(activity);
            }

            @Override
            public void onLoginCancel(ThirdChannel channel) {
                // A cancelled channel login reports -1, while a failed one reports -2 with the
                // channel's message.
                Global.getInstance().noticeBindResult(-1, null, 0);
                DialogManager.closeAllDialogs(activity);
            }
        });
    }

    /**
     * 绑定第三方登录信息
     * 用于游客账号绑定其他登录渠道
     * @param activity 上下文
     * @param userType 绑定渠道
     * @param accessToken  SDK获取token
     * @param loginResult 绑定渠道登录结果
     */
    private static void bindThirdAccount(final Activity activity, final int userType,
                                         String accessToken, final LoginResult loginResult) {
        final JSONObject extraObj = new JSONObject();
        for (Map.Entry<String, Object> entry : loginResult.getExtra().entrySet()) {
            try {
                extraObj.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // accessToken names the account being bound to, while cToken and cUid come from the
        // channel login being attached.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userType", userType);
        params.put("accessToken", accessToken);
        params.put("cToken", loginResult.getAccessToken());
        params.put("cUid", loginResult.getOpenId());
        params.put("extra", extraObj.toString());

        RequestUtils.request(activity, ServerConfig.Endpoint.THIRD_BIND.getUrl(),
                params, new DomainCallback<UserInfo>() {

                    @Override
                    public void onError(int code, String msg) {
                        Global.getInstance().noticeBindResult(-2, msg, 0);
                        DialogManager.closeAllDialogs(activity);
                    }

                    @Override
                    public void onSuccess(UserInfo t, boolean isFromCache) {
                        // The order matters: this game's cached config is cleared first, then the
                        // login result is updated and bind listeners told, the tourist option
                        // hidden and the tourist cache for this suid removed. Only then are the
                        // suid and its type written back, so those keys survive the clear.
                        ConfigUtil.clear(activity, Global.getInstance().getGameId());
                        Global.getInstance().updateLoginResult(t, extraObj.toString());
                        Global.getInstance().noticeBindResult(0, t.getMsg(), userType);
                        CommonUtils.setHideTourist();
                        CommonUtils.removeTouristCacheAfterBind(activity, t.getSuid());
                        // 保存账号信息到本地缓存
                        ConfigUtil.saveLoginSuid(activity, Global.getInstance().getGameId(), t.getSuid());
                        ConfigUtil.writeConfig2SharedPreferences(activity, CacheKeys.suidLk, t.getUserType());
                        ConfigUtil.writeConfig2SharedPreferences(activity, CacheKeys.suidUn, t.getSuid());
                        DialogManager.closeAllDialogs(activity);
                    }

                    @Override
                    public UserInfo createModel() {
                        return new UserInfo();
                    }
                });
    }

    /**
     * 通过第三方渠道登录之后检查该用户是否已经注册过
     * @param activity 上下文
     * @param channel 渠道
     * @param loginResult 第三方渠道登录结果
     */
    private static void checkThirdRegistration(final Activity activity, final ThirdChannel channel, final LoginResult loginResult) {
        final JSONObject extraObj = new JSONObject();
        for (Map.Entry<String, Object> entry : loginResult.getExtra().entrySet()) {
            try {
                extraObj.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Sends the same four fields as the login request, but to CHECK_REG. CheckRegCallback then
        // logs in or parks the result as unregistered, depending on the returned status.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userType", channel.getValueInt());
        params.put("cToken", loginResult.getAccessToken());
        params.put("cUid", loginResult.getOpenId());
        params.put("extra", extraObj.toString());
        //数据统计
        DataAnalyzeUtils.track(activity,"g_l_callcheck");
        RequestUtils.request(activity,
                ServerConfig.Endpoint.CHECK_REG.getUrl(), params, new CheckRegCallback(loginResult, activity, channel, extraObj));
    }

    /**
     * 用户主动选择渠道登录
     * @param activity 上下文
     * @param userType 第三方渠道类型
     */
    public static void loginThirdByType(final Activity activity, final int userType) {
        final ThirdChannel channel = ThirdChannel.create(userType);
        if (channel == null) {
            Preconditions.checkArgument(channel != null, "userType is not support!");
            return;
        }

        // Unlike loginThirdCached, this always runs the channel SDK login and never reads cached
        // tokens.
        loginThirdChannel(activity, channel);
    }

    /**
     * Sends the init request with both outcomes ignored. It runs only after a cached or default
     * config was applied, which its callers describe as refreshing the init cache.
     */
    private static void requestInitOnly(Context context) {
        Log.i(TAG, "do init request only for cache result");
        InitManager.getInstance().init(context, new DomainCallback<ControlConfig>() {
            @Override
            public void onError(int code, String msg) {
                // do nothing
            }

            @Override
            public void onSuccess(ControlConfig t, boolean isFromCache) {
                // do nothing
            }

            @Override
            public ControlConfig createModel() {
                return new ControlConfig();
            }
        });
    }

    private static void loginThirdChannel(final Activity activity, final ThirdChannel channel) {

        // The choose-login-type event is sent before the channel SDK starts, whatever the outcome.
        DataAnalyzeUtils.callChooseLoginType(activity,"0",channel.getTag(),"0");

        ThirdController.loginThird(activity, channel, new OnLoginListener() {

            @Override
            public void onLoginSucceed(ThirdChannel channel, LoginResult loginResult) {
                DataAnalyzeUtils.loginCallBack(activity,"0",channel.getTag(),"0","1","success");
                // The order-feedback task starts on every successful channel login, before
                // registration or tourist status is checked.
                OrderFeedbackManager.getInstance(activity).startFeedbackTask();

                // Tourist logins arrive already checked by the server, with the UserInfo under the
                // login_result extra, so they skip the registration check. Every other channel
                // goes on to checkThirdRegistration.
                if (channel == ThirdChannel.TOURIST) {
                    UserInfo userInfo = (UserInfo) loginResult.getExtra("login_result");
                    // For tourists, code 1 is reported as failure -2 and a logout status as 3. Any
                    // other reply is stored with code 0 and the tourist channel type.
                    if (userInfo.getCode() == 1) {
                        Global.getInstance().noticeLoginResult(-2, userInfo.getMsg());
                        DialogManager.closeAllDialogs(activity);
                    } else if(userInfo.isLogoutStatus()) {
                        Global.getInstance().noticeLoginResult(3, userInfo.getMsg());
                        DialogManager.closeAllDialogs(activity);
                    } else {
                        DataAnalyzeUtils.track(activity,"g_l_callcheck");
                        String suid = userInfo.getSuid();
                        ConfigUtil.saveConfigInfo(activity, Global.getInstance().getGameId(), suid);
                        userInfo.setUserType(channel.getValueInt());
                        Global.getInstance().setLoginResult(userInfo);
                        Global.getInstance().noticeLoginResult(0, userInfo.getMsg());
                        DataAnalyzeUtils.loginCheckCallBack(activity,"0",channel.getTag(),"0","1","success");
                        DialogManager.closeAllDialogs(activity);
                    }
                } else {
                    checkThirdRegistration(activity, channel, loginResult);
                }
            }

            @Override
            public void onLoginFailed(ThirdChannel channel, String msg) {
                DataAnalyzeUtils.loginCallBack(activity,"0",channel.getTag(),"0","0",msg);
                // As in CheckRegCallback, only the LINE channel clears its cached token on
                // failure.
                if (channel.getValueInt() == ThirdChannel.LINE.getValueInt()) {
                    // line 登录出现失败，需要清除本地缓存
                    ConfigUtil.clearLineToken(activity, Global.getInstance().getGameId());
                }
                Global.getInstance().noticeLoginResult(-2, msg);
                DialogManager.closeAllDialogs(activity);
            }

            @Override
            public void onLoginCancel(ThirdChannel channel) {
                DataAnalyzeUtils.loginCallBack(activity,"0",channel.getTag(),"0","0","cancel");
                Global.getInstance().noticeLoginResult(-1, null);
                DialogManager.closeAllDialogs(activity);
            }
        });
    }

    /**
     * 预获取token
     * 优先使用上次使用的登录类型获取token
     * @param context 上下文
     */
    private static void preGetToken(final Context context) {
        Logger.d("preGetToken");

        // PRE_TOKEN is marked before any login starts. The callbacks of loginAsTourist and
        // loginWithSavedThird clear it, and a START_LOGIN seen there resumes the login.
        StepRegistry.getInstance().markStep(LoginStep.PRE_TOKEN);

        SdkUser lastSdkUser = null;
        // Takes the first history entry flagged as the latest login. With no list, or no flagged
        // entry, the pre-token fetch logs in as a tourist.
        ArrayList<SdkUser> sdkUserList = CommonUtils.getHistoryUserList(context);
        if (sdkUserList != null) {
            for (SdkUser user : sdkUserList) {
                if (user.isLatestLoginUser) {
                    lastSdkUser = user;
                    break;
                }
            }
        }

        // 1. 根据用户登录信息判断上次是游客登录还是其他渠道登录（FB || GOOGLE 等）
        if (lastSdkUser == null) {
            // 默认是游客登录
            loginAsTourist(context);
        } else {
            // 2. 使用上次登录的渠道自动登录，并且缓存token
            loginWithHistoryUser(context, lastSdkUser);
        }
    }

    private static void showProtocolDialog(Context context) {
        if (!Global.getInstance().isShowProtocol()) {
            // 如果不显示协议弹框则直接返回
            return;
        }

        if (ProtocolPrefs.hasAcceptedProtocol(context)) {
            // 如果本地缓存已提示过用户协议则后续不再显示
            return;
        }

        if (StepRegistry.getInstance().hasStep(LoginStep.PAGE_PROTOCOL)) {
            // 如果隐私弹框正在显示则不再弹出
            return;
        }

        // The cast requires an Activity context. The dialog opens with type exit_dialog and
        // K_THIRD 0.
        DialogManager.showDialog((Activity) context, ProtocolNewDialog.class,
                DialogManager.createParams()
                        .add("type", "exit_dialog")
                        .add("K_THIRD", 0), false);
    }

    private static void loginAsTourist(final Context context) {
        // Used only by the pre-token fetch. Unlike the tourist branch of loginThirdChannel,
        // success stores the user and tells pre-token listeners but sends no login result code.
        // Failure or cancel only clear PRE_TOKEN and log analytics.
        ThirdController.loginThird((Activity)context, ThirdChannel.TOURIST, new OnLoginListener() {

            @Override
            public void onLoginSucceed(ThirdChannel channel, LoginResult result) {
                // preToken 完成
                StepRegistry.getInstance().clearStep(LoginStep.PRE_TOKEN);
                DataAnalyzeUtils.loginCallBack(context,"0",channel.getTag(),"0","1","success");
                UserInfo userInfo = (UserInfo) result.getExtra("login_result");
                Global.getInstance().setPreToken(userInfo.getAccessToken());
                String suid = userInfo.getSuid();
                ConfigUtil.saveConfigInfo(context, Global.getInstance().getGameId(), suid);
                // The type is set before the result is stored and suidLk is written, so both hold
                // the tourist channel value.
                userInfo.setUserType(channel.getValueInt());
                DataAnalyzeUtils.track(context,"g_l_callcheck");
                Global.getInstance().setLoginResult(userInfo);
                // 保存账号信息到本地缓存
                ConfigUtil.saveLoginSuid(context, Global.getInstance().getGameId(), userInfo.getSuid());
                ConfigUtil.writeConfig2SharedPreferences(context, CacheKeys.suidLk, userInfo.getUserType());
                ConfigUtil.writeConfig2SharedPreferences(context, CacheKeys.suidUn, userInfo.getSuid());
                // 通知pre token 完成
                Global.getInstance().noticeOnPreTokenListener();

                DataAnalyzeUtils.loginCheckCallBack(context,"0",channel.getTag(),"0","1","success");
                // 如果已开始登录流程，需要手动触发登录
                if (StepRegistry.getInstance().hasStep(LoginStep.START_LOGIN)) {
                    SDKManager.startLogin((Activity)context, Global.getInstance().getLoginListener());
                }
            }

            @Override
            public void onLoginFailed(ThirdChannel channel, String msg) {
                StepRegistry.getInstance().clearStep(LoginStep.PRE_TOKEN);
                DataAnalyzeUtils.loginCallBack(context,"0",channel.getTag(),"0","0",msg);
            }

            @Override
            public void onLoginCancel(ThirdChannel channel) {
                StepRegistry.getInstance().clearStep(LoginStep.PRE_TOKEN);
                DataAnalyzeUtils.loginCallBack(context,"0",channel.getTag(),"0","0","cancel");
            }
        });
    }

    /**
     * 从默认配置中初始化
     * 1. 请求一次 init（只为更新缓存）
     * 2. return true
     * @param context 上下文
     * @return 是否初始化成功
     */
    private static boolean initFromDefaultConfig(Context context) {
        Log.i(TAG, "use default config start");
        // Reads the bundled asset global_init_default_config.txt. Try-with-resources closes the
        // stream on every return and exception.
        try (InputStream is = context.getAssets().open("global_init_default_config.txt")) {
            String encodeCache = StreamUtils.readUtf8(is);
            Log.i(TAG, "encode cache:" + encodeCache);
            // An empty asset means there is no default config, and initSdk falls through to the
            // network request.
            if (encodeCache.isEmpty()) {
                Log.i(TAG, "default config is empty return false");
                return false;
            }
            // The content is Base64 without line wrapping. The decoded bytes become a String in
            // the platform default charset, which is UTF-8 on Android.
            String jsonCache = new String(Base64.decode(encodeCache,Base64.NO_WRAP));
            Log.i(TAG, "real content:" + jsonCache);

            try {
                JSONObject jsonObject = new JSONObject(jsonCache);
                ControlConfig config = ControlConfig.fromJson(jsonObject);
                // A null from ControlConfig.fromJson is treated like a missing default, so initSdk
                // goes on to the network request.
                if (config == null) {
                    Log.i(TAG, "default config helpInfo is null, return false");
                    return false;
                }
                Log.i(TAG, config.toString());
                // Applies the config exactly as initSdk does for a network reply, then sends a
                // background init request.
                TrackHelper.trackEvent(context, "g_init_start",
                        "req_succ");
                // 根据接口向结果设置风控
                CommonUtils.setInitFlags(config);
                // 设置SDK模块初始化状态
                GlobalSwitches.setInitFlag(GlobalSwitches.InitFlagType.Config);
                // 显示用户协议弹窗
                showProtocolDialog(context);
                // 再请求一次init接口，只为更新缓存
                requestInitOnly(context);

            } catch (JSONException e) {
                // Bad JSON has its own catch and message, but returns false just like the outer
                // catch.
                Log.i(TAG, "default config parse failed, return false");
                return false;
            }

        } catch (Exception e) {
            // Any other failure, such as a missing asset or invalid Base64, also returns false.
            Log.i(TAG, "default config cause exception, return false");
            return false;
        }
        Log.i(TAG, "use default config suc");
        return true;
    }

    /**
     * 从缓存中初始化
     * 1. 判断有无合法的缓存
     * 2. 若有, 则设置全局控制信息
     * 3. 再请求一次 init（只为更新缓存）
     * 4. return true
     * @param context 上下文
     * @return 是否初始化成功
     */
    private static boolean initFromLocalCache(Context context) {
        Log.i(TAG, "use local init cache start");
        // The file sits in the app cache directory, which the system may empty, so a missing file
        // is an ordinary case that falls back to the default config.
        File file = new File(context.getCacheDir(), "global_init_result_cache.txt");
        if (!file.exists()) {
            Log.i(TAG, "cache file is not exist, return false");
            return false;
        }
        try {
            // Decodes the same way as initFromDefaultConfig. Here a JSON parse error and every
            // other exception share one catch that returns false.
            String encodeCache = StreamUtils.readUtf8(new FileInputStream(file));
            Log.i(TAG, "encode cache:" + encodeCache);
            if (encodeCache.isEmpty()) {
                Log.i(TAG, "local cache is empty return false");
                return false;
            }
            String jsonCache = new String(Base64.decode(encodeCache,Base64.NO_WRAP));
            Log.i(TAG, "real content:" + jsonCache);

            JSONObject jsonObject = new JSONObject(jsonCache);
            ControlConfig config = ControlConfig.fromJson(jsonObject);
            if (config == null) {
                Log.i(TAG, "local cache helpInfo is null, return false");
                return false;
            }
            Log.i(TAG, config.toString());
            // Applies the cached config, marks Config init done, shows the protocol dialog if
            // needed, then starts the refresh request. True is returned without waiting for that
            // refresh.
            TrackHelper.trackEvent(context, "g_init_start",
                    "req_succ");
            // 根据接口向结果设置风控
            CommonUtils.setInitFlags(config);
            // 设置SDK模块初始化状态
            GlobalSwitches.setInitFlag(GlobalSwitches.InitFlagType.Config);
            // 显示用户协议弹窗
            showProtocolDialog(context);
            // 再请求一次init接口，只为更新缓存
            requestInitOnly(context);

        } catch (Exception e) {
            Log.i(TAG, "local cache json parse failed return false");
            return false;
        }

        Log.i(TAG, "use local init cache suc");
        return true;
    }


}
