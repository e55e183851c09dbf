/*
 * Finds barcodes in a frame's bitmap by handing a shrunken copy to a remote vision service. The
 * current configuration goes along as JSON. detect checks its input, calls prepare, builds the
 * request and returns the service's JSON reply. convertResult then turns the "barcode" entry of
 * that reply into Barcode objects. The only shared state is mBarcodeConfiguration, which
 * setBarcodeConfiguration replaces and each later detect call reads. Failures in detect come back
 * as result-code JSON from assemblerResultCode rather than as exceptions.
 */
package com.huawei.hiai.vision.barcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.RemoteException;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.huawei.hiai.vision.common.VisionBase;
import com.huawei.hiai.vision.visionkit.IVisionCallback;
import com.huawei.hiai.vision.visionkit.barcode.Barcode;
import com.huawei.hiai.vision.visionkit.barcode.BarcodeConfiguration;
import com.huawei.hiai.vision.visionkit.common.Frame;
import com.huawei.hiai.vision.visionkit.common.VisionStatus;
import com.huawei.hiai.vision.visionkit.internal.AnnotateResult;
import com.huawei.hiai.vision.visionkit.internal.Feature;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is barcode detector which receives frames and discovers barcodes in them.
 * setBarcodeConfiguration could be called to set different configurations of barcode.
 *
 */

public class BarcodeDetector extends VisionBase {
    private static final String TAG = "BarcodeDetector";
    private static final boolean DEBUG = true;
    /**
     * The longest side the thumbnail aims for; a bitmap is scaled down to it only when that takes
     * it to half size or less (see HALF).
     */
    public static final int TARGET_SIZE = 720;
    public static final double HALF = 0.5;

    /**
     * Serialized with Gson on every detect call, so a new configuration applies from the next
     * call; it is never null because the setter swaps null for a default.
     */
    private BarcodeConfiguration mBarcodeConfiguration = new BarcodeConfiguration();

    /**
     * Creates a barcode detector
     *
     * @param context application context
     */
    public BarcodeDetector(Context context) {
        super(context);
    }

    @Override
    public int getEngineType() {
        return 262145;
    }

    /**
     * detect
     *
     * @param frame input frame
     * @param callback callback call when current task is completed
     * @return result json include barcode's stringValue
     */
    public JSONObject detect(Frame frame, IVisionCallback callback) {
        if (DEBUG) {
            Log.d(TAG, "detect");
        }
        checkThread();
        // A missing frame or bitmap gives a result code instead of an exception.
        if (frame == null || frame.getBitmap() == null) {
            Log.e(TAG, "Input frame or bitmap is null");
            return assemblerResultCode(201);
        }

        // The engine must report STATUS_OK before the service is used; a disconnected status maps
        // to 521 and any other failure maps to -1.
        VisionStatus engineStatus = prepare();

        int retCode;
        if (VisionStatus.STATUS_OK != engineStatus) {
            if (VisionStatus.STATUS_ERROR_DISCONNECTED == engineStatus) {
                retCode = 521;
            } else {
                retCode = -1;
            }
            Log.e(TAG, "Can't start engine, try restart app, status " + retCode);
            return assemblerResultCode(retCode);
        }

        try {
            Gson gson = new Gson();
            Feature feature = new Feature();
            feature.setParameters(gson.toJson(mBarcodeConfiguration));
            // The same value that getEngineType returns.
            feature.addDetectType(262145);
            Bitmap bitmap = decodeToThumbnail(frame);
            AnnotateResult annotateResult = service.visionDetectBarcode(bitmap, feature, callback);
            // A null result object or a null result string falls through to the same code as a
            // remote or JSON failure.
            if (annotateResult != null && annotateResult.getResult() != null) {
                return new JSONObject(annotateResult.getResult());
            } else {
                Log.e(TAG, "detect error: result is null");
            }
        } catch (RemoteException e) {
            Log.e(TAG, "detect error: " + e.getMessage());
        } catch (JSONException e) {
            Log.e(TAG, "convert json error: " + e.getMessage());
        }

        return assemblerResultCode(101);
    }

    /**
     * convert image detect result to list of barcodes
     *
     * @param object json that convert from barcode's detect result
     *
     * @return barcode list
     */
    public List<Barcode> convertResult(JSONObject object) {
        // Returns null for null input, a missing "barcode" key or a JSON error, so callers must
        // check for null before using the list.
        if (object == null) {
            Log.e(TAG, "convertResult object is null ");
            return null;
        }

        if (!object.has("barcode")) {
            Log.e(TAG, "convertResult no barcode result ");
            return null;
        }

        Gson gson = new Gson();
        try {
            String resultString = object.getString("barcode");

            // The "barcode" value is read as a string and parsed as a JSON array; the anonymous
            // TypeToken subclass keeps the List<Barcode> element type, which erasure would
            // otherwise lose.
            return gson.fromJson(resultString, new TypeToken<List<Barcode>>() {
            }.getType());
        } catch (JSONException e) {
            Log.e(TAG, "convertResult json error: " + e.getMessage());
            return null;
        }

    }

    /**
     * set barcode configuration
     * @param configuration BarcodeConfiguration
     */
    public void setBarcodeConfiguration(BarcodeConfiguration configuration) {
        // A null argument resets to a default configuration, so detect never serializes null.
        if (configuration == null) {
            Log.d(TAG, "setBarcodeConfiguration barcodeConfiguration is null ");
            mBarcodeConfiguration = new BarcodeConfiguration();
        } else {
            mBarcodeConfiguration = configuration;
        }
    }

    /**
     * Shrinks the frame's bitmap toward a 720-pixel longest side. Each resize recycles the bitmap
     * it replaces, but never the frame's own bitmap.
     */
    private Bitmap decodeToThumbnail(Frame frame) {
        // Bitmaps from source type 1 are passed on exactly as given, with no scaling or config
        // conversion.
        if (1 == frame.getImageSourceType()) {
            return frame.getBitmap();
        }

        Bitmap bitmap = frame.getBitmap();

        // For source type 2 a coarse sample step runs first. For 4000x3000: percent = 720/4000 =
        // 0.18, and computeSampleSizeLarger gives 4. That yields 1000x750, and the later scale of
        // 0.72 is above HALF, so no second resize happens.
        if (2 == frame.getImageSourceType()) {
            float percent = (float) TARGET_SIZE / (bitmap.getWidth() > bitmap.getHeight() ? bitmap.getWidth() :
                                      bitmap.getHeight());
            int sample = computeSampleSizeLarger(percent);
            bitmap = resizeBitmapByScale(bitmap, 1.0f / sample, false);
        }

        float scale = (float) TARGET_SIZE / (bitmap.getWidth() > bitmap.getHeight() ? bitmap.getWidth() :
                          bitmap.getHeight());
        // A second exact resize happens only when the bitmap is at least twice too large, e.g. a
        // 1600-pixel longest side gives 0.45 and ends at 720. Only an intermediate bitmap is
        // recycled, never the frame's own.
        if (scale <= HALF) {
            bitmap = resizeBitmapByScale(bitmap, scale, bitmap != frame.getBitmap());
        }

        return ensureGLCompatibleBitmap(bitmap);
    }

    private static int computeSampleSizeLarger(float scale) {
        // Rounds 1/scale down: values up to 8 drop to a power of two and larger ones to a multiple
        // of 8. For example, 19.3 becomes 19 and then 16, and any scale above 0.5 gives 1.
        int initialSize = (int) Math.floor(1.0 / scale);

        if (initialSize <= 1) {
            return 1;
        }

        return initialSize <= 8 ? Integer.highestOneBit(initialSize) : 8 * (initialSize / 8);
    }

    private static Bitmap resizeBitmapByScale(Bitmap bitmap, float scale, boolean recycle) {
        if (bitmap == null) {
            Log.e(TAG, "resizeBitmapByScale: bitmap null");
            return null;
        }

        int width = Math.round(bitmap.getWidth() * scale);
        int height = Math.round(bitmap.getHeight() * scale);

        // When rounding leaves the size unchanged, the input itself is returned, neither copied
        // nor recycled.
        if (width == bitmap.getWidth() && height == bitmap.getHeight()) {
            return bitmap;
        }

        Bitmap target = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(target);
        // Scaling the canvas lets the source be drawn at 0,0 and fill the target exactly; the
        // filter flag smooths the downscaled pixels.
        canvas.scale(scale, scale);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        // Recycling comes after drawBitmap because the source is still read while drawing.
        if (recycle) {
            bitmap.recycle();
        }

        return target;
    }

    private static Bitmap ensureGLCompatibleBitmap(Bitmap bitmap) {
        // A null config means the bitmap is in no public Bitmap.Config format; it is copied to
        // immutable ARGB_8888 and the input is recycled.
        if (bitmap != null && bitmap.getConfig() == null) {
            Bitmap newBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
            Log.d(TAG, String.format("bitmap(%s) will be recycled [mWidth=%d, mHeight=%d]", bitmap, bitmap.getWidth(),
                bitmap.getHeight()));
            bitmap.recycle();
            return newBitmap;
        } else {
            return bitmap;
        }
    }
}
