package com.ralsatec.global.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Stores Serializable objects in a preferences file of its own, each as Base64 of its Java
 * serialization.
 */
public class SharedPrefsHelper {

    private static final String PREFS_NAME = "hgsdk_objects";
    private static SharedPrefsHelper instance;

    private final Context appContext;
    private final SharedPreferences prefs;

    private SharedPrefsHelper(Context appContext) {
        this.appContext = appContext;
        prefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * One instance per application context.
     */
    public static synchronized SharedPrefsHelper getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // A different application context replaces the instance. Every instance reads and writes
        // the same file.
        if (instance == null || instance.appContext != appContext) {
            instance = new SharedPrefsHelper(appContext);
        }
        return instance;
    }

    /**
     * A value that cannot be serialized is not stored.
     */
    public void put(String key, Object value) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            // A null value is stored too, and reads back as null, the same as a missing key.
            out.writeObject(value);
            // Closed before toByteArray so the stream's buffered bytes are included.
            out.close();
            // commit writes before returning, on the calling thread. The value is Base64 without
            // line breaks, decoded with the same flag in get.
            prefs.edit().putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)).commit();
        } catch (Exception e) {
            ErrorUtils.printExceptionInfo(e);
        }
    }

    public void saveObject(String key, Object value) {
        put(key, value);
    }

    /**
     * Returns null when the key is missing or its value cannot be read back.
     */
    public Object get(String key) {
        String text = prefs.getString(key, null);
        if (text == null) {
            return null;
        }
        try {
            // Data whose classes have changed since they were stored fails here and yields null.
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)));
            try {
                return in.readObject();
            } finally {
                // Closed whether or not the read succeeds.
                in.close();
            }
        } catch (Exception e) {
            ErrorUtils.printExceptionInfo(e);
            return null;
        }
    }
}
