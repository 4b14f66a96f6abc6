package com.ralsatec.global.bean;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * Bitmap is not Serializable, so Java serialization of a non-null bitmap throws
 * NotSerializableException.
 */
public class BitmapData implements Serializable {
    private Bitmap bitmap;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
