/*
 * Finds the optional ThirdOPPO and ThirdOPPOUtil classes by name and calls ThirdOPPOUtil's static
 * initOPPO(Context, String) through reflection; when the module is absent these calls return null
 * or do nothing.
 */
package com.ralsatec.global.reflect;

import android.content.Context;

import com.ralsatec.global.third.BaseThird;
import com.ralsatec.global.utils.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class OppoLoader {


    private static final String TAG = "hgsdk." + OppoLoader.class.getSimpleName();



    /**
     * Class.forName initializes the class; the unchecked cast does not check that it extends
     * BaseThird.
     */
    public static Class<? extends BaseThird> getThirdClass() {
        Class<? extends BaseThird> clsThirdOppo = null;
        try {
            Logger.d(TAG,"getThirdOPPO");
            clsThirdOppo = (Class<? extends BaseThird>) Class.forName("com.ralsatec.global.third.oppo.ThirdOPPO");
        } catch (ClassNotFoundException e) {
            Logger.d(TAG,"getThirdOPPO...return null");

            return null;
        } catch (Exception e) {

        }
        return clsThirdOppo;
    }

    public static void initOppo(Context context, String pkg) {
        try {
            Logger.d(TAG,"initOPPO");
            Class<?> clsOppoUtil = getOppoUtilClass();
            if (clsOppoUtil == null) return;
            // The parameter types must match the declared method exactly, in the order Context
            // then String; for a static method the class object passed as receiver is ignored.
            // Each failure is printed and swallowed.
            Method init = clsOppoUtil.getDeclaredMethod("initOPPO",Context.class, String.class);
            init.invoke(clsOppoUtil,context,pkg);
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
    public static Class<?> getOppoUtilClass() {
        Class<?> clsOppoUtil = null;
        try {
            Logger.d(TAG,"getThirdOPPOUtil");
            clsOppoUtil = Class.forName("com.ralsatec.global.third.oppo.ThirdOPPOUtil");
        } catch (ClassNotFoundException e) {
            Logger.d(TAG,"getThirdOPPOUtil...return null");
            return null;
        } catch (Exception e) {

        }
        return clsOppoUtil;
    }
}
