/*
 * Shared login settings kept as static fields: a fixed integer code for each login method, the
 * currently selected method, an auto-login flag, the login Activity and result listener reused
 * across the SDK, and request codes. Most fields are public and non-final and have no
 * synchronization, so whichever code assigns one last decides the value every reader sees.
 */
package com.ralsatec.global.utils;

import android.app.Activity;

import com.ralsatec.global.OnResultListener;

public class ConstantUtils {

    /**
     * Starts at TOURIST_LOGIN_CLICKED (5) and is overwritten with one of the codes 1 to 8 declared
     * below.
     */
    public static int sClickedLoginType = ConstantUtils.TOURIST_LOGIN_CLICKED;//默认游客登录
    public static final int FACEBOOK_LOGIN_CLICKED = 1;//Facebook登录
    public static final int GOOGLE_LOGIN_CLICKED = 2;//Google登录
    public static final int LINE_LOGIN_CLICKED = 3;//Line登录
    public static final int TWITTER_LOGIN_CLICKED = 4;//Twitter登录
    public static final int TOURIST_LOGIN_CLICKED = 5;//游客登录
    public static final int ACCOUNT_LOGIN_CLICKED = 6;//账号登录
    public static final int HMS_LOGIN_CLICKED = 7;//华为登录
    public static final int OPPO_LOGIN_CLICKED = 8;//Oppo登录
    public static String AES_ENC_KEY = "REPLACE_WITH_KEY";
    public static final int ACCOUNT_CANCELLATION_CODE = 567890;//账号注销的code
    public static boolean sIsAutoLogin = false;//是否是自动登录

    public static Activity sLoginContext;//保存当前的context
    public static OnResultListener sOnLoginListener;//保存登录结果监听,多处用到

    public static final String LOGIN_SWITCH_KEY = "loginSwitchAccount";//判断是否是重新登录的key值

    //华为登录相关
    public static final int HMS_LOGIN_CODE = 87963;//华为登录code
    public static final int HMS_PAY_CODE = 87962;//华为支付code
}
