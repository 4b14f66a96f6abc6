/*
 * Loading the nim2meeting native library happens on first class use; init then hands the context
 * to native code.
 */
package im.netease.nim2.jniwrapper;

import android.content.Context;

public class Initializer {

  static {
    System.loadLibrary("nim2meeting");
  }
  public static void init(Context context){
    setupApplicationContext(context);
  }


  public static native int setupApplicationContext(Context context);

}
