package com.ralsatec.global.widget.fancybuttons;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.util.UUID;

/**
 * Device facts for requests and analytics: identifiers, language, screen size and whether the
 * game runs on an emulator. Identifiers the system withholds (IMEI and IMSI need a phone-state
 * permission that recent Android versions no longer grant to games) come back as "".
 */
public class DeviceIdProvider {
    private static final String PREFS_NAME = "hgsdk_device";
    private static final String KEY_DEVICE_ID = "device_id";

    public static boolean hasPermission(Context context, String permission) {
        // This checks the calling process and uid, and is true only for PERMISSION_GRANTED.
        return context.checkPermission(permission, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 1 when the screen is narrower than it is tall (portrait), otherwise 2.
     */
    public static int getScreenMode(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // A square screen counts as landscape and gives 2.
        return metrics.widthPixels < metrics.heightPixels ? 1 : 2;
    }

    /**
     * A random id made on first use and kept in the app's preferences, so it stays the same for
     * as long as the game is installed.
     */
    public static String getDeviceId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // A null value means no id has been stored yet. An empty string stored here would be kept
        // as the id.
        String deviceId = prefs.getString(KEY_DEVICE_ID, null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            // apply updates the in-memory preferences at once and writes to disk later, so later
            // calls already read this id.
            prefs.edit().putString(KEY_DEVICE_ID, deviceId).apply();
        }
        return deviceId;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getImei(Context context) {
        // Any exception gives "" instead of reaching the caller. That covers a missing permission
        // and a missing telephony service.
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAndroidId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // ANDROID_ID may be null, so callers always get a string.
        return androidId == null ? "" : androidId;
    }

    public static String getImsi(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imsi = tm.getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The language code of the current locale, e.g. "en".
     */
    public static String getLanguage(Context context) {
        // This is the language only, without the country: both en_US and en_GB give "en".
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Recognises the Android emulator images by their build properties.
     */
    public static boolean isEmulator() {
        // A single match is enough to count as an emulator.
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.HARDWARE.equals("goldfish")
                || Build.HARDWARE.equals("ranchu")
                || Build.PRODUCT.contains("sdk");
    }
}
