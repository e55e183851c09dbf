/*
 * Sends AnnotateResult through a Parcel and back. Two objects are written back to back, one with a
 * result string and a bitmap and one with only a null string. They are read back in the same order
 * after rewinding. The checks cover the string, the bitmap's width and the toString form of each.
 */
package com.huawei.hiai.vision.visionkit.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnnotateResultTest {
    @Test
    public void parcelCarriesResultAndBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
        Parcel parcel = Parcel.obtain();
        new AnnotateResult("{\"resultCode\":0}", bitmap).writeToParcel(parcel, 0);
        new AnnotateResult((String) null).writeToParcel(parcel, 0);
        // Rewinding to the start lets the reads begin at the first object; they must follow the
        // order of the writes.
        parcel.setDataPosition(0);

        AnnotateResult copy = AnnotateResult.CREATOR.createFromParcel(parcel);
        assertEquals("{\"resultCode\":0}", copy.getResult());
        assertEquals(3, copy.getBitmap().getWidth());
        assertEquals("AnnotateResult{{\"resultCode\":0}}", copy.toString());

        // This read starts where the first object ended, so it gets the object written with null.
        AnnotateResult empty = AnnotateResult.CREATOR.createFromParcel(parcel);
        assertNull(empty.getResult());
        assertNull(empty.getBitmap());
        assertEquals("AnnotateResult NULL", empty.toString());
    }
}
