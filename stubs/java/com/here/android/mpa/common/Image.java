/*
 * Stand-in for the HERE map SDK, a renderer and router that cannot be had here. Only the
 * members the app calls.
 */
package com.here.android.mpa.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;

/**
 * A marker's picture.
 */
public class Image {
    private Bitmap mBitmap;

    public void setImageResource(int resourceId) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeResource(ApplicationContext.sContext.getResources(), resourceId);
        if (bitmap == null) {
            throw new IOException("Not an image: " + resourceId);
        }
        mBitmap = bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public long getWidth() {
        return mBitmap == null ? 0 : mBitmap.getWidth();
    }

    public long getHeight() {
        return mBitmap == null ? 0 : mBitmap.getHeight();
    }
}
