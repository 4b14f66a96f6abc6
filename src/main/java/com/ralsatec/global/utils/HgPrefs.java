/*
 * Thin wrappers that read and write booleans in the private "hgsdk_sp" preferences file;
 * getBoolean and putBoolean only forward to their "2" variants.
 */
package com.ralsatec.global.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class HgPrefs {

  private static final String PREFS_NAME = "hgsdk_sp";
  /**
   * Cached from the first Context passed in and reused for all later calls, whatever Context they
   * pass.
   */
  private static SharedPreferences prefs;

  private static SharedPreferences getPrefs(Context context) {
    if (prefs == null) {
      prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
    return prefs;
  }

  public static boolean getBoolean2(Context context, String prefName, boolean defaultValue) {
    SharedPreferences prefs = getPrefs(context);
    return prefs.getBoolean(prefName, defaultValue);
  }

  public static boolean getBoolean(Context context, String prefName, boolean defaultValue) {
    return getBoolean2(context, prefName, defaultValue);
  }

  public static void putBoolean(Context context, String prefName, boolean value) {
    putBoolean2(context, prefName, value);
  }

  public static void putBoolean2(Context context, String prefName, boolean value) {
    SharedPreferences prefs = getPrefs(context);
    // commit writes synchronously on the calling thread, and its success result is discarded.
    prefs.edit().putBoolean(prefName, value).commit();
  }
}
