/*
 * Finds the optional ThirdHMS and ThirdHmsUtil classes by name and calls ThirdHmsUtil's static
 * initAGConnect(Context) through reflection; when the module is absent these calls return null or
 * do nothing.
 */
package com.ralsatec.global.reflect;

import android.content.Context;

import com.ralsatec.global.third.BaseThird;
import com.ralsatec.global.utils.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class HmsLoader {

    private static final String TAG = "hgsdk." + HmsLoader.class.getSimpleName();

    /**
     * Class.forName also initializes the class; the cast is unchecked, so a found class is not
     * checked to extend BaseThird here.
     */
    public static Class<? extends BaseThird> getThirdClass() {
        Class<? extends BaseThird> clsThirdHMS = null;
        try {
            Logger.d(TAG, "getThirdHms");
            clsThirdHMS = (Class<? extends BaseThird>) Class.forName("com.ralsatec.global.third.hms.ThirdHMS");
        } catch (ClassNotFoundException e) {
            Logger.d(TAG, "getThirdHms...return null");

            return null;
        } catch (Exception e) {

        }
        return clsThirdHMS;
    }

    public static void initHms(Context context) {
        try {

            Class<?> clsHmsUtil = getHmsUtilClass();
            if (clsHmsUtil == null) return;
            // getDeclaredMethod matches only a method declared on ThirdHmsUtil itself taking
            // exactly one Context; for a static method the class object passed as receiver is
            // ignored. Each failure is printed and swallowed.
            Method init = clsHmsUtil.getDeclaredMethod("initAGConnect", Context.class);
            init.invoke(clsHmsUtil, context);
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

    public static Class<?> getHmsUtilClass() {
        Class<?> clsHmsUtil = null;
        try {
            Logger.d(TAG, "getThirdHmsUtil");
            clsHmsUtil = Class.forName("com.ralsatec.global.third.hms.ThirdHmsUtil");
        } catch (ClassNotFoundException e) {
            Logger.d(TAG, "getThirdHmsUtil...return null");
            return null;
        } catch (Exception e) {

        }
        return clsHmsUtil;
    }
}
