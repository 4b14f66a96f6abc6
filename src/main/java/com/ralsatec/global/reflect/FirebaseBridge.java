/*
 * Reaches an optional push module only through reflection on
 * com.ralsatec.global.firebase.FirebaseUtil, so the SDK runs whether or not that module is
 * packaged. isAvailable probes the module once and caches the answer and the module's
 * Firebase.Holder. getHolder then attaches a listener that reports message and token events to
 * DataAnalyzeUtils and keeps the latest token in memory and in SharedPreferences. initialize sets
 * the module up and requests a token; getToken prefers the holder's live token over the stored
 * one.
 */
package com.ralsatec.global.reflect;

import android.content.Context;

import com.ralsatec.global.analyze.DataAnalyzeUtils;
import com.ralsatec.global.analyze.ReflectUtils;
import com.ralsatec.global.global.Global;
import com.ralsatec.global.protocol.Firebase;
import com.ralsatec.global.utils.ConfigUtil;
import com.ralsatec.global.utils.StringUtils;

import java.lang.reflect.Method;
import java.util.Map;

import org.json.JSONObject;

public class FirebaseBridge {

    private static final String TAG = "hgsdk." + FirebaseBridge.class.getSimpleName();

    private static final Object LOCK = new Object();
    /**
     * Assigned only inside isAvailable, and only when the module's getHolder returns a
     * Firebase.Holder.
     */
    private static volatile Firebase.Holder firebaseHolder = null;
    private static volatile Firebase.Listener firebaseListener = null;
    /**
     * Null until isAvailable has probed the module, then fixed at true or false for the rest of
     * the process.
     */
    private static volatile Boolean available = null;

    /**
     * Null means not yet loaded from storage, and an empty string means no token is known; written
     * by getToken's first load and by onToken.
     */
    private static String cachedToken = null;

    /**
     * Returns true only when the reflected static init(Context) returns Boolean true; any other
     * result or any exception gives false.
     */
    public static boolean initFirebase(Context appCtx) {
        try {
            Object ret = ReflectUtils.invokeStaticMethod("com.ralsatec.global.firebase.FirebaseUtil",
                    "init", new Object[]{appCtx}, Context.class);
            if (ret instanceof Boolean) {
                return (boolean) ret;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static Firebase.Holder getHolder() {
        if (!isAvailable()) {
            return null;
        }
        if (firebaseHolder == null) {
            return null;
        }

        // register the listener once
        if (firebaseListener == null) {
            firebaseListener = new Firebase.Listener() {
                
                @Override
                public void onMessageReceived(String from, Map<String, String> data, Object dbg) {
                    try {
                        Context context = null;
                        boolean inited = Global.getInstance() != null;
                        if (inited) context = Global.getInstance().getApplicationContext();
                        if (context == null) return;
                        
                        JSONObject pro = new JSONObject();
                        pro.put("from", from);
                        pro.put("data", data);
                        DataAnalyzeUtils.track(context, "notification_click", pro);
                        
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onToken(String token, String reason) {
                    try {
                        Context context = getAppContext();
                        if (context == null) return;
                        
                        JSONObject jo = new JSONObject();
                        if (StringUtils.isEmpty(token)) {
                            jo.put("type", "0");
                            jo.put("reason", StringUtils.isEmpty(reason) ? "failed" : reason);
                            cachedToken = "";
                        } else {
                            jo.put("type", "1");
                            cachedToken = token;
                        }
                        // Runs in both branches, so a failed registration overwrites any
                        // previously stored token.
                        saveToken(token);
                        
                        DataAnalyzeUtils.track(context, "register_push", jo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            firebaseHolder.setListener(firebaseListener);
        }

        return firebaseHolder;
    }
    /**
     * The retry after initFirebase goes through isAvailable again, whose answer was already cached
     * by the first getHolder call.
     */
    public static synchronized void initialize(Context appCtx) {
        Firebase.Holder holder = getHolder();
        if (holder == null) {
            // no holder yet: initialize Firebase first, then fetch it again
            boolean init = initFirebase(appCtx);
            if (init) {
                holder = getHolder();
            }
        }
        if (null != holder) {
            refreshToken();
        }
    }

    /**
     * On the first call the stored token is read under LOCK with a second null check, and a
     * missing value becomes ""; for example, with nothing stored and no holder the result is "".
     */
    public static String getToken() {
        if (cachedToken == null) {
            synchronized (LOCK) {
                if (cachedToken == null) {
                    String storedToken = readStoredToken();
                    cachedToken = storedToken == null ? "" : storedToken;
                }
            }
        }

        // A non-null token from the live holder wins over cachedToken.
        Firebase.Holder holder = getHolder();
        if (holder != null) {
            String token = holder.getToken();
            if (token != null) {
                return token;
            }
        }
        return cachedToken;
    }

    private static boolean saveToken(String token) {
        Context context = getAppContext();
        if (context != null) return ConfigUtil.writeConfig2SharedPreferences(context, "firebase", token);
        return false;
    }

    /**
     * Double-checked probe under LOCK: load FirebaseUtil, call its static isValid, and on true
     * call its static getHolder. The answer is never recomputed afterwards.
     */
    public static boolean isAvailable() {
        if (available == null) {
            synchronized (LOCK) {
                if (available != null) {
                    return available;
                }
                try {
                    Class<?> clazz = Class.forName("com.ralsatec.global.firebase.FirebaseUtil");
                    if (clazz == null) {
                        available = false;
                        return false;
                    }
                    Method isValid = clazz.getMethod("isValid");
                    isValid.setAccessible(true);
                    Object valid = isValid.invoke(null);
                    if (valid instanceof Boolean && (boolean) valid) {
                        // Set before the holder is fetched; if the holder is missing or the fetch
                        // throws, control falls through and available is reset to false below.
                        available = true;
                        // 获取Holder
                        Method getHolder = clazz.getMethod("getHolder");
                        getHolder.setAccessible(true);
                        Object holder = getHolder.invoke(null);
                        if (holder instanceof Firebase.Holder) {
                            FirebaseBridge.firebaseHolder = (Firebase.Holder) holder;
                            return true;
                        }
                    } else {
                        available = false;
                        return false;
                    }
                } catch (Throwable ignored) {
                }
                available = false;
            }
        }
        return available;
    }

    private static String readStoredToken() {
        Context context = getAppContext();
        return context != null ? ConfigUtil.readConfigFromSharedPreferences(context, "firebase") : null;
    }
    
    public static boolean refreshToken() {
        Firebase.Holder holder = getHolder();
        if (null != holder) return holder.refreshToken();
        
        return false;
    }

    /**
     * Null until Global has an instance, which turns token saving, token reading and onToken into
     * no-ops.
     */
    private static Context getAppContext() {
        Global global = Global.getInstance();
        return global != null ? global.getApplicationContext() : null;
    }
}
