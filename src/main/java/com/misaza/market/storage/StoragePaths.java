/*
 * Builds, once at class load, absolute paths on external storage for the SDK's files: a root
 * folder named mksdk and a log folder under it.
 */
package com.misaza.market.storage;

import android.os.Environment;

import java.io.File;

/**
 * Application files directory
 */
public final class StoragePaths {

    public static final String rootDir = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + File.separator + "mksdk" + File.separator;

    public static String logDir = rootDir + File.separator + "log" + File.separator;
}
