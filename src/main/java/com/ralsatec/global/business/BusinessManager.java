/*
 * Keeps a process-wide flag saying whether this is the business build and switches behaviour on
 * it: the logcat button and upload, the logo name, the server host list and how account
 * registration starts. loadBusinessFlag reads the flag from the manifest meta-data and must run
 * first, since until then every branch takes the non-business path. Registration either calls
 * SDKManager.registerAccount directly or, when Global allows it, asks the user in a dialog first,
 * then hands the result Intent to the caller's listener. loadClassWithFallback is a static helper
 * for loading a class under either of two names.
 */
package com.ralsatec.global.business;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.ralsatec.global.OnResultListener;
import com.ralsatec.global.R;
import com.ralsatec.global.SDKManager;
import com.ralsatec.global.constants.ServerConfig;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.utils.CommonUtils;
import com.ralsatec.global.utils.ConfigUtil;
import com.ralsatec.global.utils.Preconditions;
import com.ralsatec.global.utils.ResUtils;

public class BusinessManager {

    /**
     * Written only by loadBusinessFlag; false by default.
     */
    private boolean isBusinessSdk = false;

    private BusinessManager() {

    }

    /**
     * The holder class is initialized on the first call, and the JVM's class initialization
     * creates the instance exactly once, even when threads race.
     */
    public static BusinessManager getInstance() {
        return InstanceHolder.instance;
    }

    private static class InstanceHolder {
        private static final BusinessManager instance = new BusinessManager();
    }

    // ---------------------------------------------------------------

    public static Class<?> loadClassWithFallback(String className, String fallbackClassName) throws ClassNotFoundException {
        // Class.forName also initializes the class it loads. If both names fail, the second
        // ClassNotFoundException is logged and rethrown, and the first is discarded.
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            try {
                return Class.forName(fallbackClassName);
            } catch (ClassNotFoundException e2) {
                Log.d("BusinessUtils", "nt fd cls");
                throw e2;
            }
        }
    }

    // ---------------------------------------------------------------
    // 私有 Dialog 工具方法
    // ---------------------------------------------------------------

    private static void showRegisterDialog(Activity activity, OnResultListener listener) {
        // registerAccount shows this through CommonUtils.runOnMainThread. Yes starts registration;
        // No has no click handler, so the dialog just closes and the listener is never called.
        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(ResUtils.id(activity, R.string.hg_str_register_account)))
                .setMessage(activity.getString(ResUtils.id(activity, R.string.hg_str_register_account_prompt)))
                .setPositiveButton(activity.getString(ResUtils.id(activity, R.string.hg_str_yes)), (dialog, which) -> {
                    registerAccountOnConfirm(activity, listener, dialog, which);
                })
                .setNegativeButton(activity.getString(ResUtils.id(activity, R.string.hg_str_no)), null)
                .show();
    }

    private static void registerAccountOnConfirm(Activity activity, OnResultListener listener, DialogInterface dialog, int which) {
        // dialog and which are not used; the listener hears only the result that SDKManager
        // returns.
        SDKManager.registerAccount(activity, resultIntent -> notifyAccountResult(listener, resultIntent));
    }

    /**
     * notifyResult, notifyRegisterResult and notifyAccountResult act alike: each forwards the
     * Intent, and a null listener silently drops it.
     */
    private static void notifyResult(OnResultListener listener, Intent intent) {
        if (listener != null) {
            listener.onResult(intent);
        }
    }

    private static void notifyRegisterResult(OnResultListener listener, Intent intent) {
        if (listener != null) {
            listener.onResult(intent);
        }
    }

    private static void notifyAccountResult(OnResultListener listener, Intent intent) {
        if (listener != null) {
            listener.onResult(intent);
        }
    }

    // ---------------------------------------------------------------
    // 业务逻辑方法
    // ---------------------------------------------------------------

    /**
     * load business flag
     *
     * @param activity Activity
     */
    public void loadBusinessFlag(Activity activity) {
        // Only the value 1 marks a business build; any other value clears the flag, so calling
        // this again re-reads the manifest.
        int flag = ConfigUtil.get_metaData_int(activity, "com.ralsatec.business");
        if (flag == 1) {
            Log.i("BusinessUtils", "this sdk is business sdk");
            isBusinessSdk = true;
        } else {
            Log.i("BusinessUtils", "this sdk is not business sdk");
            isBusinessSdk = false;
        }

    }

    /**
     * is show upload logcat button
     *
     * @param uploadLogcatBtn upload logcat button view
     */
    public void updateLogcatButtonVisibility(View uploadLogcatBtn) {
        // The view must be non-null. GONE also removes it from layout, unlike INVISIBLE.
        if (isBusinessSdk) {
            Log.i("BusinessUtils", "business sdk not show upload logcat btn");
            uploadLogcatBtn.setVisibility(View.GONE);
        } else {
            Log.i("BusinessUtils", "not business sdk is show business sdk");
            uploadLogcatBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * register api
     *
     * @param activity Activity
     * @param listener Result callback
     */
    public void registerAccount(Activity activity, OnResultListener listener) {
        // Throws if activity is null; listener may be null, in which case the result is dropped.
        Preconditions.checkNotNull(activity, "activity");

        // business register direct
        if (isBusinessSdk) {
            Log.i("BusinessUtils", "business sdk direct register account.");
            SDKManager.registerAccount(activity, resultIntent -> notifyResult(listener, resultIntent));
        }else{ // not business sdk, need judge switch flag.
            Log.i("BusinessUtils", "not business sdk need judge switch flag");

            // Only non-business builds consult this switch; business builds never show the dialog.
            if (Global.getInstance().isShowRegister()) { // register dialog confirm, call register api

                Log.i("BusinessUtils", "show register switch is open");

                // This branch returns before the user answers; the listener fires later, and only
                // if Yes is tapped.
                CommonUtils.runOnMainThread(activity, () -> {
                    BusinessManager.showRegisterDialog(activity, listener);
                });
            } else { //  register directly
                Log.i("BusinessUtils", "show register switch is close");
                SDKManager.registerAccount(activity, resultIntent -> notifyRegisterResult(listener, resultIntent));
            }
        }
    }

    /**
     * is upload logcat to server
     *
     * @return true is upload logcat to server, otherwise not upload.
     */
    public boolean shouldUploadLogcat() {
        // Always the opposite of the business flag.
        if (isBusinessSdk) {
            Log.i("BusinessUtils", "business sdk is not need upload logcat to server.");
            return false;
        } else {
            Log.i("BusinessUtils", "not business sdk is need upload logcat to server.");
            return true;
        }
    }

    /**
     *
     * @return is business return hg_sdk_ultra_img_logo, otherwise return hg_sdk_img_logo.
     */
    public String getLogoName() {
        // Returns a name string, not a resource id.
        if (isBusinessSdk) {
            Log.i("BusinessUtils", "business logo name:hu_sdk_ultra_img_logo");
            return "hg_sdk_ultra_img_logo";
        } else {
            Log.i("BusinessUtils", "not business logo name:hg_sdk_img_logo");
            return "hg_sdk_img_logo";
        }
    }

    /**
     * config server
     */
    public void configureServer() {
        // setHosts stores a one-element array, which also makes that entry the current host that
        // Endpoint.getUrl puts before each path. Call this after loadBusinessFlag, or the
        // non-business host is set.
        if (isBusinessSdk) {
            ServerConfig.setHosts(new String[]{"https://business.example/sdk/"});
        } else {
            ServerConfig.setHosts(new String[]{"https://cdn.example/srv/"});
        }
    }
}
