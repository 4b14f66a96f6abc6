/*
 * Shows the stored login history of one device as a card for the selected account, with a
 * drop-down list for picking or deleting other stored accounts, and logs in with the selected
 * account. The static sdkUsers list is loaded from the stored history in loadAccountData, then
 * ordered by handleData, which rebuilds the adapter and sets currentUser for the card. doLogin
 * first tries tryThirdAutoLogin with a stored third-party token and falls back to the interactive
 * ThirdController flow, whose callbacks on this dialog send the token to the third-login endpoint.
 * Every successful path ends in handleLoginResult, which saves the login and picks the next
 * dialog.
 */
package com.ralsatec.global.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralsatec.global.OnResultListener;
import com.ralsatec.global.R;
import com.ralsatec.global.analyze.DataAnalyzeUtils;
import com.ralsatec.global.bean.SdkUser;
import com.ralsatec.global.constants.CacheKeys;
import com.ralsatec.global.constants.ServerConfig.Endpoint;
import com.ralsatec.global.domain.ApiResult;
import com.ralsatec.global.domain.UserInfo;
import com.ralsatec.global.login.LoginFlow;
import com.ralsatec.global.feedback.OrderFeedbackManager;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.http.DomainCallback;
import com.ralsatec.global.oversea.DateFormatUtils;
import com.ralsatec.global.third.ThirdChannel;
import com.ralsatec.global.third.ThirdController;
import com.ralsatec.global.third.domain.LoginResult;
import com.ralsatec.global.third.interfaces.OnLoginListener;
import com.ralsatec.global.ui.adapter.LoginHistoryAdapter;
import com.ralsatec.global.ui.dialog.manger.BaseDialog;
import com.ralsatec.global.ui.dialog.manger.DialogManager;
import com.ralsatec.global.utils.CommonUtils;
import com.ralsatec.global.utils.ConfigUtil;
import com.ralsatec.global.utils.Logger;
import com.ralsatec.global.utils.RequestUtils;
import com.ralsatec.global.utils.ResUtils;
import com.ralsatec.global.utils.SharedPrefsHelper;
import com.ralsatec.global.utils.StringUtils;
import com.ralsatec.global.widget.fancybuttons.FancyButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号管理弹窗
 */
public class LoginHistoryDialog extends BaseDialog implements OnLoginListener {


    /**
     * Account shown on the card and used by the login button; set only through setCurrentUser, and
     * null when no stored account is marked as the latest login.
     */
    private SdkUser currentUser;
    /**
     * 历史记录集合
     */
    static ArrayList<SdkUser> sdkUsers = new ArrayList<>();


    //当前的账号类型图标
    protected ImageView accountIcon;
    /**
     * 用户名称
     */
    protected TextView nameText;
    // 最后一次登录时间
    protected TextView lastLoginText;
    //常用
    protected TextView commonTag;

    // 多账号布局
    protected LinearLayout moreAccountLayout;

    /**
     * Starts doLogin with currentUser.
     */
    protected FancyButton loginButton;


    /**
     * 弹出窗 登录历史账号
     */
    private PopupWindow mPopWindow = null;

    /**
     * Opens IndexDialog so a new account can be added.
     */
    protected LinearLayout addAccountLayout;

    //帮助中心
    protected LinearLayout helpLayout;
    /**
     * Row holding the account card; the account drop-down is anchored to it and takes its width
     * and, per row, its height.
     */
    protected FrameLayout itemRoot;


    /**
     * Rebuilt by every handleData call, so the popup built next shows the current order of
     * accounts.
     */
    private LoginHistoryAdapter accountAdapter;


    /**
     * Creating the dialog records a login-window event straight away, before its views are set up.
     */
    public LoginHistoryDialog(Activity activity) {
        super(activity);
        DataAnalyzeUtils.showLoginWindow(this.activity);
    }


    /**
     * Adds nothing to the base handling of the passed parameters.
     */
    @Override
    public void setParams(Map<String, Object> paramsMap) {
        super.setParams(paramsMap);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.hg_sdk_layout_login_history;
    }

    /**
     * A stored account list of one or more entries opens the drop-down; the y offset of minus the
     * row height moves the popup up from the anchor's bottom edge so that it covers the account
     * row.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view == moreAccountLayout) {//多帐号登录界面
            if (sdkUsers.size() >= 1) {
                mPopWindow = getAccountPopupWindow();
                mPopWindow.showAsDropDown(itemRoot, 0, -itemRoot.getMeasuredHeight());
            }
        } else if (view == loginButton) {//登录
            doLogin(currentUser);
        } else if (view == addAccountLayout) {
            DialogManager.showDialog(getActivity(), IndexDialog.class, DialogManager.createParams().add("key_overlay", true).add("dialog_back", true));
        } else if (view == helpLayout) {
            // 显示客服界面
            DialogManager.showDialog(activity, HelpSupportDialog.class,
                    createParams().add("key_overlay", true));
        }
    }

    /**
     * Cancel and failure clear the login flag and drop any pending dismissTask before hiding the
     * loading view, so a delayed dismiss from refreshData cannot run after this.
     */
    @Override
    public void onLoginCancel(final ThirdChannel channel) {
        DataAnalyzeUtils.loginCallBack(activity, "1", channel.getTag(), "0", "0", "cancel");
        isLoginIng = false;
        handler.removeCallbacks(dismissTask);
        showShortToast(getString(R.string.hg_str_login_cancle));
        hideLoading();
    }

    @Override
    public void onLoginFailed(final ThirdChannel channel, String msg) {
        DataAnalyzeUtils.loginCallBack(activity, "1", channel.getTag(), "0", "0", msg);
        isLoginIng = false;
        handler.removeCallbacks(dismissTask);
        showShortToast(msg);
        hideLoading();
    }

    /**
     * Tourist logins come back with a server result in the extras; any other channel has its token
     * sent to the third-login endpoint from here.
     */
    @Override
    public void onLoginSucceed(final ThirdChannel channel, final LoginResult loginResult) {//第三方登录回调
        DataAnalyzeUtils.loginCallBack(activity, "1", channel.getTag(), "0", "1", "success");
        isLoginIng = false;
        handler.removeCallbacks(dismissTask);
        OrderFeedbackManager.getInstance(activity).startFeedbackTask();
        if (channel == ThirdChannel.TOURIST) {
            ApiResult result = (UserInfo) loginResult.getExtra("login_result");
            // A result code of 1 means the device has more tourist accounts; the result message is
            // passed to MoreTouristDialog and no login is saved.
            if (result.getCode() == 1) {
                // 显示 更多游客账号
                hideLoading();
                DialogManager.showDialog(getActivity(), MoreTouristDialog.class, createParams()
                        .add("key_overlay", true)
                        .add("more_tourist", result.getMsg()), true);
            } else {
                DataAnalyzeUtils.track(activity, "g_l_callcheck");
                UserInfo obj = (UserInfo) loginResult.getExtra("login_result");
                String suid = obj.getSuid();
                ConfigUtil.saveConfigInfo(activity, Global.getInstance().getGameId(), suid);
                obj.setUserType(channel.getValueInt());
                handleLoginResult(channel, obj);
            }
        } else {
            // 获取第三方登录后额外信息
            JSONObject extra = new JSONObject();
            // A key whose value JSONObject rejects is logged and left out, so the rest of the
            // extras are still sent.
            Iterator<Map.Entry<String, Object>> iterator = loginResult.getExtra().entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Object> next = iterator.next();
                try {
                    extra.put(next.getKey(), next.getValue());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The channel's numeric value sets the key; for a value of 3 the token, open id and
            // extras go under hg.account.type.3, hg.account.type.3openid and
            // hg.account.type.3extra.
            String saveToken = "hg.account.type." + channel.getValueInt();
            ConfigUtil.writeConfig2SharedPreferences(activity, saveToken, loginResult.getAccessToken());
            ConfigUtil.writeConfig2SharedPreferences(activity, saveToken + "openid", loginResult.getOpenId());
            ConfigUtil.writeConfig2SharedPreferences(activity, saveToken + "extra", extra.toString());

            HashMap<String, Object> params = new HashMap<>();
            params.put("userType", channel.getValueInt());
            params.put("cToken", loginResult.getAccessToken());
            params.put("cUid", loginResult.getOpenId());
            params.put("extra", extra.toString());

            // The request fills this prepared model, so the user type set here is kept on the
            // result passed to onSuccess.
            final UserInfo userInfo = new UserInfo();
            userInfo.setUserType(channel.getValueInt());
            DataAnalyzeUtils.track(activity, "g_l_callcheck");
            RequestUtils.request(getActivity(),
                    Endpoint.THIRD_LOGIN.getUrl(),
                    params,
                    new DomainCallback<UserInfo>() {
                        @Override
                        public UserInfo createModel() {
                            return userInfo;
                        }

                        @Override
                        public void onSuccess(UserInfo domainModel, boolean fromCache) {
                            // The response does not carry the name, the login result or the
                            // extras, so they are copied in from the third-party login before the
                            // result is handled.
                            domainModel.setUsername(loginResult.getUsername());
                            domainModel.setLoginResult(loginResult);
                            domainModel.setRemark(extra.toString());
                            handleLoginResult(channel, domainModel);
                        }

                        @Override
                        public void onError(final int errorCode, final String errorMessage) {
                            DataAnalyzeUtils.loginCheckCallBack(activity, "1", channel.getTag(), "0", "0", errorMessage);
                            showShortToast(errorMessage);
                            hideLoading();
                        }
                    });
        }
    }

    @Override
    protected void initViews() {
        Logger.d("hgsdk.LoginHistoryDialog", "initView");
        itemRoot = findViewById(R.id.item_root);
        helpLayout = findViewByResId(R.id.img_help);
        helpLayout.setOnClickListener(this);
        // The help entry is hidden when the global setting turns the help dialog off.
        if (!Global.getInstance().isShowHelpDialog()) {
            helpLayout.setVisibility(View.GONE);
        }

        accountIcon = findViewByResId(R.id.imgAcIcon);
        nameText = findViewByResId(R.id.txtName);
        lastLoginText = findViewByResId(R.id.txtTime);
        commonTag = findViewByResId(R.id.txtCommon);
        moreAccountLayout = findViewByResId(R.id.layout_more_account);
        // 显示多账号布局界面
        moreAccountLayout.setVisibility(View.VISIBLE);
        moreAccountLayout.setOnClickListener(this);

        // 登录按钮
        loginButton = findViewById(R.id.btnLogin);
        loginButton.setOnClickListener(this);

        // 添加账号
        addAccountLayout = findViewByResId(R.id.layout_add_new_account);
        addAccountLayout.setOnClickListener(this);

        // 设置 logo 图
        ImageView imgLogo = findViewByResId(R.id.img_logo);
        CommonUtils.setImageLogo(activity, imgLogo);

        refreshData();
    }

    @Override
    protected void onInitFinished() {
        super.onInitFinished();
        // The root keeps a fixed shape: a narrow width of 600 px gives a height of 646 px (600 ×
        // 1.077 = 646.2, truncated).
        FrameLayout.LayoutParams loginRootParams = new FrameLayout.LayoutParams(getWideWidth(), (int) ((getNarrowWidth() * 1.077)));
        loginRootParams.gravity = Gravity.CENTER;
        findViewByResId(R.id.layout_root).setLayoutParams(loginRootParams);
    }

    /**
     * Set just before an interactive or account-and-password login starts, and cleared by the
     * login callbacks or by refreshData.
     */
    private boolean isLoginIng = false;
    /**
     * Posted by refreshData with a one-second delay, and removed again by each third-party login
     * callback.
     */
    private Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            dismissLoading();
        }
    };

    private void dismissLoading() {
        hideLoading();
    }


    /**
     * 登录操作
     */
    private void doLogin(SdkUser curSdkUser) {
        // With no account selected, a toast is shown and the index dialog is opened to start a
        // fresh login.
        if (curSdkUser == null) {
            Logger.d("hgsdk", "doLogin loginType:null");
            showShortToast(getString(ResUtils.id(this.activity, R.string.hg_str_login_account_invalid)));
            // 显示登录对话框
            DialogManager.showDialog(getActivity(), IndexDialog.class, DialogManager.createParams().add("key_overlay", true));
            return;
        }
        // Each third-party channel shows the loading view first, then returns early when a stored
        // token lets tryThirdAutoLogin handle the login; the interactive login only runs when no
        // token is stored.
        int type = curSdkUser.loginType;
        Logger.d("hgsdk", "doLogin loginType:" + type);
        final ThirdChannel thirdChannel;
        if (type == ThirdChannel.TOURIST.getValueInt()) {
            showLoading();
            thirdChannel = ThirdChannel.TOURIST;
            if (tryThirdAutoLogin(curSdkUser, thirdChannel)) return;
            isLoginIng = true;
            ThirdController.loginThird(activity, thirdChannel, LoginHistoryDialog.this);
        } else if (type == ThirdChannel.FB.getValueInt()) {
            showLoading();
            thirdChannel = ThirdChannel.FB;
            if (tryThirdAutoLogin(curSdkUser, thirdChannel)) return;
            isLoginIng = true;
            ThirdController.loginThird(getActivity(), thirdChannel, LoginHistoryDialog.this);
        } else if (type == ThirdChannel.GOOGLE.getValueInt()) {
            showLoading();
            thirdChannel = ThirdChannel.GOOGLE;
            if (tryThirdAutoLogin(curSdkUser, thirdChannel)) return;
            isLoginIng = true;
            ThirdController.loginThird(activity, thirdChannel, LoginHistoryDialog.this);
        } else if (type == ThirdChannel.TWITTER.getValueInt()) {
            showLoading();
            thirdChannel = ThirdChannel.TWITTER;
            if (tryThirdAutoLogin(curSdkUser, thirdChannel)) return;
            isLoginIng = true;
            ThirdController.loginThird(activity, thirdChannel, LoginHistoryDialog.this);
        } else if (type == ThirdChannel.LINE.getValueInt()) {
            showLoading();
            thirdChannel = ThirdChannel.LINE;
            if (tryThirdAutoLogin(curSdkUser, thirdChannel)) return;
            isLoginIng = true;
            ThirdController.loginThird(activity, thirdChannel, LoginHistoryDialog.this);
        } else if (type == 9) {
            isLoginIng = true;
            LoginFlow.loginWithAccount(activity, curSdkUser.loginName, curSdkUser.password, new OnResultListener() {
                @Override
                public void onResult(Intent result) {
                    DialogManager.closeAllDialogs(activity);
                }
            });
        } else if (type == ThirdChannel.HMS_LOGIN.getValueInt()) {
            showLoading();
            thirdChannel = ThirdChannel.HMS_LOGIN;
            if (tryThirdAutoLogin(curSdkUser, thirdChannel)) return;
            isLoginIng = true;
            ThirdController.loginThird(activity, thirdChannel, LoginHistoryDialog.this);
        } else if (type == ThirdChannel.OPPO_LOGIN.getValueInt()) {
            showLoading();
            isLoginIng = true;
            ThirdController.loginThird(activity, ThirdChannel.OPPO_LOGIN, LoginHistoryDialog.this);
        }
    }

    // 处理登录结果
    private void handleLoginResult(ThirdChannel thirdtype, UserInfo obj) {
        DataAnalyzeUtils.loginCheckCallBack(activity, "1", thirdtype.getTag(), "0", "1", "success");
        hideLoading();
        Global.getInstance().setLoginResult(obj);
        ConfigUtil.saveLoginSuid(activity, Global.getInstance().getGameId(), obj.getSuid());
        ConfigUtil.writeConfig2SharedPreferences(activity, CacheKeys.suidLk, obj.getUserType());
        ConfigUtil.writeConfig2SharedPreferences(activity, CacheKeys.suidUn, obj.getSuid());

        // Tourists see the bind dialog unless this stored flag is set to something other than "0".
        String notCheckBind = ConfigUtil.readConfigFromSharedPreferences(activity, CacheKeys.touristNoLongerNotice);

        //是游客登录，那么就弹出游客绑定界面
        if (obj.getUserType() == ThirdChannel.TOURIST.getValueInt() && (notCheckBind == null || notCheckBind.equals("0"))) {
            DialogManager.showDialog(getActivity(), BindDialog.class, createParams().add("key_overlay", true).add("key_not_show", obj.getBind()));
        } else if (obj.getUserType() != ThirdChannel.TOURIST.getValueInt() && obj.getStatus() == 1 && !StringUtils.isEmpty(ConfigUtil.getSuid(activity, Global.getInstance().getGameId()))) {
            if (!obj.isLogoutStatus()) {
                DialogManager.showDialog(
                        getActivity(),
                        SaveAccountDialog.class,
                        createParams()
                                .add("key_overlay", true)
                                .add("suid", obj.getSuid())
                                .add("accessToken", obj.getAccessToken()), true
                );
            } else {
                DialogManager.showDialog(activity, AccountCancellatingTipDialog.class, DialogManager.createParams()
                        .add("global_next_dialogName", "save_account_dialog")
                        .add("global_login_result", obj));
            }

        } else {
            // When tourist login is hidden, only the first launch after install runs this: a
            // non-tourist login hides the tourist option, and the flag is set to 1 whatever the
            // login type.
            if (!Global.getInstance().isShowTouristButton()) {
                int firstLogin = ConfigUtil.readConfigFromSharedPreferences(activity, "hgIsFirstLaunch", 0);
                if (firstLogin == 0) {
                    //只显示渠道账号 登录
                    if (obj.getUserType() != ThirdChannel.TOURIST.getValueInt()) {
                        CommonUtils.setHideTourist();
                    }
                    ConfigUtil.writeConfig2SharedPreferences(activity, "hgIsFirstLaunch", 1);
                }
            }
            if (!obj.isLogoutStatus()) {
                DialogManager.closeAllDialogs(activity);
            } else {
                DialogManager.showDialog(activity, AccountCancellatingTipDialog.class, DialogManager.createParams());
            }
        }
    }

    // 尝试快速登录
    private boolean tryThirdAutoLogin(final SdkUser curSdkUser, final ThirdChannel thirdChannel) {
        DataAnalyzeUtils.track(activity, "thirdAutoLogin");
        String cToken = "";
        String cUid = "";
        String extra = "";
        // Reads the stored history again instead of using sdkUsers, since the token, open id and
        // extras are held in the stored entries.
        ArrayList<SdkUser> sdkUserArrayList = CommonUtils.getHistoryUserList(activity);
        if (sdkUserArrayList != null) {
            int itemRemove = -1;
            // Only this account's own stored entry gives the token; with none stored the token
            // stays empty.
            for (int i = 0; i < sdkUserArrayList.size(); i++) {
                if (sdkUserArrayList.get(i).sdkUserId.equals(curSdkUser.sdkUserId)) {
                    itemRemove = i;
                    break;
                }
            }
            if (itemRemove >= 0) {
                SdkUser removeUser = sdkUserArrayList.get(itemRemove);
                cToken = removeUser.thirdToken;
                cUid = removeUser.openid;
                extra = removeUser.extra;
            }
        }
        if (StringUtils.isEmpty(cToken)) {
            return false;
        }
        DataAnalyzeUtils.chooseLoginType(activity, "0", thirdChannel.getTag(), "0");
        HashMap<String, Object> params = new HashMap<>();
        params.put("userType", thirdChannel.getValueInt());
        params.put("cToken", cToken);
        params.put("cUid", cUid);
        params.put("extra", extra);
        final UserInfo userInfo = new UserInfo();
        userInfo.setUserType(thirdChannel.getValueInt());
        RequestUtils.request(getActivity(), Endpoint.THIRD_LOGIN.getUrl(), params,
                new DomainCallback<UserInfo>() {
                    @Override
                    public UserInfo createModel() {
                        return userInfo;
                    }

                    // A rejected stored token falls back to the interactive third-party login,
                    // whose result comes back through this dialog's OnLoginListener methods.
                    @Override
                    public void onError(final int errorCode, final String errorMessage) {
                        DataAnalyzeUtils.loginCheckCallBack(activity, "1", thirdChannel.getTag(), "0", "0", errorMessage);
                        isLoginIng = true;
                        showLoading();
                        ThirdController.loginThird(activity, thirdChannel, LoginHistoryDialog.this);
                    }

                    @Override
                    public void onSuccess(UserInfo domainModel, boolean fromCache) {
                        handleLoginResult(thirdChannel, domainModel);
                    }
                });
        // True here means only that the request was sent; the outcome arrives later in the
        // callback.
        return true;
    }


    // 根据用户类型，用户名设置 用户类型的名称，用户名， 登录方式的icon
    private void refreshData() {
        Logger.d("hgsdk.LoginHistoryDialog", "refreshData");
        loadAccountData();
        //onResume
        ThirdController.onResume(activity);
        if (isLoginIng) {
            isLoginIng = false;
            handler.postDelayed(dismissTask, 1000);
        }

    }

    /**
     * Orders accounts by login count, marks the most used one as common, then puts that one first
     * and the rest by latest login time, newest first. With counts A=5, B=2 and C=7, and B used
     * more recently than A, the list becomes C, B, A. A non-null argument becomes the current
     * account.
     */
    private void handleData(SdkUser mRemoveUser) {
        Logger.d("hgsdk.LoginHistoryDialog", "handleData");
        Collections.sort(sdkUsers, (user1, user2) -> compare(user1, user2));
        Logger.d("hgsdk.LoginHistoryDialog", "handleData sdkUsers.size：" + sdkUsers.size());
        if (sdkUsers.size() != 0) sdkUsers.get(0).isCommonUse = true;
        ArrayList<SdkUser> dataUsers = new ArrayList<>();
        for (int i = 0; i < sdkUsers.size(); i++) {
            // The passed account may be another object than the first entry, so toString equality
            // is used to carry the common mark over to it.
            if (mRemoveUser != null && sdkUsers.get(i).toString().equals(mRemoveUser.toString()) && i == 0)
                mRemoveUser.isCommonUse = true;
            dataUsers.add(sdkUsers.get(i));
        }
        if (dataUsers.size() != 0) {
            if (dataUsers.get(0).isCommonUse) {//常用账号
                ArrayList<SdkUser> tList = new ArrayList<>();
                for (SdkUser temp : dataUsers)
                    if (!temp.isCommonUse) tList.add(temp);
                Collections.sort(tList, new Comparator<SdkUser>() {
                    @Override
                    public int compare(SdkUser o1, SdkUser o2) {
                        return Long.compare(o2.lastLoginTime, o1.lastLoginTime);
                    }
                });
                tList.add(0, dataUsers.get(0));
                dataUsers.clear();
                dataUsers.addAll(tList);
            } else {
                Collections.sort(dataUsers, new Comparator<SdkUser>() {
                    @Override
                    public int compare(SdkUser o1, SdkUser o2) {
                        return Long.compare(o2.lastLoginTime, o1.lastLoginTime);
                    }
                });
            }
        }
        accountAdapter = new LoginHistoryAdapter(activity, dataUsers);
        if (mRemoveUser != null) setCurrentUser(mRemoveUser);
    }

    /**
     * Sorts by descending login count: counts of 7 and 5 give 5 − 7 = −2, so the count of 7 comes
     * first.
     */
    private static int compare(SdkUser object1, SdkUser object2) {
        return object2.localLoginCount - object1.localLoginCount;
    }


    /**
     * 删除账号记录。
     *
     * @param sdkUser
     */
    private void deleteAccount(SdkUser sdkUser) {
        if (currentUser != null && sdkUser != null) {
            removeHistoryUser(sdkUser);
            //清除屏幕上的账户信息
            removeAccount(sdkUser);
        }
    }

    /**
     * The account is deleted only when the user confirms through DeleteTipDialog's callback.
     */
    private void confirmDelete(SdkUser sdkUser) {
        DialogManager.showDialog(activity,
                DeleteTipDialog.class, createParams()
                        .add("callback", (DeleteTipDialog.DeleteCallback) () -> deleteAccount(sdkUser)));
    }

    /**
     * Matches on both user id and login type, and removes only the first match. An empty list
     * opens the index dialog; removing the shown account makes the first remaining entry current.
     */
    private void removeAccount(SdkUser sdkUser) {
        Logger.d("hgsdk.LoginHistoryDialog", "remove");
        if (currentUser == null) return;
        for (int i = 0; i < sdkUsers.size(); i++) {
            SdkUser cacheSdkUser = sdkUsers.get(i);
            if (cacheSdkUser.sdkUserId.equals(sdkUser.sdkUserId) &&
                    cacheSdkUser.loginType == sdkUser.loginType) {
                Logger.d("hgsdk", "remove");
                sdkUsers.remove(i);
                break;
            }
        }

        if (sdkUsers.size() == 0) {
            DialogManager.showDialog(getActivity(), IndexDialog.class,
                    DialogManager.createParams().add("key_overlay", true));
        } else {
            boolean state = sdkUser.sdkUserId.equals(currentUser.sdkUserId)
                    && sdkUser.loginType == currentUser.loginType;
            handleData(state ? sdkUsers.get(0) : currentUser);
        }
    }

    /**
     * Only an entry that matched is removed, and only then is the list written back under
     * loginSwitchAccount; if the stored list is missing or has no match, storage is left
     * unchanged.
     */
    private void removeHistoryUser(SdkUser sdkUser) {
        Logger.d("hgsdk", "removeSdkUserCache suid:" + sdkUser.sdkUserId);
        boolean isSave = false;
        ArrayList<SdkUser> sdkUserArrayList = CommonUtils.getHistoryUserList(getActivity());
        if (sdkUserArrayList == null) {
            Logger.d("hgsdk", "removeSdkUserCache remove");
            return;
        }
        Logger.d("hgsdk", "removeSdkUserCache userArrayList size:" + sdkUserArrayList.size());
        for (int i = 0; i < sdkUserArrayList.size(); i++) {
            SdkUser cacheSdkUser = sdkUserArrayList.get(i);
            if (cacheSdkUser.sdkUserId.equals(sdkUser.sdkUserId) &&
                    cacheSdkUser.loginType == sdkUser.loginType) {
                isSave = true;
                Logger.d("hgsdk", "removeSdkUserCache return");
                sdkUserArrayList.remove(i);
                break;
            }
        }
        if (isSave) {
            // 保存数据
            SharedPrefsHelper.getInstance(activity).saveObject("loginSwitchAccount", sdkUserArrayList);
        }
    }


    /**
     * 设置当前用户
     *
     * @param sdkUser 用户对象
     */
    private void setCurrentUser(SdkUser sdkUser) {
        Logger.d("hgsdk.LoginHistoryDialog", "setCurSdkUser");
        currentUser = sdkUser;
        // 用户类型名称
        CommonUtils.setUserTypeName(activity, nameText, currentUser);
        // 设置用户图标
        CommonUtils.setUserTypeDrawable(accountIcon, sdkUser.loginType);
        commonTag.setVisibility(sdkUser.isCommonUse ? View.VISIBLE : View.INVISIBLE);// 第一条是常用传值
        String timeString = DateFormatUtils.format(activity, sdkUser.lastLoginTime);
        if (!TextUtils.isEmpty(timeString)) {
            lastLoginText.setText(activity.getString(ResUtils.id(activity, R.string.hg_str_last_login)) + "：" + timeString);
        } else {
            lastLoginText.setText("");
        }
    }

    /**
     * 首先从本地获取账号列表数据，如果没有最近登录的账号，直接弹出首页进行登录操作，如果有的话，展示该账号
     */
    private void loadAccountData() {
        Logger.d("hgsdk.LoginHistoryDialog", "getAccountData");
        sdkUsers.clear();
        //首先获取本地缓存
        SdkUser curSdkUser = findActiveUser();
        if (curSdkUser != null) {
            setCurrentUser(curSdkUser);
            handleData(currentUser);
        } else {
            // the account list still offers the stored accounts
            handleData(null);
            DialogManager.showDialog(getActivity(), IndexDialog.class, DialogManager.createParams().add("key_overlay", true));
        }
    }

    /**
     * Up to two accounts use wrap-content height; above that the popup is 2.5 rows tall, so a 120
     * px row gives 300 px.
     */
    private PopupWindow getAccountPopupWindow() {
        Logger.d("hgsdk.LoginHistoryDialog", "getAccountPopupWindow");
        int h = ViewGroup.LayoutParams.WRAP_CONTENT;
        // 账号个数大于2，容器高度定义为2.5
        if (sdkUsers.size() > 2)
            h = (int) (itemRoot.getMeasuredHeight() * 2.5);
        int width = itemRoot.getMeasuredWidth();
        AccountPopupWindow popupWindow = new AccountPopupWindow(this, itemRoot, width, h, true);
        popupWindow.setClippingEnabled(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), (Bitmap) null));

        // The inflated list layout takes the place of the row passed to the constructor as content
        // view.
        View view = View.inflate(activity, ResUtils.id(activity, R.layout.hg_sdk_layout_login_history_popwindow), null);
        popupWindow.setContentView(view);
        ListView listView = view.findViewById(ResUtils.id(activity, R.id.listView));
        listView.setOnItemClickListener((parent, itemView, position, id) -> onAccountItemClick(parent, itemView, position, id));
        // Delete taps in the list go through the confirmation dialog rather than straight to
        // deleteAccount.
        accountAdapter.setOnDeleteListener(sdkUser -> confirmDelete(sdkUser));
        listView.setAdapter(accountAdapter);
        popupWindow.setFocusable(true);
        return popupWindow;
    }


    /**
     * The popup is dismissed before acting. A null item opens the login dialog; any other item is
     * reordered and shown through handleData.
     */
    private void onAccountItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        SdkUser sdkUser = (SdkUser) accountAdapter.getItem(position);
        mPopWindow.dismiss();
        if (sdkUser == null) {
            // 弹出登录登录界面
            DialogManager.showDialog(activity, LoginDialog.class, createParams().add("key_overlay", true).add("dialog_back", true));
        } else {  // 用户点击的切换账号，需要将常用账号的位置置顶
            handleData(sdkUser);
        }
    }

    /**
     * 查找最近账号记录
     *
     * @return SdkUser
     */
    private SdkUser findActiveUser() {
        SdkUser sdkUser = null;

        sdkUsers = CommonUtils.getHistoryUserList(activity);
        if (sdkUsers == null) {//不存在
            Logger.d("hgsdk", "removeSdkUserCache remove");
            sdkUsers = new ArrayList<>();
            return null;
        }
        for (int i = 0; i < sdkUsers.size(); i++) {
            SdkUser curUser = sdkUsers.get(i);
            if (curUser.isLatestLoginUser) {
                sdkUser = sdkUsers.get(i);
                break;
            }
        }
        return sdkUser;
    }

    /**
     * The content fills the window, and the window itself is set to -1, which is MATCH_PARENT, in
     * both directions, with gravity 17, which is Gravity.CENTER.
     */
    @Override
    public void setContentView(View view) {
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(view, layoutParams);
        WindowManager.LayoutParams windowAttributes = getWindow().getAttributes();
        windowAttributes.width = -1;
        windowAttributes.height = -1;
        windowAttributes.gravity = 17;
        getWindow().setAttributes(windowAttributes);
    }
}
