/*
 * Routes share, init and activity-result calls to the optional TweetComposerUtils class through
 * reflection, and resolves the optional ThirdTwitter class. Every call first looks up
 * TweetComposerUtils and quietly does nothing when it is absent, so callers never depend on the
 * module at compile time. Each method matches its static target by exact parameter types, so
 * changing a signature on the reflected side makes the lookup fail and the call is silently
 * skipped.
 */
package com.ralsatec.global.reflect;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;

import com.ralsatec.global.listener.IPermissionsPromptListener;
import com.ralsatec.global.third.BaseThird;
import com.ralsatec.global.utils.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class TwitterLoader {

    private static final String TAG = "hgsdk." + TwitterLoader.class.getSimpleName();

    /**
     * Class.forName initializes the class; the unchecked cast does not check that it extends
     * BaseThird.
     */
    public static Class<? extends BaseThird> getThirdClass() {
        Class<? extends BaseThird> clsThirdTwitter = null;
        try {
            Logger.d(TAG,"getThirdTwitter");
            clsThirdTwitter = (Class<? extends BaseThird>) Class.forName("com.ralsatec.global.third.tweet.ThirdTwitter");
        } catch (ClassNotFoundException e) {
            Logger.d(TAG,"getThirdTwitter...return null");

            return null;
        } catch (Exception e) {

        }
        return clsThirdTwitter;
    }

    /**
     * Forwards the activity result to TweetComposerUtils.onActivityResult; this must be called
     * from the host Activity's result callback for the reflected side to see it.
     */
    public static void forwardActivityResult(Activity act, int requestCode, int resultCode, Intent data) {
        try {
            Class<?> clsTwitterUtil = getTweetComposerUtilsClass();
            if (clsTwitterUtil == null) return;
            // The primitive int.class types are required, because Integer.class would not match a
            // method declared with int parameters.
            Method share = clsTwitterUtil.getDeclaredMethod("onActivityResult", Activity.class,int.class,int.class, Intent.class);
            share.invoke(clsTwitterUtil,act,requestCode,resultCode,data);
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
     * All failures are caught in one block, which logs the exception message through
     * android.util.Log and then prints the stack trace.
     */
    public static void shareToTwitter(Activity act, Bitmap bitmap, IPermissionsPromptListener listener) {
        try {

            Class<?> clsTwitterUtil = getTweetComposerUtilsClass();
            if (clsTwitterUtil == null) return;
            Method share = clsTwitterUtil.getDeclaredMethod("twitterShare", Activity.class, Bitmap.class, IPermissionsPromptListener.class);
            share.invoke(clsTwitterUtil,act,bitmap,listener);
        } catch (Exception e) {
            Log.d(TAG,"twitterShare...ex:" + e.getMessage());
            e.printStackTrace();
        }
    }
    /**
     * Looks up shareTextImage(Activity, String, Bitmap); the text and bitmap are passed through
     * unchanged.
     */
    public static void shareText(Activity act, String text, Bitmap bitmap) {
        try {
            Class<?> clsTwitterUtil = getTweetComposerUtilsClass();
            if (clsTwitterUtil == null) return;
            Method shareText = clsTwitterUtil.getDeclaredMethod("shareTextImage", Activity.class, String.class, Bitmap.class);
            shareText.invoke(clsTwitterUtil,act, text,bitmap);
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
     * Passes the consumer key and secret straight to the reflected static init(Activity, String,
     * String); nothing is validated or stored here.
     */
    public static void initTwitter(Activity activity, String consumerKey, String consumerSecret) {
        try {
            Class<?> clsTwitterUtil = getTweetComposerUtilsClass();
            if (clsTwitterUtil == null) return;
            Method init = clsTwitterUtil.getDeclaredMethod("init", Activity.class, String.class, String.class);
            init.invoke(clsTwitterUtil,activity,consumerKey,consumerSecret);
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
    public static  Class<?> getTweetComposerUtilsClass() {
        Class<?> clsTwitterUtil = null;
        try {
            Logger.d(TAG,"getTweetComposerUtils");
            clsTwitterUtil = Class.forName("com.ralsatec.global.third.tweet.TweetComposerUtils");
        } catch (ClassNotFoundException e) {
            Logger.d(TAG,"getTweetComposerUtils...return null");
            return null;
        } catch (Exception e) {

        }
        return clsTwitterUtil;
    }
}
