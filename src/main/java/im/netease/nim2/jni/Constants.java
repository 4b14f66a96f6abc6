/*
 * Holds the SharedPreferences file name where the device ID is saved.
 */
package im.netease.nim2.jni;

public class Constants {
    public final static String SP_NAME = "JNI";

}
