/*
 * Static helpers for the SDK's login flow, pending-purchase retries and small UI tasks. Auto-login
 * reads the locally stored account history. It then either sends a stored third-party token to the
 * server for checking or restarts the full third-party login. Both routes end in loginNext, which
 * stores the result in Global and picks the follow-up dialog. One shared loading dialog is opened
 * by showLoadingProgress and closed by dismissLoadingProgress from each outcome of these flows. A
 * timer periodically resends stored purchases to the order endpoint and deletes those the server
 * accepts.
 */
package com.ralsatec.global.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.ralsatec.global.OnResultListener;
import com.ralsatec.global.R;
import com.ralsatec.global.analyze.DataAnalyzeUtils;
import com.ralsatec.global.analyze.TrackHelper;
import com.ralsatec.global.business.BusinessManager;
import com.ralsatec.global.bean.NotifyOrderFailPurchase;
import com.ralsatec.global.bean.SdkUser;
import com.ralsatec.global.constants.CacheKeys;
import com.ralsatec.global.constants.ServerConfig.Endpoint;
import com.ralsatec.global.domain.ApiResult;
import com.ralsatec.global.domain.ControlConfig;
import com.ralsatec.global.domain.UserInfo;
import com.ralsatec.global.login.LoginFlow;
import com.ralsatec.global.feedback.OrderFeedbackManager;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.http.DomainCallback;
import com.ralsatec.global.jsbridge.TaskExecutor;
import com.ralsatec.global.listener.IResultListener;
import com.ralsatec.global.oversea.PurchaseTable;
import com.ralsatec.global.third.ThirdChannel;
import com.ralsatec.global.third.ThirdController;
import com.ralsatec.global.third.domain.LoginResult;
import com.ralsatec.global.third.interfaces.OnLoginListener;
import com.ralsatec.global.ui.dialog.AccountCancellatingTipDialog;
import com.ralsatec.global.ui.dialog.BindDialog;
import com.ralsatec.global.ui.dialog.MoreTouristDialog;
import com.ralsatec.global.ui.dialog.SaveAccountDialog;
import com.ralsatec.global.ui.dialog.manger.DialogManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state is static and shared by every caller: the main-thread handler, the logo name, the
 * cached signature hash, the single loading dialog and the purchase timer.
 */
public class CommonUtils {
    /**
     * 主线程handler, 一般UI线程获取上下文失败时替补使用
     */
    private static Handler sMainThreadHandler = new Handler(Looper.getMainLooper());
    //进入游戏后logo，默认加载可以配置客户的图片
    private static String sLogoName = BusinessManager.getInstance().getLogoName();

    /**
     * Caches the result of getSignMd5Str; null means not yet computed, while an empty string
     * records a failed lookup and is returned on later calls without retrying.
     */
    private static String pkgHash = null;
    /**
     * 加载动画
     */
    private static ProgressDialog mProgressDialog = null;

    /**
     * 对于仅保存昵称的第三方登录玩家，自动登录时，校验本地保存的第三方token是否有效
     */
    public static void cacheAutoLogin(final Activity activity) {
        // Any exception thrown in the steps below, including one from an empty history list,
        // closes the loading dialog and all SDK dialogs instead of leaving the spinner on screen.
        try {
            DataAnalyzeUtils.track(activity,"cacheAutoLogin");
            Logger.d("hgsdk", "cacheAutoLogin");

            SdkUser sdkUser = new SdkUser();

            // Starts from a blank SdkUser and takes the first history entry flagged
            // isLatestLoginUser; when the list is missing or no entry is flagged, the blank object
            // is used as is.
            ArrayList<SdkUser> ret = getHistoryUserList(activity);
            if (ret != null) {
                for (SdkUser su : ret) {
                    if (su.isLatestLoginUser) {
                        sdkUser = su;
                        break;
                    }
                }
            }
            if (sdkUser == null) {
                Logger.d("hgsdk", "cacheAutoLogin sdkUser is null, return");
                return;
            }

            // The loading dialog opened here is closed by dismissLoadingProgress on each outcome
            // handled in this class: the account-login callback, the server callbacks, loginNext,
            // the loginThird listener or the catch block.
            showLoadingProgress(activity);

            ThirdChannel loginChannel;
            ThirdChannel touristChannel = ThirdChannel.TOURIST;
            // Maps the stored loginType to a ThirdChannel; any value not listed here falls back to
            // the tourist channel.
            int loginType = sdkUser.loginType;
            Logger.d("hgsdk", "cacheAutoLogin loginType:" + loginType);
            if (loginType == ThirdChannel.FB.getValueInt()) {
                loginChannel = ThirdChannel.FB;
            } else if (loginType == ThirdChannel.GOOGLE.getValueInt()) {
                loginChannel = ThirdChannel.GOOGLE;
            } else if (loginType == ThirdChannel.LINE.getValueInt()) {
                loginChannel = ThirdChannel.LINE;
            } else if (loginType == ThirdChannel.TWITTER.getValueInt()) {
                loginChannel = ThirdChannel.TWITTER;
            } else if (loginType == ThirdChannel.TOURIST.getValueInt()) {
                loginChannel = touristChannel;
            } else if (loginType == ThirdChannel.HMS_LOGIN.getValueInt()) {
                loginChannel = ThirdChannel.HMS_LOGIN;
            } else if (loginType == ThirdChannel.OPPO_LOGIN.getValueInt()) {
                loginChannel = ThirdChannel.OPPO_LOGIN;
            } else if (loginType == 9) {
                LoginFlow.loginWithAccount(activity, sdkUser.loginName, sdkUser.password, new OnResultListener() {
                    @Override
                    public void onResult(Intent intent) {
                        dismissLoadingProgress();
                        DialogManager.closeAllDialogs(activity);
                    }
                });
                return;
            } else {
                loginChannel = touristChannel;
            }

            //校验token是否可用
            String cAccessToken = "";
            String openid = "";
            String extra = "";
            // The history is read and scanned again; when no entry is flagged latest, n stays 0,
            // so the first entry's token, openid and extra are used. An empty list makes get(0)
            // throw, which lands in the outer catch.
            ArrayList<SdkUser> su = getHistoryUserList(activity);
            if (su != null) {
                int n = 0;
                for (int i = 0; i < su.size(); i++) {
                    if (su.get(i).isLatestLoginUser) {
                        n = i;
                        break;
                    }
                }
                cAccessToken = su.get(n).thirdToken;
                openid = su.get(n).openid;
                extra = su.get(n).extra;
            }

            // Without a stored token there is nothing to check, so the full third-party login for
            // the channel runs instead.
            if (TextUtils.isEmpty(cAccessToken)) {
                loginThird(activity, loginChannel);
                return;
            }

            // The OPPO channel always goes through the full third-party login, even when a token
            // is stored.
            if (loginChannel.getValueInt() == ThirdChannel.OPPO_LOGIN.getValueInt()) {
                loginThird(activity, loginChannel);
                return;
            }

            // Request body for the token check: the channel value, the stored token, the openid as
            // cUid and the stored extra string.
            HashMap<String, Object> params = new HashMap<>();
            params.put("userType", loginChannel.getValueInt());
            params.put("cToken", cAccessToken);
            params.put("cUid", openid);
            params.put("extra", extra);

            // createModel returns this object to the callback, and it already carries the
            // channel's user type.
            UserInfo userInfo = new UserInfo();
            userInfo.setUserType(loginChannel.getValueInt());

            // Records the chosen login type for analytics before the request is sent.
            DataAnalyzeUtils.chooseLoginType(activity, "0", loginChannel.getTag(), "0");

            RequestUtils.post(activity, Endpoint.THIRD_LOGIN.getUrl(), params, new DomainCallback<UserInfo>() {

                @Override
                public UserInfo createModel() {
                    return userInfo;
                }

                @Override
                public void onError(int code, String err) {
                    dismissLoadingProgress();

                    // A rejected token clears the latest flag and the stored token, openid and
                    // extra on the entry it was read from (the first one when none is flagged
                    // latest), so the next auto-login finds no token and takes the full login path.
                    int index = Math.max(getLatestLoginUser(activity), 0);
                    ArrayList<SdkUser> ret = getHistoryUserList(activity);
                    ret.get(index).isLatestLoginUser = false;
                    ret.get(index).thirdToken = "";
                    ret.get(index).openid = "";
                    ret.get(index).extra = "";
                    // The edited list is written back under the same key that getHistoryUserList
                    // reads, so the cleared token persists for the next launch.
                    SharedPrefsHelper.getInstance(activity).put("loginSwitchAccount", ret);
                    DialogManager.closeAllDialogs(activity);
                }

                @Override
                public void onSuccess(UserInfo result, boolean cached) {
                    // A valid token skips the third-party SDK entirely and goes straight to
                    // loginNext with the server's user info.
                    loginNext(activity, loginChannel, result);
                }
            });
        } catch (Exception e) {
            dismissLoadingProgress();
            DialogManager.closeAllDialogs(activity);
            e.printStackTrace();
        }
    }

    /**
     * 轮询查询漏单表
     */
    private static Timer checkPurchaseTableTimer = null;

    /**
     * Starts a background timer that keeps reporting locally stored purchases to the order
     * endpoint. Each call creates a new Timer and stores it in checkPurchaseTableTimer.
     */
    public static void checkPurchaseTable(final Activity activity) {
        try {
            Log.d("hgsdk", "CommonUtils...checkPurchaseTable");

            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    // Exceptions are caught inside run because an uncaught exception in a
                    // TimerTask cancels the Timer and stops all later runs.
                    try {

                        // Reads every stored purchase on each tick. Entries stay in the table
                        // until the server confirms them, so a failed report is retried on the
                        // next tick.
                        List<NotifyOrderFailPurchase> list = PurchaseTable.getInstance(activity).getAllPurchases();
                        Log.d("hgsdk", "CommonUtils...checkPurchaseTable...TimerTask...run...size:" + list.size());

                        if (list.size() > 0) {
                            for (final NotifyOrderFailPurchase purchase : list) {
                                // amount is always sent as 0 and currency as empty; the raw
                                // purchase JSON and its signature go in data and signature, and
                                // orderId identifies the purchase.
                                HashMap<String, Object> params = new HashMap<>();
                                params.put("status", purchase.getPurchaseState());
                                params.put("signature", purchase.getSignature());
                                params.put("data", purchase.getOriginalJson());
                                params.put("amount", 0);
                                params.put("currency", "");
                                params.put("hgOrderNum", purchase.getObfuscatedAccountId());
                                params.put("orderId", purchase.getOrderId());

                                RequestUtils.post(activity, Endpoint.NOTIFY_ORDER.getUrl(), params, new DomainCallback<ApiResult>() {

                                    @Override
                                    public ApiResult createModel() {
                                        return new ApiResult();
                                    }

                                    @Override
                                    public void onError(int code, String err) {
                                        Logger.d("hgsdk", "checkPurchaseTable...notifyOrder onFailure code=" + code + ", err=" + err);
                                    }

                                    @Override
                                    public void onSuccess(ApiResult result, boolean cached) {
                                        Logger.d("hgsdk", "checkPurchaseTable...notifyOrder onSuccess code=" + result.getCode() + ", msg=" + result.getMsg());
                                        // Only result code 0 removes the row, keyed by orderId;
                                        // any other code or a request error leaves the row for the
                                        // next tick.
                                        if (result.getCode() == 0) {
                                            PurchaseTable.getInstance(activity).removePurchaseByOrderId(purchase.getOrderId());
                                        }
                                    }
                                });
                            }
                        }
                    } catch (Exception e) {
                        ErrorUtils.printExceptionInfo(e);
                    }
                }
            };

            checkPurchaseTableTimer = new Timer();
            // The first run comes after 30 * 1000 = 30 000 ms, then one every 10 * 60 * 1000 = 600
            // 000 ms. The task runs on the Timer's own background thread, not the UI thread.
            checkPurchaseTableTimer.schedule(task, 30 * 1000, 10 * 60 * 1000);
        } catch (Exception e) {
            Logger.d("hgsdk", "CommonUtils...checkPurchaseTable exception:" + e.getMessage());
        }

    }

    /**
     * 生成一个带圆角和边框的Drawable对象
     *
     * @param context
     * @param strokeColor 边框颜色
     * @param fillColor   圆角矩形填充颜色
     * @param radius      矩形弧度
     */
    public static GradientDrawable createRoundDrawable(Context context, String strokeColor, String fillColor, float radius) {
        // Color.parseColor throws IllegalArgumentException for strings it cannot parse, so both
        // color arguments must be valid color strings such as "#FF0000". The border is always 1 dp
        // wide, converted through dp2px.
        GradientDrawable drawable = new GradientDrawable();
        //矩形
        drawable.setShape(GradientDrawable.RECTANGLE);
        //圆角
        drawable.setCornerRadius(radius);
        //边框的宽度，颜色
        drawable.setStroke(dp2px(context, 1), Color.parseColor(strokeColor));
        //填充颜色
        drawable.setColor(Color.parseColor(fillColor));
        return drawable;
    }

    /**
     * 关闭加载动画
     */
    private static void dismissLoadingProgress() {
        // The field is set to null after dismissing, so a second call does nothing until
        // showLoadingProgress opens a new dialog; exceptions raised while dismissing are printed
        // and swallowed.
        try {
            if (mProgressDialog != null) {
                TrackHelper.trackDialog(mProgressDialog.getContext(),"g_c_dismiss_loading","CommonUtils");
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dp2px(Context context, float dpValue) {
        // Rounds to nearest by adding 0.5 before the int cast. At density 1.5, 1 dp gives 1.5 +
        // 0.5 = 2.0, so 2 px; at density 2.0, 1.3 dp gives 2.6 + 0.5 = 3.1, so 3 px.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Returns the lowercase hexadecimal MD5 of the input, two characters per byte and 32
     * characters in all. It returns an empty string only if the MD5 algorithm is unavailable.
     */
    public static String encryptionMD5(byte[] byteStr) {
        MessageDigest messageDigest;
        StringBuffer md5StrBuff = new StringBuffer();
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            byte[] mDigestByte = messageDigest.digest(byteStr);
            for (int i = 0; i < mDigestByte.length; i++) {
                // Masking with 0xFF first turns negative bytes into 0 to 255. Integer.toHexString
                // drops leading zeros, so byte 0x0A gives "a" and is padded to "0a", while 0xFF
                // gives "ff" unchanged.
                if (Integer.toHexString(0xFF & mDigestByte[i]).length() == 1) {
                    md5StrBuff.append("0").append(Integer.toHexString(0xFF & mDigestByte[i]));
                } else {
                    md5StrBuff.append(Integer.toHexString(0xFF & mDigestByte[i]));
                }
            }
            return md5StrBuff.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * 获取GAID
     */
    public static void getGAID(Context context, IResultListener listener) {
        // A null listener returns at once, and no lookup runs.
        if (listener == null) {
            return;
        }
        //在后台线程处理
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                AdvertisingIdClient.Info info = null;
                try {
                    // A failed lookup reports an empty string to the listener and returns; the
                    // listener is called once on each path below.
                    info = AdvertisingIdClient.getAdvertisingIdInfo(context);
                } catch (Exception e) {
                    e.printStackTrace();
                    returnOnUiThread(context, listener, "");
                    return;
                }

                try {
                    String id = info != null ? info.getId() : "";
                    // A missing info object or an empty ID yields an empty string. Only a
                    // non-empty ID is passed to CryptoHelper.encryptAes with
                    // ConstantUtils.AES_ENC_KEY, and any exception there also yields an empty
                    // string.
                    String result = !id.isEmpty() ? CryptoHelper.encryptAes(id, ConstantUtils.AES_ENC_KEY) : "";
                    returnOnUiThread(context, listener, result);
                } catch (Exception e) {
                    e.printStackTrace();
                    returnOnUiThread(context, listener, "");
                }
            }
        });
    }

    /**
     * 获取本地历史登录的用户列表
     */
    public static ArrayList<SdkUser> getHistoryUserList(Context activity) {
        // Returns null when nothing is stored under "loginSwitchAccount" or the read or cast
        // fails, since exceptions are swallowed, so callers must handle null. The token-error path
        // and removeTouristCacheAfterBind write the list back under the same key.
        ArrayList<SdkUser> userResult = null;
        try {
            userResult = (ArrayList<SdkUser>) SharedPrefsHelper.getInstance(activity).get("loginSwitchAccount");
        } catch (Exception e) {
        }
        return userResult;
    }

    /**
     * 查询最近登录的用户index
     */
    public static int getLatestLoginUser(Context context) {
        // Returns the index of the first entry flagged isLatestLoginUser, or -1 when the list is
        // missing, empty or has no flagged entry; for example, flags [false, true, true] give 1.
        int n = -1;

        ArrayList<SdkUser> ret = getHistoryUserList(context);
        if (ret != null) {
            for (int i = 0; i < ret.size(); i++) {
                if (ret.get(i).isLatestLoginUser) {
                    n = i;
                    break;
                }
            }
        }
        return n;
    }

    /**
     * 读取 androidManifest.xml <meta-data/> 节点配置值
     *
     * @param metaData 配置信息的key
     * @return 配置信息的value
     */
    public static String getMetaData(Context context, String metaData) {
        // Returns null when the application info or its metaData bundle is missing or the lookup
        // throws. Because the value is joined to "", a key absent from the bundle returns the text
        // "null" rather than null, and numeric or boolean values come back in string form.
        try {
            PackageManager packageManager = context.getPackageManager();
            final ApplicationInfo info = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info != null) {
                if (info.metaData != null) {
                    return "" + info.metaData.get(metaData);
                }
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 获取应用签名的MD5字符串
     */
    public static String getSignMd5Str(Context context) {
        // The hash is computed once per process. Both a real hash and the empty string from a
        // failed lookup are cached, so only the initial null value triggers the work.
        if(pkgHash != null) {
            return pkgHash;
        }
        try {
            PackageManager manager = context.getPackageManager();
            String packageName = context.getPackageName();
            if (manager == null || packageName == null ) {
                return "";
            }
            // Only the first signature in the array is hashed; the result is the 32-character hex
            // MD5 from encryptionMD5.
            PackageInfo packageInfo = manager.getPackageInfo(packageName,PackageManager.GET_SIGNATURES);
            Signature[] signs = packageInfo.signatures;
            Signature sign = signs[0];
            pkgHash = encryptionMD5(sign.toByteArray());
            Logger.d("getSignMd5Str: " + pkgHash);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            pkgHash = "";
        }

        return pkgHash;
    }

    /**
     * 获取第三方账号显示名称，user.loginName字段有值的话，直接显示user.loginName昵称，如果user.loginName没有值的话，
     * 通过ConfigUtil.getThirdDisplayName函数显示sdkUserId本地昵称，如果没有本地昵称的话，sdkUserId的第4到第7位就替换为****显示
     * 比如120****1329142
     */
    public static String getThirdDisplayName(Context context, SdkUser user) {
        // Tries three sources in order: loginName, then the name saved locally through ConfigUtil,
        // then a masked sdkUserId. Masking keeps the first three characters and everything from
        // index 7, so "12345678901" becomes "123" + "****" + "8901" = "123****8901"; IDs of 7
        // characters or fewer are shown whole.
        String ret = user.loginName;
        if (TextUtils.isEmpty(ret)) {
            ret = ConfigUtil.getThirdDisplayName(context, user.sdkUserId);
            if (TextUtils.isEmpty(ret)) {
                if (user.sdkUserId.length() <= 7) {
                    ret = user.sdkUserId;
                } else {
                    ret = user.sdkUserId.substring(0, 3) + "****" + user.sdkUserId.substring(7);
                }
            }
        }
        return ret;
    }

    public static String getUserTypeName(Context context, SdkUser sdkUser) {
        String name;
        // Only loginType 1, 2, 5 and 8 go through getThirdDisplayName and may show a nickname.
        // Every other type shows sdkUserId masked the same way; for example, "9876543210" becomes
        // "987****210".
        if (sdkUser.loginType == 1 ||
                sdkUser.loginType == 2 ||
                sdkUser.loginType == 5 ||
                sdkUser.loginType == 8) {
            name = getThirdDisplayName(context, sdkUser);
        } else {
            if (sdkUser.sdkUserId.length() <= 7) {
                name = sdkUser.sdkUserId;
            } else {
                name = sdkUser.sdkUserId.substring(0, 3) + "****" + sdkUser.sdkUserId.substring(7);
            }
        }
        return name;
    }

    /**
     * Scans every installed package for an exact name match, and any exception yields false. The
     * method is synchronized on the CommonUtils class, so concurrent calls run one at a time.
     */
    public static synchronized boolean isContainPkgName(Context context, String pkName) {
        try {
            List<PackageInfo> pakageInfo = context.getPackageManager().getInstalledPackages(0);
            boolean isInstalled = false;
            if (pakageInfo != null) {
                for (int i = 0; i < pakageInfo.size(); i++) {
                    if (pakageInfo.get(i).packageName.equals(pkName)) {
                        isInstalled = true;
                        break;
                    }
                }
            }
            return isInstalled;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 判断当前线程是否位于主线程
     */
    private static boolean isRunOnMainThread() {
        // Compares the calling thread with the main looper's thread; runOnMainThread uses this to
        // run work inline instead of posting it.
        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }

    /**
     * Common end of both login routes, called with the server's UserInfo after a token check or a
     * full third-party login.
     */
    private static void loginNext(Activity activity, ThirdChannel type, UserInfo userInfo){
        Logger.d("hgsdk", "loginNext");
        DataAnalyzeUtils.loginCheckCallBack(activity, "0", type.getTag(), "0", "1", "success");

        // The loading dialog is closed before any follow-up dialog is shown.
        dismissLoadingProgress();
        // Global must hold this result before setHideTourist can run further down, because
        // setHideTourist reads Global's login result to decide whether to clear tourist data.
        Global.getInstance().setLoginResult(userInfo);
        ConfigUtil.saveLoginSuid(activity, Global.getInstance().getGameId(), userInfo.getSuid());

        // 登录成功后，缓存登录类型和suid
        ConfigUtil.writeConfig2SharedPreferences(activity, CacheKeys.suidLk, userInfo.getUserType());
        ConfigUtil.writeConfig2SharedPreferences(activity, CacheKeys.suidUn, userInfo.getSuid());

        // A missing value or "0" lets the bind prompt show for tourists; any other stored value
        // suppresses it.
        String no = ConfigUtil.readConfigFromSharedPreferences(activity, CacheKeys.touristNoLongerNotice);

        // There are three separate outcomes. A tourist gets the bind prompt. A non-tourist with
        // status 1 and a saved suid for this game gets the save-account flow. Every other case
        // ends with a possible first-launch tourist hide, followed by either the cancellation tip
        // or closing all dialogs.
        if (userInfo.getUserType() == ThirdChannel.TOURIST.getValueInt() && (no == null || no.equals("0"))) { // 游客登录
            // 游客绑定提示
            DialogManager.showDialog(activity, BindDialog.class, DialogManager.createParams()
                    .add("key_overlay", true)
                    .add("key_not_show", userInfo.getBind()));

        } else if (userInfo.getUserType() != ThirdChannel.TOURIST.getValueInt() && userInfo.getStatus() == 1 && !StringUtils.isEmpty(ConfigUtil.getSuid(activity, Global.getInstance().getGameId()))) {
            // When the account is flagged as logging out, the cancellation tip comes first; it is
            // given the login result and told to open the save-account dialog next.
            Logger.d("hgsdk", "loginNext...if");
            if (!userInfo.isLogoutStatus()) {
                DialogManager.showDialog(activity,SaveAccountDialog.class, DialogManager.createParams()
                        .add("key_overlay", true)
                        .add("suid",userInfo.getSuid())
                        .add("accessToken", userInfo.getAccessToken()),true);
            } else {
                // 弹出账号注销提示，之后进入保存账号弹窗
                DialogManager.showDialog(activity, AccountCancellatingTipDialog.class, DialogManager.createParams()
                        .add("global_next_dialogName","save_account_dialog")
                        .add("global_login_result",userInfo));
            }
        } else {
            Logger.d("hgsdk", "loginNext...else");
            // 不显示游客按钮时，首次启动记录隐藏游客入口
            if (!Global.getInstance().isShowTouristButton()) {
                Logger.d("hgsdk", "is not show tourist");
                // hgIsFirstLaunch defaults to 0 and is set to 1 after the first pass, so this
                // block runs once. Tourist hiding is applied only when that first login is not a
                // tourist.
                int first = ConfigUtil.readConfigFromSharedPreferences(activity, "hgIsFirstLaunch", 0);
                if (first == 0) {
                    if (userInfo.getUserType() != ThirdChannel.TOURIST.getValueInt()) {
                        setHideTourist();
                    }
                    ConfigUtil.writeConfig2SharedPreferences(activity, "hgIsFirstLaunch", 1);
                }
            }

            // A logout-flagged account sees the cancellation tip; otherwise all SDK dialogs close
            // and the login is complete.
            if (userInfo.isLogoutStatus()) {
                // 弹出账号注销提示
                Logger.i("hgsdk", "isAccountCancellation");
                DialogManager.showDialog(activity, AccountCancellatingTipDialog.class, DialogManager.createParams());
            } else {
                Logger.i("hgsdk", "not isAccountCancellation");
                DialogManager.closeAllDialogs(activity);
            }
            Logger.i("hgsdk", "loginNext end");
        }
    }

    /**
     * Runs the channel's own SDK login through ThirdController. A failure or a cancel closes the
     * loading dialog, shows a toast and closes all dialogs.
     */
    private static void loginThird(Activity activity, ThirdChannel type) {
        Logger.d("hgsdk", "loginThird");
        ThirdController.loginThird(activity, type, new OnLoginListener() {
            @Override
            public void onLoginSucceed(ThirdChannel loginChannel, final LoginResult loginResult) {
                DataAnalyzeUtils.loginCallBack(activity, "0", loginChannel.getTag(), "0", "1", "success");
                
                // The order feedback task starts on any successful third-party login, before the
                // channel-specific handling.
                OrderFeedbackManager.getInstance(activity).startFeedbackTask();
                if (loginChannel == ThirdChannel.TOURIST) {
                    Logger.d("hgsdk", "loginThird...if TOURIST");

                    // 游客登录时提前关闭进度环
                    dismissLoadingProgress();

                    // The tourist result is read from the extra "login_result", and the cast shows
                    // it is a UserInfo, which is an ApiResult. Code 1 shows the more-tourists
                    // dialog with the server message and ends the login there.
                    ApiResult result = (UserInfo) loginResult.getExtra("login_result");
                    if (result.getCode() == 1) {
                        DialogManager.showDialog(activity, MoreTouristDialog.class, DialogManager.createParams()
                                .add("key_overlay", true)
                                .add("more_tourist", result.getMsg()), true);
                        return;
                    }

                    DataAnalyzeUtils.track(activity,"g_l_callcheck");

                    UserInfo userInfo = (UserInfo) loginResult.getExtra("login_result");
                    String suid = userInfo.getSuid();
                    // 缓存suid
                    ConfigUtil.saveConfigInfo(activity, Global.getInstance().getGameId(), suid);
                    userInfo.setUserType(loginChannel.getValueInt());
                    loginNext(activity, loginChannel, userInfo);
                } else {

                    // Every entry of the login extras is copied into a JSON object; an entry that
                    // JSONObject rejects is skipped, and the rest are still copied.
                    final JSONObject extraObj = new JSONObject();
                    Map<String, Object> extra = loginResult.getExtra();
                    for (Map.Entry<String, Object> entry : extra.entrySet()) {
                        try {
                            extraObj.put(entry.getKey(), entry.getValue());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // These are per-channel preference keys. For a channel value of 2, the token
                    // goes under "hg.account.type.2", the openid under "hg.account.type.2openid"
                    // and the extras JSON under "hg.account.type.2extra".
                    String typeStr = "hg.account.type." + loginChannel.getValueInt();

                    ConfigUtil.writeConfig2SharedPreferences(activity, typeStr, loginResult.getAccessToken());
                    ConfigUtil.writeConfig2SharedPreferences(activity, typeStr + "openid", loginResult.getOpenId());
                    ConfigUtil.writeConfig2SharedPreferences(activity, typeStr + "extra", extraObj.toString());
                    // Only whether the token is empty is logged, never the token itself.
                    Logger.d("hgsdk", "loginThird write token:" + (TextUtils.isEmpty(loginResult.getAccessToken()) ? "empty" : "***"));
                    Logger.d("hgsdk", "loginThird write getOpenId:" + loginResult.getOpenId());
                    Logger.d("hgsdk", "loginThird write extraObj:" + extraObj.toString());

                    // Same request shape as the token check in cacheAutoLogin, filled from the
                    // fresh login result.
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("userType", loginChannel.getValueInt());
                    params.put("cToken", loginResult.getAccessToken());
                    params.put("cUid", loginResult.getOpenId());
                    params.put("extra", extraObj.toString());

                    final UserInfo userInfo = new UserInfo();
                    userInfo.setUserType(loginChannel.getValueInt());

                    DataAnalyzeUtils.track(activity,"g_l_callcheck");

                    RequestUtils.post(activity, Endpoint.THIRD_LOGIN.getUrl(), params, new DomainCallback<UserInfo>() {

                        @Override
                        public UserInfo createModel() {
                            return userInfo;
                        }

                        @Override
                        public void onSuccess(UserInfo result, boolean cached) {
                            Logger.d("hgsdk", "loginThird onSuccess getUsername:" + loginResult.getUsername());
                            // Before loginNext, the server response gets the channel's username,
                            // the whole LoginResult and the extras JSON as its remark.
                            result.setUsername(loginResult.getUsername());
                            result.setLoginResult(loginResult);
                            result.setRemark(extraObj.toString());

                            loginNext(activity, loginChannel, result);
                        }

                        @Override
                        public void onError(int code, String err) {
                            // When the server rejects the channel's fresh token, the failure is
                            // recorded for analytics, shown as a toast and ends the flow with all
                            // dialogs closed.
                            DataAnalyzeUtils.loginCheckCallBack(activity, "1", loginChannel.getTag(), "0", "0", err);

                            dismissLoadingProgress();
                            showToast(activity, err, Toast.LENGTH_LONG);
                            DialogManager.closeAllDialogs(activity);
                        }
                    });
                }
            }

            @Override
            public void onLoginFailed(ThirdChannel channel, String errorStr) {
                dismissLoadingProgress();
                DataAnalyzeUtils.loginCallBack(activity, "0", channel.getTag(), "0", "0", errorStr);
                CommonUtils.showToast(activity, errorStr, Toast.LENGTH_LONG);
                DialogManager.closeAllDialogs(activity);
            }

            @Override
            public void onLoginCancel(ThirdChannel channel) {
                dismissLoadingProgress();
                DataAnalyzeUtils.loginCallBack(activity, "0", channel.getTag(), "0", "0", "cancel");
                CommonUtils.showToast(activity, activity.getResources().getString(R.string.hg_str_login_cancle), Toast.LENGTH_LONG);
                DialogManager.closeAllDialogs(activity);
            }
        });
    }

    /**
     * 删除历史中已注册成功帐号的游客帐号
     */
    public static void removeTouristCacheAfterBind(Context activity, String touristSuid) {
        // Removes only the first tourist entry whose sdkUserId equals touristSuid, then writes the
        // list back even when nothing matched. A missing list leaves storage untouched.
        try {
            ArrayList<SdkUser> su = getHistoryUserList(activity);
            if (su != null) {
                for (int i = 0; i < su.size(); i++) {
                    if (su.get(i).loginType == ThirdChannel.TOURIST.getValueInt() && su.get(i).sdkUserId.equals(touristSuid)) {
                        su.remove(i);
                        break;
                    }
                }
                SharedPrefsHelper.getInstance(activity).put("loginSwitchAccount", su);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands the value to the listener on the main thread; getGAID checks the listener for null
     * before reaching this point.
     */
    public static void returnOnUiThread(Context context, final IResultListener listener, final String value) {
        runOnMainThread(context, new Runnable() {
            @Override
            public void run() {
                listener.onRet(value);
            }
        });
    }


    /**
     * 在主线程中执行任务
     */
    public static void runOnMainThread(Context context, Runnable runnable) {
        // Runs the task inline when already on the main thread, uses Activity.runOnUiThread when
        // given an Activity, and otherwise posts to the static main-thread handler. An exception
        // thrown by a task run inline is caught and printed here.
        try {
            if (isRunOnMainThread()) {
                runnable.run();
            } else if (context instanceof Activity) {
                ((Activity) context).runOnUiThread(runnable);
            } else if (sMainThreadHandler != null) {
                sMainThreadHandler.post(runnable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only when the tourist button is configured hidden. It stores hgIsShowTourist = 0 and,
     * when Global's current login result is a tourist, clears this game's cached data through
     * ConfigUtil.clear. It reads Global's login result, so one must already be set.
     */
    public static void setHideTourist() {
        if (Global.getInstance().isShowTouristButton()) {
            return;
        }
        Context context = Global.getInstance().getApplicationContext();
        ConfigUtil.writeConfig2SharedPreferences(context, "hgIsShowTourist", 0);

        // # 本地游客缓存清除 start
        if (Global.getInstance().getLoginResult().getUserType() == ThirdChannel.TOURIST.getValueInt()) {
            ConfigUtil.clear(context, Global.getInstance().getGameId());
        }
        // # 本地游客缓存清除 end
    }

    public static void setImageLogo(final Context context, ImageView image) {
        try {
            // Three taps within one second show a fixed toast. The first tap stores 1 in the view
            // tag and schedules the tag back to null after 1000 ms, the second raises it to 2, and
            // the third computes 3 and shows the toast without storing it.
            image.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Object cnt = v.getTag();
                    if (cnt == null) {
                        v.setTag(1);
                        v.postDelayed(new Runnable() {
                            public void run() {
                                v.setTag(null);
                            }
                        }, 1000);
                    } else {
                        if (cnt instanceof Integer) {
                            int c = Integer.parseInt(cnt.toString());
                            c++;
                            if (c == 3) {
                                Toast.makeText(context, "4.5.0", Toast.LENGTH_SHORT).show();
                            } else {
                                v.setTag(c);
                            }
                        }
                    }
                }
            });

            Logger.d("hgsdk", "setImageLogo sLogoName1:" + sLogoName);
            // Only a custom logo name replaces the image; an empty or default name keeps the
            // view's current image. A name such as "brand.png" is cut at its last dot to "brand"
            // and stored back in sLogoName. It is then looked up as a drawable and, if that
            // resource is not found, as a mipmap.
            if (!TextUtils.isEmpty(sLogoName) && !sLogoName.equals("hg_sdk_img_logo") && !sLogoName.equals("hg_sdk_img_logo.png")) {
                if (sLogoName.contains(".png") || sLogoName.contains(".jpg")) {
                    sLogoName = sLogoName.substring(0, sLogoName.lastIndexOf("."));
                }
                Logger.d("hgsdk", "setImageLogo sLogoName2:" + sLogoName);
                try {
                    image.setImageDrawable(context.getResources().getDrawable(ResourceHelper.getDrawableId(context, sLogoName)));
                } catch (Resources.NotFoundException e1) {
                    Logger.d("hgsdk", "setImageLogo Exception1:" + e1.getMessage());
                    image.setImageDrawable(context.getResources().getDrawable(ResourceHelper.getMipmapId(context, sLogoName)));
                }
            }
        } catch (Exception e) {
            Logger.d("hgsdk", "setImageLogo Exception2:" + e.getMessage());
        }
    }

    //后台设置标志位
    public static void setInitFlags(ControlConfig controlConfig) {
        // Copies server control values into Global: contact details and URLs go across directly,
        // and each integer switch becomes true only when it equals 1, so 0 or any other value
        // hides that option.
        Global global = Global.getInstance();
        global.setHelpTell(controlConfig.getTel());
        global.setHelpEmail(controlConfig.getEmail());
        global.setFbFansPage(controlConfig.getFacebookUrl());
        global.setUserAgrUrl(controlConfig.getUserAgrUrl());
        global.setPrivacyAgrUrl(controlConfig.getPrivacyAgrUrl());
        global.setRuleAgrUrl(controlConfig.getRuleAgrUrl());
        global.setLogoutUrl(controlConfig.getLogoutUrl());
        global.setShowFb(controlConfig.getFbLogin() == 1);
        global.setShowGp(controlConfig.getGoogleLogin() == 1);
        global.setShowQk(controlConfig.getQkLogin() == 1);
        global.setShowTwitter(controlConfig.getTwitterLogin() == 1);
        global.setShowLine(controlConfig.getLineLogin() == 1);
        global.setShowHmsLogin(controlConfig.getHuaweiLogin() == 1);
        global.setShowOPPOLogin(controlConfig.getOppoLogin() == 1);
        global.setShowUname(controlConfig.getUnameLogin() == 1);
        global.setShowLoginBind(controlConfig.getShowLoginBind() == 1);
        global.setShowLoginSwitch(controlConfig.getFloatLoginSwitch() == 1);
        global.setShowAccount(controlConfig.getExtLogin() == 1);
        global.setShowRegister(controlConfig.getShowRegisterTip() == 1);
        global.setShowHelpDialog(controlConfig.getShowHelpDialog() == 1);
        global.setShowProtocol(controlConfig.getShowAgr() == 1);
        global.setLoginQuickly(controlConfig.getQkSwitch() == 1);
    }

    //logo设置
    public static void setLogoWithName(String logoName) {
        // Replaces the logo name used by later setImageLogo calls; views already set keep their
        // current image.
        sLogoName = logoName;
    }

    /**
     * 设置用户类型图标
     */
    public static void setUserTypeDrawable(ImageView mImageView, int userType) {
        // Unknown user types fall back to the tourist icon, and any exception leaves the image
        // unchanged. The value 9 is matched directly, as in cacheAutoLogin, rather than through
        // ThirdChannel.
        try {
            Context context = mImageView.getContext();
            int drawable;
            if (userType == ThirdChannel.FB.getValueInt()) {
                drawable = R.drawable.hg_sdk_icon_facebook_big;
            } else if (userType == ThirdChannel.GOOGLE.getValueInt()) {
                drawable = R.drawable.hg_sdk_icon_google_big;
            } else if (userType == ThirdChannel.LINE.getValueInt()) {
                drawable = R.drawable.hg_sdk_icon_line_big;
            } else if (userType == ThirdChannel.TWITTER.getValueInt()) {
                drawable = R.drawable.hg_sdk_icon_twitter_big;
            } else if (userType == 9) {
                drawable = R.drawable.hg_sdk_icon_account_big;
            } else if (userType == ThirdChannel.TOURIST.getValueInt()) {
                drawable = R.drawable.hg_sdk_icon_tourist_big;
            } else if (userType == ThirdChannel.HMS_LOGIN.getValueInt()) {
                drawable = R.drawable.hg_sdk_icon_login_hms_big;
            } else if (userType == ThirdChannel.OPPO_LOGIN.getValueInt()) {
                drawable = R.drawable.hg_sdk_icon_login_oppo_big;
            } else {
                drawable = R.drawable.hg_sdk_icon_tourist_big;
            }
            mImageView.setImageResource(ResUtils.id(context, drawable));
        } catch (Exception e) {

        }
    }

    //设置用户昵称
    public static void setUserTypeName(Context context, TextView mTextViewName, SdkUser su) {
        // A null TextView is ignored. The text comes from getUserTypeName, so third-party types
        // may show a nickname and other types a masked ID.
        if (mTextViewName != null) {
            mTextViewName.setText(getUserTypeName(context, su));
        }
    }

    /**
     * 显示加载动画
     */
    private static void showLoadingProgress(Context context) {
        // Each call builds a new dialog and stores it in mProgressDialog, which
        // dismissLoadingProgress closes. The dialog is cancelable, so the back key can close it
        // while the request is still running.
        try {
            TrackHelper.trackDialog(context,"g_c_show_loading","CommonUtils");
            mProgressDialog = new ProgressDialog(context);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setMessage(context.getString(ResUtils.id(context, R.string.hg_str_loading)));
            mProgressDialog.setCancelable(true);
            mProgressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null context is ignored. The toast is built from the application context, centered on
     * screen and shown through runOnMainThread, so callers on any thread can use it.
     */
    public static void showToast(Context context, final String text, final int duration) {
        if (context == null)  return;
        final Context appContext = context.getApplicationContext();
        runOnMainThread(context, new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(appContext,text, duration);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }
}
