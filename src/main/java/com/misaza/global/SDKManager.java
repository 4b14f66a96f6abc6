/*
 * Offers the SDK's login, binding, payment, sharing, analytics and lifecycle calls as static
 * methods in this package. Each one calls the same-named static method of
 * com.ralsatec.global.SDKManager. Nearly all of them pass their arguments through as received and
 * return the delegate's result directly. Two differ: getSkuDetailsList wraps its listener in
 * ISkuDetailsListenerCompat, and getConfig copies the delegate's Config into this package's Config
 * type. That copy, cachedConfig, is the only state the class holds. No method here checks call
 * order, so any sequencing is left to the delegate.
 */
package com.misaza.global;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import com.misaza.global.domain.RoleInfo;
import com.misaza.global.listener.IDataEventListener;
import com.misaza.global.listener.IPermissionsPromptListener;
import com.misaza.global.listener.IProtocolListener;
import com.misaza.global.listener.IResultListener;
import com.misaza.global.listener.ISkuDetailsListener;
import com.misaza.global.listener.ISkuDetailsListenerCompat;
import com.misaza.global.listener.IStatusListener;
import com.misaza.global.listener.LoginDlgShowListener;

import java.util.List;
import java.util.Map;

/**
 * 功能: SDK 接口类
 */
public final class SDKManager {

    /**
     * A single instance, created when the class loads and shared by all callers. getConfig
     * overwrites its fields and returns it, so a reference kept from an earlier call also shows
     * later refreshes.
     */
    private static final com.misaza.global.Config cachedConfig = new Config();

    /**
     * Static facade over com.ralsatec.global.SDKManager; each method forwards its arguments
     * unchanged.
     */
    public static void retryRequestPermission(Activity activity, int requestCode) {
        com.ralsatec.global.SDKManager.retryRequestPermission(activity, requestCode);
    }

    public static void requestSharePermission(Activity activity, Bitmap bitmap, int queryScreenshots, IPermissionsPromptListener iPermissionsPromptListener) {
        com.ralsatec.global.SDKManager.requestSharePermission(activity, bitmap, queryScreenshots, iPermissionsPromptListener);
    }


    /**
     * 初始化并创建 SDK
     */
    public static void init(Activity activity, Config appConfig) {
        // appConfig is handed over as received. getConfig later reads the delegate's current
        // config back, not this object.
        com.ralsatec.global.SDKManager.init(activity, appConfig);
    }

    /**
     * 提交错误日志
     */
    public static void uploadIssues(Activity activity) {
        com.ralsatec.global.SDKManager.uploadIssues(activity);
    }

    /**
     * 初始化Oppo平台SDK
     */
    public static void initOppoSdk(Context context, String appSecret) {
        com.ralsatec.global.SDKManager.initOppoSdk(context, appSecret);
    }

    /**
     * 初始化Vivo平台SDK
     */
    public static void initVivoSdk(Context context, String appOppKey) {
        com.ralsatec.global.SDKManager.initVivoSdk(context, appOppKey);
    }

    /**
     * 初始化AGConnect
     */
    public static void initAGConnect(Context context) {
        com.ralsatec.global.SDKManager.initAGConnect(context);
    }

    /**
     * 获取SDK数据
     *
     * @return 配置的 Config 数据
     */
    public static Config getConfig() {
        // Copies field by field from the underlying Config into the cached com.misaza.global.Config,
        // so callers get this package's type.
        com.ralsatec.global.Config config = com.ralsatec.global.SDKManager.getConfig();
        // Each listed field is overwritten on every call, so for these fields the cache mirrors
        // the delegate's current values.
        cachedConfig.setCdnAddress(config.getCdnAddress());
        cachedConfig.setCpUid(config.getCpUid());
        cachedConfig.setDirectAddress(config.getDirectAddress());
        cachedConfig.setGameId(config.getGameId());
        cachedConfig.setLog(config.isLog());
        cachedConfig.setProductCode(config.getProductCode());
        cachedConfig.setProductKey(config.getProductKey());
        cachedConfig.setUrlServer(config.getUrlServer());
        cachedConfig.setSilentLogin(config.isSilentLogin());
        cachedConfig.setProjectId(config.getProjectId());
        // Third-party entries are only added or overwritten, never removed here. A key dropped
        // from the delegate's map stays in cachedConfig from an earlier call. The loop also needs
        // the delegate's config and its third-party map to be non-null, or it throws.
        Map<String, Object> cacheExtraMap = config.getThirdConfig();
        for (Map.Entry<String, Object> entry : cacheExtraMap.entrySet()) {
            cachedConfig.putThirdExtra(entry.getKey(), entry.getValue());
        }
        // Returns the shared instance itself, not a fresh copy, so changes a caller makes to it
        // persist until the next getConfig overwrites them.
        return cachedConfig;
    }

    /**
     * 新的登录系统，初始化后调用该方法可拉起登录界面
     *
     * @param loginListener 用于返回用户数据与错误信息
     */
    public static void startLogin(Activity activity, OnResultListener loginListener) {
        com.ralsatec.global.SDKManager.startLogin(activity, loginListener);
    }

    /**
     * customUI is passed on untouched. This overload and the two-argument one reach different
     * delegate overloads.
     */
    public static void startLogin(Activity activity, int customUI, OnResultListener loginListener) {
        com.ralsatec.global.SDKManager.startLogin(activity, customUI, loginListener);
    }

    /**
     * 游客登录
     */
    @Deprecated
    public static void startTouristLogin(Activity activity, OnResultListener loginListener) {
        // The Deprecated annotation only produces warnings when callers compile; the call still
        // forwards like the others. The same holds for each deprecated method below.
        com.ralsatec.global.SDKManager.startTouristLogin(activity, loginListener);
    }

    /**
     * twitter登录，若渠道未同步无效
     */
    public static void twitterLogin(Activity activity, OnResultListener loginListener) {
        com.ralsatec.global.SDKManager.twitterLogin(activity, loginListener);
    }

    /**
     * LINE登录，若渠道未同步无效
     */
    public static void lineLogin(Activity activity, OnResultListener loginListener) {
        com.ralsatec.global.SDKManager.lineLogin(activity, loginListener);
    }

    /**
     * 邮箱登录，若渠道未同步无效
     */
    public static void accountPasswordLogin(Activity activity, OnResultListener loginListener) {
        com.ralsatec.global.SDKManager.accountPasswordLogin(activity, loginListener);
    }

    public static void quickLogin(Activity activity, OnResultListener loginListener) {
        com.ralsatec.global.SDKManager.quickLogin(activity, loginListener);
    }

    /**
     * 绑定账号
     */
    public static void startBind(Activity activity) {
        com.ralsatec.global.SDKManager.startBind(activity);
    }

    /**
     * 绑定账号，已绑定则调用为登录
     */
    public static void startBind(Activity activity, int type, OnResultListener loginListener) {
        // type is passed on untouched. Unlike the one-argument startBind, this overload gives the
        // delegate a listener to report through.
        com.ralsatec.global.SDKManager.startBind(activity, type, loginListener);
    }

    /**
     * 绑定Twitter用户
     */
    public static void bindTwitter(Activity activity, OnResultListener loginListener) {
        com.ralsatec.global.SDKManager.bindTwitter(activity, loginListener);
    }

    /**
     * 绑定LINE用户
     */
    public static void bindLine(Activity activity, OnResultListener loginListener) {
        com.ralsatec.global.SDKManager.bindLine(activity, loginListener);
    }

    /**
     * 绑定GOOGLE用户
     */
    public static void bindGoogle(Activity activity, OnResultListener loginListener) {
        com.ralsatec.global.SDKManager.bindGoogle(activity, loginListener);
    }

    /**
     * 绑定FACEBOOK用户
     */
    public static void bindFacebook(Activity activity, OnResultListener loginListener) {
        com.ralsatec.global.SDKManager.bindFacebook(activity, loginListener);
    }

    /**
     * 获取绑定状态
     */
    public static void getBindState(Activity activity, OnResultListener loginListener) {
        com.ralsatec.global.SDKManager.getBindState(activity, loginListener);
    }

    /**
     * 用于SUID拉取密码界面
     *
     * @param listener 密码生成流程状态监听,如用户手动关闭密码界面返回
     */
    public static void setSuidPassword(Activity activity, IStatusListener listener) {
        // Takes an IStatusListener rather than the OnResultListener that the login and bind calls
        // use.
        com.ralsatec.global.SDKManager.setSuidPassword(activity, listener);
    }

    /**
     * 设置账号密码
     */
    public static void setAccountPassword(Activity activity, String password, OnResultListener listener) {
        com.ralsatec.global.SDKManager.setAccountPassword(activity, password, listener);
    }

    /**
     * SUID密码登录接口
     */
    public static void startLoginWithSuid(Activity activity, String suid, String password
            , OnResultListener loginListener) {
        com.ralsatec.global.SDKManager.startLoginWithSuid(activity, suid, password, loginListener);
    }

    /**
     * 邮箱账号密码登录接口
     */
    public static void startLoginWithAccount(Activity activity, String account, String password
            , OnResultListener loginListener) {
        com.ralsatec.global.SDKManager.startLoginWithAccount(activity, account, password, loginListener);
    }

    /**
     * 邮箱注册接口
     */
    public static void registerAccount(Activity activity, OnResultListener listener) {
        com.ralsatec.global.SDKManager.registerAccount(activity, listener);
    }

    /**
     * 设置Logo
     */
    public static void setLogoWithName(String name) {
        com.ralsatec.global.SDKManager.setLogoWithName(name);
    }

    /**
     * 允许游客转正的入口
     */
    public static void suidLogin(Activity activity, OnResultListener loginListener) {
        com.ralsatec.global.SDKManager.suidLogin(activity, loginListener);
    }

    /**
     * 显示注册入口的登录界面
     */
    public static void showRegister(Activity activity, OnResultListener loginListener) {
        com.ralsatec.global.SDKManager.showRegister(activity, loginListener);
    }

    /**
     * 设置预校验结果接口
     */
    public static void setPreTokenListener(OnResultListener listener) {
        com.ralsatec.global.SDKManager.setPreTokenListener(listener);
    }

    /**
     * 设置是否显示游客登录按钮
     */
    public static void setShowTouristButton(boolean allowTouristLogin) {
        com.ralsatec.global.SDKManager.setShowTouristButton(allowTouristLogin);
    }

    /**
     * Deprecated like the others, but it still reaches the delegate's own autoLogin.
     */
    @Deprecated
    public static void autoLogin(Activity activity, OnResultListener loginListener) {
        com.ralsatec.global.SDKManager.autoLogin(activity, loginListener);
    }

    @Deprecated
    public static void startJpVLogin(Activity activity, OnResultListener loginListener) {
        com.ralsatec.global.SDKManager.startJpVLogin(activity, loginListener);
    }

    /**
     * 设置密码界面
     */
    @Deprecated
    public static void setPasswordWithUI(Activity activity) {
        com.ralsatec.global.SDKManager.setPasswordWithUI(activity);
    }

    @Deprecated
    public static void switchAccount(Activity activity) {
        com.ralsatec.global.SDKManager.switchAccount(activity);
    }

    /**
     * The switchAccount overloads differ only in whether they pass a listener and customUI. Each
     * maps one-to-one onto the delegate overload with the same parameters.
     */
    public static void switchAccount(Activity activity, OnResultListener loginListener) {
        com.ralsatec.global.SDKManager.switchAccount(activity, loginListener);
    }

    public static void switchAccount(Activity activity, int customUI, OnResultListener loginListener) {
        com.ralsatec.global.SDKManager.switchAccount(activity, customUI, loginListener);
    }

    @Deprecated
    public static void switchAccountWithUI(Activity activity, OnResultListener loginListener) {
        com.ralsatec.global.SDKManager.switchAccountWithUI(activity, loginListener);
    }

    /**
     * logout and the deprecated loginOut below call two separate delegate methods; neither is
     * routed through the other here.
     */
    public static void logout(Activity activity) {
        com.ralsatec.global.SDKManager.logout(activity);
    }

    @Deprecated
    public static void loginOut(Activity activity) {
        com.ralsatec.global.SDKManager.loginOut(activity);
    }

    public static void clearData(Activity activity) {
        com.ralsatec.global.SDKManager.clearData(activity);
    }

    /**
     * 充值并校验是否完成支付
     */
    public static void startPay(Activity activity, OrderInfo orderInfo, OnResultListener onResultListener) {
        // orderInfo is not checked here. Because the method is void, any outcome can reach the
        // caller only through onResultListener.
        com.ralsatec.global.SDKManager.startPay(activity, orderInfo, onResultListener);
    }

    /**
     * 启动XSOLLA支付
     */

    public static void startXsollaPay(Activity activity, Bundle payBundle, boolean fullScreen) {
        // payBundle and fullScreen are passed through as received; nothing in the bundle is read
        // or changed here.
        com.ralsatec.global.SDKManager.startXsollaPay(activity, payBundle, fullScreen);
    }

    //获取所有商品信息
    public static void getSkuDetailsList(Activity activity, List<String> skuId, ISkuDetailsListener skuDetailsListener) {
        // This is the only forwarder that changes an argument: the delegate receives the caller's
        // listener wrapped in an ISkuDetailsListenerCompat, not the listener itself.
        com.ralsatec.global.SDKManager.getSkuDetailsList(activity, skuId, new ISkuDetailsListenerCompat(skuDetailsListener));
    }

    /**
     * The two track overloads reach different delegate overloads. This one sends an event name and
     * a description, and the next one sends a single string.
     */
    public static void track(Context mContext, String eventName, String description) {
        com.ralsatec.global.SDKManager.track(mContext, eventName, description);
    }

    public static void track(Context mContext, String isFirstDay) {
        com.ralsatec.global.SDKManager.track(mContext, isFirstDay);
    }

    public static void startAnalyze(Context mContext, String eventName) {
        com.ralsatec.global.SDKManager.startAnalyze(mContext, eventName);
    }

    public static void setDataEventListener(IDataEventListener dataEventListener) {
        com.ralsatec.global.SDKManager.setDataEventListener(dataEventListener);
    }

    // 拉起协议弹窗
    public static boolean ShowProtocolDialog(Activity activity, String productCode) {
        // Returns the delegate's boolean unchanged; nothing here records whether the dialog was
        // shown.
        return com.ralsatec.global.SDKManager.ShowProtocolDialog(activity, productCode);
    }

    public static void setAccountCancellationListener(OnResultListener onResultListener){
        com.ralsatec.global.SDKManager.setAccountCancellationListener(onResultListener);
    }

    public static void setLoginDlgShowListener(LoginDlgShowListener listener) {
        com.ralsatec.global.SDKManager.setLoginDlgShowListener(listener);
    }

    public static void accountCancellation(Activity activity){
        com.ralsatec.global.SDKManager.accountCancellation(activity);
    }

    public static void accountUnCancellation(Context context, OnResultListener onResultListener){
        com.ralsatec.global.SDKManager.accountUnCancellation(context, onResultListener);
    }

    public static String getUserAgreement() {
        // These getters read from the delegate on each call and cache nothing, unlike getConfig.
        return com.ralsatec.global.SDKManager.getUserAgreement();
    }

    public static String getPrivacyAgreement() {
        return com.ralsatec.global.SDKManager.getPrivacyAgreement();
    }

    public static String getGameManagementAgreement() {
        return com.ralsatec.global.SDKManager.getGameManagementAgreement();
    }

    public static String getDeviceID(Activity activity) {
        return com.ralsatec.global.SDKManager.getDeviceID(activity);
    }

    public static int getVersionCode() {
        return com.ralsatec.global.SDKManager.getVersionCode();
    }

    public static String getVersionName() {
        return com.ralsatec.global.SDKManager.getVersionName();
    }

    public static String getVersionDate() {
        return com.ralsatec.global.SDKManager.getVersionDate();
    }

    public static String getVersionDesc() {
        return com.ralsatec.global.SDKManager.getVersionDesc();
    }

    public static String getProjectId() {
        return com.ralsatec.global.SDKManager.getProjectId();
    }

    /**
     * All four arguments are passed on, including permissions and grantResults, whereas the BDC
     * connector keeps only the request code.
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        com.ralsatec.global.SDKManager.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    public static void queryTicket(Activity activity) {
        com.ralsatec.global.SDKManager.queryTicket(activity);
    }

    public static void openFBSharePhoto(Activity activity, Bitmap bitmap, FBShareListener fbShareListener){
        com.ralsatec.global.SDKManager.openFBSharePhoto(activity, bitmap, fbShareListener);
    }

    public static void openFBShareVideo(Activity activity, Uri uri, FBShareListener fbShareListener){
        com.ralsatec.global.SDKManager.openFBShareVideo(activity, uri, fbShareListener);
    }

    public static void openFBShareLink(Activity activity, String contentUrl, String quote, String shareHashTag, String content, FBShareListener fbShareListener){
        com.ralsatec.global.SDKManager.openFBShareLink(activity, contentUrl, quote, shareHashTag, content, fbShareListener);
    }

    public static void openTWShare(Activity activity, String content, Bitmap bitmap) {
        com.ralsatec.global.SDKManager.openTWShare(activity, content, bitmap);
    }

    public static void twitterShare(Activity activity, Bitmap bitmap, IPermissionsPromptListener permissionsPromptListener){
        com.ralsatec.global.SDKManager.twitterShare(activity, bitmap, permissionsPromptListener);
    }

    public static void showSettingPrompt(Activity activity){
        com.ralsatec.global.SDKManager.showSettingPrompt(activity);
    }

    /**
     * onActivityResult takes an Activity while onFBActivityResult takes a Context. Both forward
     * the request code, result code and Intent unchanged.
     */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data){
        com.ralsatec.global.SDKManager.onActivityResult(activity, requestCode, resultCode, data);
    }

    public static void onFBActivityResult(Context context, int requestCode, int resultCode, Intent data){
        com.ralsatec.global.SDKManager.onFBActivityResult(context, requestCode, resultCode, data);
    }

    /**
     * roleInfo is passed on as received, without being copied or checked here.
     */
    public static void setRoleInfo(Activity activity, RoleInfo roleInfo){
        com.ralsatec.global.SDKManager.setRoleInfo(activity, roleInfo);
    }

    /**
     * Because the method is void, the identifier can only reach the caller through
     * iResultListener.
     */
    public static void getGAID(Context context, IResultListener iResultListener) {
        com.ralsatec.global.SDKManager.getGAID(context, iResultListener);
    }

    public static void getProtocolInfo(Context context, IProtocolListener iProtocolListener){
        com.ralsatec.global.SDKManager.getProtocolInfo(context, iProtocolListener);
    }

    public static void lineShare(Activity activity, Bitmap bitmap, IPermissionsPromptListener permissionsPromptListener){
        com.ralsatec.global.SDKManager.lineShare(activity, bitmap, permissionsPromptListener);
    }
}
