/*
 * Gives native code a device ID that stays the same across app runs. init, marked as called by
 * native code, creates one shared instance that holds the context. getDeviceId reads the ID from
 * private preferences and saves a new random UUID when none is stored.
 */
package im.netease.nim2.jni;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.netease.nim.highavailable.lava.base.annotation.CalledByNative;

import java.util.UUID;

public class PlatformDevice {
    private static final String KEY_SP_DEVICE_ID = "KEY_SP_DEVICE_ID";
    private static PlatformDevice sInstance;
    private Context context;

    @CalledByNative
    public static PlatformDevice init(Context context){
        // Only the first call's context is kept, and later calls return that same instance.
        if (sInstance == null) {
            sInstance = new PlatformDevice(context);
        }
        return sInstance;
    }

    public PlatformDevice(Context context){
        this.context = context;
    }

    /**
     * 获取设备ID
     */
    public String getDeviceId() {
        SharedPreferences sp = context.getSharedPreferences(Constants.SP_NAME, Context.MODE_PRIVATE);
        String deviceId = sp.getString(KEY_SP_DEVICE_ID, "");
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = UUID.randomUUID().toString();
            // commit writes the ID before returning, so later reads get this same value.
            sp.edit().putString(KEY_SP_DEVICE_ID, deviceId).commit();
        }
        return deviceId;
    }
}
