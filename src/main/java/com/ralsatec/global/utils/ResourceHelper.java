/*
 * Looks up resource ids by name and type within the app's own package.
 */
package com.ralsatec.global.utils;

import android.content.Context;
import android.view.animation.Animation;

import java.util.HashMap;
import java.util.Map;

public class ResourceHelper {

  private static Map<String, Animation> anims = new HashMap<>();

  public static int getResourceId(Context context, String name, String type) {
    // getIdentifier returns 0 when no resource of that name and type exists, so callers must check
    // for 0 before using the id.
    return context.getResources().getIdentifier(name, type, context.getPackageName());
  }

  public static int getDrawableId(Context context, String name) {
    return getResourceId(context, name, "drawable");
  }

  public static int getMipmapId(Context context, String name) {
    return getResourceId(context, name, "mipmap");
  }
}
