/*
 * Wraps one Bitmap in a Serializable holder whose custom writeObject and readObject carry the
 * pixels as a PNG byte array after the default fields.
 */
package com.ralsatec.global.bean;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Bitmap is not Serializable, so Java serialization writes the bitmap as PNG bytes.
 */
public class BitmapData implements Serializable {
    private transient Bitmap bitmap;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * The byte array, or null when no bitmap is set, must be written after defaultWriteObject
     * because readObject reads in the same order. PNG is lossless, so the quality value 100 has no
     * effect.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        if (bitmap != null) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        out.writeObject(bitmap == null ? null : png.toByteArray());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        byte[] png = (byte[]) in.readObject();
        // decodeByteArray returns null for bytes it cannot decode, so bitmap can end up null even
        // when data was present.
        bitmap = png == null ? null : BitmapFactory.decodeByteArray(png, 0, png.length);
    }
}
