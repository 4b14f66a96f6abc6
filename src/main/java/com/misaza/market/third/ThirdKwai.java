/*
 * Connects the SDK's channel callbacks to the Kwai TurboAgent tracking library. init reads the app
 * id, name, channel and debug flag from a parameter map and starts TurboAgent, but only in the
 * app's default process. An empty id or name clears the configured flag instead. sendEvent maps
 * numeric event codes to TurboAgent reports, and onPause and onResume report page visibility; all
 * three return early when not configured. logPurchase, the three-argument sendEvent and all other
 * lifecycle callbacks are empty.
 */
package com.misaza.market.third;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.misaza.market.core.SdkEnvironment;
import com.misaza.market.utils.MkLog;
import com.kwai.monitor.log.TurboAgent;
import com.kwai.monitor.log.TurboConfig;

import java.util.List;
import java.util.Map;

public class ThirdKwai extends BaseThird {

    private String kwaiAppId;
    private String kwaiAppName;
    private String kwaiAppChannel;

    /**
     * Starts true and only init clears it, when the id or name is empty; calls made before init,
     * or after init skipped TurboAgent setup in another process, still reach TurboAgent.
     */
    private boolean configured = true;

    public ThirdKwai(Context context) {
        super(context);
    }


    public ThirdChannel getChannel() {
        return ThirdChannel.Kwai;
    }

    @Override
    void init(Map<String, Object> params) {
        // The casts expect String values, so a non-String entry throws ClassCastException out of
        // init; a missing key gives null, which TextUtils.isEmpty treats as empty.
        kwaiAppId = (String) params.get("kwai_app_id");
        kwaiAppName = (String) params.get("kwai_app_name");
        // The channel is not validated, so a null or empty channel goes to the builder unchanged.
        kwaiAppChannel = (String) params.get("kwai_app_channel");

        if (TextUtils.isEmpty(kwaiAppId) || TextUtils.isEmpty(kwaiAppName)) {
            MkLog.error("init...Not config kwai params");
            configured = false;
            return;
        }

        // kwai_is_debug may be a Boolean or its text; an absent flag means no debug mode.
        boolean isDebug = Boolean.parseBoolean(String.valueOf(params.get("kwai_is_debug")));

        // TurboAgent starts only when the running process name equals the package name. A
        // secondary process such as package:remote, or a null result from getProcessName, skips
        // setup.
        if (SdkEnvironment.getInstance().getAppContext().getPackageName().equals(getProcessName())) {
            TurboConfig config = TurboConfig.TurboConfigBuilder.create(SdkEnvironment.getInstance().getAppContext())
                    .setAppId(kwaiAppId)                //设置支持快手推广 AppID
                    .setAppName(kwaiAppName)               //设置支持快手推广 AppName
                    .setAppChannel(kwaiAppChannel)
                    .setEnableDebug(isDebug)                 //是时候开启调试模式，上线时务必关闭
                    .build();
            TurboAgent.init(config);
        }
    }

    @Override
    public void logPurchase(String currency, double valueToSum, String eventName) {

    }

    @Override
    public void sendEvent(String event, Bundle bundle) {
        try {
            if (!configured) {
                MkLog.error("sendEvent...Not config kwai params");
                return;
            }
            MkLog.debug("kwai event:" + event);
            // Events are decimal integer codes: a non-numeric string throws NumberFormatException,
            // which is caught below, so nothing is reported. Unlisted codes fall to default and
            // are ignored.
            int int_event = Integer.parseInt(event);
            switch (int_event) {
                case 10006:

                    TurboAgent.onRegister();
                    break;

                case 10008:
                case 10009:
                    // Bundle.getInt returns 0 for an absent goods_amount, so a missing amount
                    // reports a payment of 0. A null bundle throws and is caught below.
                    TurboAgent.onPay(bundle.getInt("goods_amount"));
                    break;

                case 10007:

                    // Code 10007 reports the same amount twice, first as a payment and then as a
                    // paid order.
                    TurboAgent.onPay(bundle.getInt("goods_amount"));
                    TurboAgent.onOrderPayed(bundle.getInt("goods_amount"));
                    break;

                case 10013:
                    TurboAgent.onGameCreateRole(bundle.getString("role_name"));
                    break;

                case 10010:
                    TurboAgent.onGameUpgradeRole(bundle.getInt("role_level"));
                    break;

                case 10038:
                    TurboAgent.onGameWatchRewardVideo();
                    break;

                case 10032:
                    TurboAgent.onOrderSubmit(bundle.getInt("goods_amount"));
                    break;

                case 10017:
                    TurboAgent.onWatchAppAd();
                    break;

                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public void sendEvent(String event, Double value, Bundle bundle) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {
        // Returns before touching TurboAgent when init found no id or name.
        if (!configured) {
            MkLog.error("onPause...Not config kwai params");
            return;
        }

        TurboAgent.onPagePause(activity);
    }

    @Override
    public void onResume(Activity activity) {
        if (!configured) {
            MkLog.error("onResume...Not config kwai params");
            return;
        }
        TurboAgent.onPageResume(activity);
    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {

    }

    /**
     * Finds this process's name by matching its pid against the ActivityManager's running-process
     * list. Returns null when no entry matches or when the lookup throws, for example on a null
     * list.
     */
    private String getProcessName() {
        String processName = null;
        try {
            int p = android.os.Process.myPid();
            ActivityManager activityManager = (ActivityManager) SdkEnvironment.getInstance().getContext().getSystemService(Context.ACTIVITY_SERVICE);
            List l = activityManager.getRunningAppProcesses();
            for (Object x : l) {
                ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) x;
                // The loop has no break, so if several entries carried this pid the last one would
                // win.
                if (info.pid == p) {
                    processName = info.processName;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return processName;
    }
}
