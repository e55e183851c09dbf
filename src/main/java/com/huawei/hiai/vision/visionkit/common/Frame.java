package com.huawei.hiai.vision.visionkit.common;

import android.graphics.Bitmap;

/**
 * An image handed to a detector, with the type of its source.
 */
public class Frame {
    /**
     * Held as given; tests expect detection to leave this bitmap unrecycled.
     */
    private Bitmap mBitmap;
    /**
     * Stays 0 unless set.
     */
    private int mImageSourceType;

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public void setImageSourceType(int imageSourceType) {
        mImageSourceType = imageSourceType;
    }

    public int getImageSourceType() {
        return mImageSourceType;
    }
}
