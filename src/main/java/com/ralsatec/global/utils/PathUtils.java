package com.ralsatec.global.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 路径工具
 */
public class PathUtils {

    /**
     * The app's external cache directory when external storage is mounted, otherwise its internal
     * cache directory, as an absolute path.
     */
    public static String getDiskCacheDir(Context context) {
        File dir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = context.getExternalCacheDir();
        }
        // getExternalCacheDir can be null even when storage is mounted. In that case the internal
        // cache is used.
        if (dir == null) {
            dir = context.getCacheDir();
        }
        // Assumes getCacheDir is never null.
        return dir.getAbsolutePath();
    }
}
