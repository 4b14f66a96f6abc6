/*
 * Bridges a Unity game and the SDKManager account and payment library through static state. Init
 * stores the activity and context, and InitSDK configures SDKManager once from SDKConfig. Login
 * and Pay post message codes to a Handler, which starts the library's login or payment flow. Those
 * results, and the ones from SwitchAccount and ResgierAccount, return to Unity through
 * SendCallbackMessage as "index|json" strings. currentActivity must be set, through Init or
 * OnCreate, before any SDK call.
 */
package com.games.HZ.SDK;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.misaza.global.Config;
import com.misaza.global.OnResultListener;
import com.misaza.global.OrderInfo;
import com.misaza.global.SDKManager;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK相关接口
 */
public class SDKConnector {

    /**
     * Set by a successful login, account switch or registration; stays null before that, so
     * GetTokenID returns null until then.
     */
    public static String token;
    public static Activity currentActivity;
    public static Context currentContext;
    /**
     * Passed to SDKManager as the CP uid only inside the one-time init, so SetCoustomGustAccount
     * affects it only if called before the first InitSDK.
     */
    private static String mAccount = "";
    private static String mItemName = "";

    /**
     * Message codes that the handler compares against msg.what.
     */
    private static int mLogin_ID = 0;
    private static int mLogout_ID = 1;
    private static int mQuit_ID = 2;
    private static int mPay_ID = 3;
    /**
     * One shared order: Pay overwrites its fields on each call, and the pay branch reads whatever
     * it holds when the message is handled.
     */
    private static OrderInfo mOrderInfo = new OrderInfo();


    /**
     * Makes InitSDK configure the library once per process; it is never reset.
     */
    private static boolean isInit = false;

    public static void Init(Activity activity, Context context) {
        SDKConnector.currentActivity = activity;
        SDKConnector.currentContext = context;
        InitSDK();
    }

    public static void InitSDK()
    {
        if(!isInit) {
            // Index 0 goes to Unity before configuration starts, and only on the first successful
            // pass through this block.
            SendCallbackMessage(0, null); //调用unity侧接口

            Config config = SDKManager.getConfig();
            config.setGameId(SDKConfig.APP_GAME_ID);
            config.setProductCode(SDKConfig.APP_PRODUCT_CODE);
            config.setProductKey(SDKConfig.APP_KEY);
            config.setProjectId(SDKConfig.APP_PROJECT_ID);
            config.setLog(true);
            // The server list holds a single entry.
            config.setUrlServer(new String[]{SDKConfig.APP_SERVER_ID});
            config.putThirdExtra("FB_APP_ID", SDKConfig.FACEBOOK_APPID);
            config.putThirdExtra("TWITTER_KEY", SDKConfig.TWITTER_KEY);
            config.putThirdExtra("TWITTER_SECRET", SDKConfig.TWITTER_SECRET);
            config.setCpUid(mAccount);
            SDKManager.init(currentActivity, config);
            SDKManager.setShowTouristButton(true);

            // Set only after init returns; if SDKManager.init throws, isInit stays false and the
            // next call retries, sending index 0 again.
            isInit = true;
        }
    }
   

    /**
     * The no-argument Handler binds to the Looper of the thread that first initialises this class,
     * so that thread must have one; worker threads post here so the SDK screens start on that
     * thread.
     */
    private static Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                if (msg.what == SDKConnector.mLogin_ID) {
                    SDKManager.startLogin(currentActivity, new OnResultListener() {
                        @Override
                        public void onResult(Intent intent) {
                            // A missing state reads as -1. Only state 0 with a non-null token
                            // counts as success; failures send nothing to Unity.
                            int state = intent.getIntExtra("state", -1);
                            String uid = intent.getStringExtra("uid");
                            String tokenValue = intent.getStringExtra("token");
                            if (state == 0 && tokenValue != null) {
                                token = tokenValue;
                                try {
                                    JSONObject junit = new JSONObject();
                                    junit.put("uid", uid);
                                    junit.put("Login", "1");
                                    // Index 1 reports login, with a payload such as
                                    // {"uid":"42","Login":"1"} (key order may vary).
                                    SendCallbackMessage(1, junit.toString());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                    });
                } else if (msg.what == mLogout_ID) {

                } else if (msg.what == mQuit_ID) {

                } else if (msg.what == mPay_ID) {
                    SDKManager.startPay(currentActivity, mOrderInfo, new OnResultListener() {
                        @Override
                        public void onResult(Intent intent) {
                            int state = intent.getIntExtra("state", -1);
                            String orderString = intent.getStringExtra("order");
                            if (state == 0 && orderString != null) {
                                try {
                                    JSONObject junit = new JSONObject();
                                    junit.put("state", "1");
                                    junit.put("sdkOrderID", orderString);
                                    // goodsID comes from the shared order, so it reflects the last
                                    // Pay call.
                                    junit.put("goodsID", mOrderInfo.getGoodsId());
                                    junit.put("itemName", mItemName == null ? "" : mItemName);
                                    // Index 4 reports a successful payment.
                                    SendCallbackMessage(4, junit.toString());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                }
            } catch (Exception e) {
                // Any exception in a branch is printed and swallowed, so Unity gets no callback
                // for that attempt.
                e.printStackTrace();
            }
        }
    };

    public static void Login() {
        InitSDK();
        // The thread only posts the message; the login call itself runs on the handler's thread.
        new Thread(new Runnable() {
            public void run() {
                handler.sendEmptyMessage(mLogin_ID);
            }
        }).start();
    }

    public static void Quit(final boolean bHasDialog) {
        new Thread(new Runnable() {
            public void run() {
                // Index 6 means the game should show a quit dialog, 7 means it should quit without
                // one; no SDK call is made.
                if (bHasDialog)
                    SendCallbackMessage(6, null);
                else
                    SendCallbackMessage(7, null);
            }
        }).start();
    }

    public static void Logout() {
        new Thread(new Runnable() {
            public void run() {

            }
        }).start();
    }

    public static String GetTokenID() {
        return token;
    }

    public static String GetPackageName() {
        try {
            // A null currentActivity ends in the catch and gives an empty string.
            return currentActivity.getPackageName();
        } catch (Exception e) {
        }
        return "";
    }

    public static String GetDeviceInfo() {
        try {
            // Any exception here, such as a null activity or a missing Wi-Fi service, gives an
            // empty string.
            WifiManager wifi = (WifiManager) currentActivity.getSystemService(Context.WIFI_SERVICE);
            WifiInfo winfo = wifi.getConnectionInfo();
            return winfo.getMacAddress();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";

    }

    public static String GetDeviceModel() {
        try {
            return android.os.Build.MODEL;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";

    }

    public static void HideFloatButton() {

    }

    public static void ShowNotice() {

    }

    public static void UserCenter() {
        return;
    }


    public static void SetRegisterGameInfo(String roleID, String roleName, String level, String serverID, String serverName, String vip, String currencyAmount, String roleCTime, String guild) {
        return;
    }

    public static void SetLoginGameInfo(String roleID, String roleName, String level, String serverID, String serverName, String vip, String currencyAmount, String guild, String roleCTime, boolean isCreateRole) {
        return;
    }

    public static boolean dispatchKeyEvent(KeyEvent event) {
        // Always reports the key event as handled.
        return true;
    }

    public static void onResume() {
        return;
    }

    public static void onPause() {
        return;
    }

    public static void onDestroy() {
        return;
    }

    public static void onConfigurationChanged(Configuration newConfig) {
        return;
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result is forwarded to both SDKManager handlers, whatever its request
        // code.
        SDKManager.onActivityResult(currentActivity, requestCode, resultCode, data);
        SDKManager.onFBActivityResult(currentActivity, requestCode, resultCode, data);
    }

    public static void onNewIntent(Intent intent) {
        return;
    }

    //发送UnitySendMessage消息
    public static void SendCallbackMessage(Integer index, String jsoninf) {
        // Unity gets one string on object _GameManager_, method SDKCallbackReceiver; a null
        // jsoninf becomes the text null, so Quit(true) sends "6|null".
        UnityPlayer.UnitySendMessage("_GameManager_", "SDKCallbackReceiver", index.toString() + "|" + jsoninf);
    }

    //专门用于生命周期的函数
    public static void OnCreate(Activity activity) {
        // The activity serves as both the activity and the context.
        Init(activity, activity);
    }

    public static void onStart() {

    }


    public static void onRestart() {

    }


    public static void onStop() {

    }


    public static void onWindowFocusChanged(final boolean hasFocus) {

    }


    public static void Pay(final String orderId, String userId, final String itemId, final String itemName, final String roleId, final String roleName,
                     String moneyType, float amount, float baseAmount, int rate, final String notifyUrl, String goodsType, String goodsDesc, final String serverID,
                     final String serverName, String roleCTime, String vip, String extraInfo, String other, final String payVersion) {

        // The order fields are written on the worker thread before the pay message is posted, so
        // the handler sees them once it runs.
        new Thread(new Runnable() {
            public void run() {
                mOrderInfo.setGoodsId(itemId);
                // payVersion travels as the order's custom message.
                mOrderInfo.setCustomMsg(payVersion);
                mOrderInfo.setCpOrder(orderId);
                mOrderInfo.setRoleId(roleId);
                mOrderInfo.setRoleName(roleName);
                mOrderInfo.setServerId(serverID);
                mOrderInfo.setServerName(serverName);
                mOrderInfo.setCallbackUrl(notifyUrl);
                // Kept for the payment callback, which sends it back as itemName.
                mItemName = itemName;
                handler.sendEmptyMessage(mPay_ID);
            }
        }).start();
    }

    public static void HelpShift() {

        return;
    }

    public static void SwitchAccount() {
        SDKManager.switchAccount(currentActivity, 1, new OnResultListener() {

            @Override
            public void onResult(Intent data) {
                if (data == null) {
                    return;
                }

                int state = data.getIntExtra("state", -1);
                // State 0 logs the new account in, state 2 opens registration, and any other state
                // does nothing.
                if (state == 0) {
                    final String uid = data.getStringExtra("uid");
                    // The token is overwritten even if the extra is missing, which leaves it null.
                    token = data.getStringExtra("token");
                    data.getIntExtra("userType", 0);
                    try {
                        JSONObject junit = new JSONObject();
                        junit.put("uid", uid);
                        junit.put("Login", "1");
                        SendCallbackMessage(1, junit.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (state == 2) {
                    // Registration reports success through the same index 1 payload as login.
                    ResgierAccount();
                    //弹出注册界面
                }
            }
        });
    }

    public static void ResgierAccount() {
        com.misaza.global.SDKManager.registerAccount(currentActivity, new OnResultListener() {
            @Override
            public void onResult(Intent data) {
                if (data == null) {
                    return;
                }

                int state = data.getIntExtra("state", -1);
                if (state == 0) {
                    final String uid = data.getStringExtra("uid");
                    token = data.getStringExtra("token");
                    data.getIntExtra("userType", 0);
                    try {
                        JSONObject junit = new JSONObject();
                        junit.put("uid", uid);
                        junit.put("Login", "1");
                        SendCallbackMessage(1, junit.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public static void BindingAccount() {
        // Nothing is reported back to Unity from binding.
        com.misaza.global.SDKManager.startBind(currentActivity);
    }

    public static void SetCoustomGustAccount(String uid) {
        mAccount = uid;
    }

    public static boolean IsVisitorLogin() {
        // Always true, whatever the login type.
        return true;
    }

    public static String GetAppChannelID() {
        return "";
    }

    public static String GetChannelCode() {
        // The channel code is the fixed app id from SDKConfig.
        return SDKConfig.BDC_SDK_APPID;
    }

    public static String GetSDKChannelName() {
        return SDKConfig.BDC_SDK_APPNAME;
    }

    public static String GetUID() {
        return "";
    }

    public static void RoleLevelUp(String roleID, String roleName, String level,
                            String server, String serverName, String vip, String currencyAmount)
    {

    }
}
