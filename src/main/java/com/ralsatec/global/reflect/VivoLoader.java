/*
 * Finds the optional ThirdVivo and ThirdVivoUtil classes by name and calls ThirdVivoUtil's static
 * initVivoSdk(Context, String) through reflection; when the module is absent these calls return
 * null or do nothing.
 */
package com.ralsatec.global.reflect;

import android.content.Context;

import com.ralsatec.global.third.BaseThird;
import com.ralsatec.global.utils.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class VivoLoader {


    private static final String TAG = "hgsdk." + VivoLoader.class.getSimpleName();



    /**
     * Class.forName initializes the class; the unchecked cast does not check that it extends
     * BaseThird.
     */
    public static Class<? extends BaseThird> getThirdClass() {
        Class<? extends BaseThird> clsThirdVivo = null;
        try {
            Logger.d(TAG,"getThirdVivo");
            clsThirdVivo = (Class<? extends BaseThird>) Class.forName("com.ralsatec.global.third.vivo.ThirdVivo");
        } catch (ClassNotFoundException e) {
            Logger.d(TAG,"getThirdVivo...return null");

            return null;
        } catch (Exception e) {

        }
        return clsThirdVivo;
    }

    public static void initVivo(Context context, String appId) {
        try {
            Logger.d(TAG,"initVivoSdk");
            Class<?> clsVivoUtil = getVivoUtilClass();
            if (clsVivoUtil == null) return;
            // The parameter types must match the declared method exactly, in the order Context
            // then String; for a static method the class object passed as receiver is ignored.
            // Each failure is printed and swallowed.
            Method initSdk = clsVivoUtil.getDeclaredMethod("initVivoSdk",Context.class, String.class);
            initSdk.invoke(clsVivoUtil,context,appId);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks the class up again on every call; null only when it is not on the classpath.
     */
    public static Class<?> getVivoUtilClass() {
        Class<?> clsVivoUtil = null;
        try {
            Logger.d(TAG,"getThirdVivoUtil");
            clsVivoUtil = Class.forName("com.ralsatec.global.third.vivo.ThirdVivoUtil");
        } catch (ClassNotFoundException e) {
            Logger.d(TAG,"getThirdVivoUtil...return null");
            return null;
        } catch (Exception e) {

        }
        return clsVivoUtil;
    }
}
