/*
 * Carries a vision service's result string and an optional processed bitmap across a Parcel, as
 * AnnotateResult is returned from the barcode service call. writeToParcel writes the string and
 * then the bitmap, and readFromParcel reads them back in that same order, which the two must keep.
 */
package com.huawei.hiai.vision.visionkit.internal;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class AnnotateResult implements Parcelable {
    private String mResult;
    private Bitmap mBitmap;

    public void setResult(String result) {
        mResult = result;
    }

    public String getResult() {
        return mResult;
    }

    public void setBitmap(Bitmap processedImage) {
        mBitmap = processedImage;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public AnnotateResult(String result, Bitmap bitmap) {
        mResult = result;
        mBitmap = bitmap;
    }

    public AnnotateResult(String result) {
        mResult = result;
        mBitmap = null;
    }

    public AnnotateResult() {
        // The no-argument form starts with an empty result string rather than null.
        mResult = new String();
        mBitmap = null;
    }

    protected AnnotateResult(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Public, so an existing instance can be refilled; the read order must match writeToParcel.
     */
    public void readFromParcel(Parcel parcel) {
        mResult = parcel.readString();
        // A null bitmap written by writeParcelable is read back as null.
        mBitmap = parcel.readParcelable(Bitmap.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(mResult);
        parcel.writeParcelable(mBitmap, flags);
    }

    /**
     * Parcelable unmarshalling looks up this static field to rebuild instances and arrays.
     */
    public static final Creator<AnnotateResult> CREATOR = new Creator<AnnotateResult>() {
        @Override
        public AnnotateResult createFromParcel(Parcel in) {
            return new AnnotateResult(in);
        }

        @Override
        public AnnotateResult[] newArray(int size) {
            return new AnnotateResult[size];
        }
    };

    @Override
    public String toString() {
        if (mResult != null) {
            return "AnnotateResult{" + mResult + "}";
        } else {
            return "AnnotateResult NULL";
        }
    }
}
