/*
 * Checks BarcodeDetector against the in-process VisionEngine, using QR codes drawn into bitmaps
 * with ZXing. The tests cover parsing of result JSON, the checks detect makes before it reaches an
 * engine, and format filtering. They also check that the callback gets the same result that detect
 * returns, and that a 3000-pixel-wide frame still yields its code and keeps its bitmap unrecycled
 * for both source types tried. Detection always goes through detectOffMain, and the tests that
 * need the engine use boundDetector.
 */
package com.huawei.hiai.vision.barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertFalse;
import static com.huawei.hiai.vision.barcode.BarcodeDetectorExample.boundDetector;
import static com.huawei.hiai.vision.barcode.BarcodeDetectorExample.detectOffMain;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.huawei.hiai.vision.visionkit.barcode.Barcode;
import com.huawei.hiai.vision.visionkit.barcode.BarcodeConfiguration;
import com.huawei.hiai.vision.visionkit.common.Frame;
import com.huawei.hiai.vision.visionkit.internal.AnnotateResult;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BarcodeDetectorTest {
    // Codes of two sizes, as the longer text makes a denser code.
    private static final String[] TWO_CODES = {"first", "https://example.org/second"};

    /** A white frame with a 1000-pixel QR code of each text side by side. */
    private static Frame qrFrame(int width, String... texts) throws Exception {
        // The height is fixed at 1000, and the width must be at least 1000 times the number of
        // texts. qrFrame(2000, TWO_CODES) places codes at x 0 and x 1000, while qrFrame(3000,
        // "large") leaves 2000 white columns on the right.
        Bitmap bitmap = Bitmap.createBitmap(width, 1000, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        for (int i = 0; i < texts.length; i++) {
            // The writer scales modules and quiet zone to fill the whole 1000 by 1000 matrix, so
            // each code covers its square.
            BitMatrix matrix = new QRCodeWriter().encode(texts[i], BarcodeFormat.QR_CODE, 1000, 1000);
            int[] pixels = new int[1000 * 1000];
            for (int p = 0; p < pixels.length; p++) {
                // p walks the square row by row: p = 1001 reads matrix.get(1, 1), column 1 of row
                // 1.
                pixels[p] = matrix.get(p % 1000, p / 1000) ? Color.BLACK : Color.WHITE;
            }
            bitmap.setPixels(pixels, 0, 1000, i * 1000, 0, 1000, 1000);
        }
        Frame frame = new Frame();
        frame.setBitmap(bitmap);
        return frame;
    }

    private static Set<String> codes(List<Barcode> barcodes) {
        // A set of "format:text" strings makes the comparisons ignore order and repeats.
        return barcodes.stream().map(code -> code.getFormat() + ":" + code.getStringValue())
            .collect(Collectors.toSet());
    }

    @Test
    public void convertResultReadsBarcodeList() throws Exception {
        // No engine is bound here; this test only exercises JSON parsing.
        BarcodeDetector detector = new BarcodeDetector(RuntimeEnvironment.getApplication());
        assertNull(detector.convertResult(null));
        // A result with no barcode key is expected to give null, not an empty list.
        assertNull(detector.convertResult(new JSONObject("{\"resultCode\":0}")));
        List<Barcode> barcodes = detector.convertResult(
            new JSONObject("{\"barcode\":[{\"stringValue\":\"12345\",\"format\":\"EAN_8\"}]}"));
        assertEquals(Set.of("EAN_8:12345"), codes(barcodes));
    }

    @Test
    public void detectChecksThreadFrameAndEngine() throws Exception {
        BarcodeDetector detector = new BarcodeDetector(RuntimeEnvironment.getApplication());
        // No engine is registered for the component, so after idling the detector has no service.
        shadowOf(Looper.getMainLooper()).idle();
        // Called on the main thread, so the thread check fails before anything else.
        assertThrows(IllegalStateException.class, () -> detector.detect(null, null));
        // With no engine, a frame without a bitmap is expected to give 201 and a frame with one
        // 521, so the frame check is reached without an engine.
        assertEquals(201, detectOffMain(detector, new Frame(), null).getInt("resultCode"));
        assertEquals(521, detectOffMain(detector, qrFrame(1000, "a"), null).getInt("resultCode"));
    }

    @Test
    public void detectFindsEveryCodeOfTheConfiguredFormats() throws Exception {
        BarcodeDetector detector = boundDetector();
        BarcodeConfiguration configuration = new BarcodeConfiguration();
        configuration.setFormats(List.of("EAN_13"));
        detector.setBarcodeConfiguration(configuration);
        JSONObject json = detectOffMain(detector, qrFrame(2000, TWO_CODES), null);
        // EAN_13 matches neither QR code, and the engine still returns a barcode list, which is
        // empty.
        assertEquals(0, json.getJSONArray("barcode").length());

        // Clearing the configuration is expected to bring back all formats.
        detector.setBarcodeConfiguration(null);
        AnnotateResult[] called = new AnnotateResult[1];
        // The callback keeps what the engine passed it, so it can be compared with the returned
        // JSON.
        json = detectOffMain(detector, qrFrame(2000, TWO_CODES), r -> called[0] = r);
        assertEquals(0, json.getInt("resultCode"));
        // The two codes differ in density, so finding both needs the QR reader as well as the
        // generic one.
        assertEquals(Set.of("QR_CODE:first", "QR_CODE:https://example.org/second"),
            codes(detector.convertResult(json)));
        // JSONObject has no value equality, so both sides are compared as strings after parsing.
        assertEquals(json.toString(), new JSONObject(called[0].getResult()).toString());
    }

    @Test
    public void largeFrameIsShrunkBeforeDetection() throws Exception {
        BarcodeDetector detector = boundDetector();
        // Both source types must give the same outcome for the wide frame.
        for (int type : new int[] {0, 2}) {
            Frame frame = qrFrame(3000, "large");
            frame.setImageSourceType(type);
            JSONObject json = detectOffMain(detector, frame, null);
            // detect must leave the caller's bitmap usable whatever it does with the frame
            // internally.
            assertFalse(frame.getBitmap().isRecycled());
            assertEquals(Set.of("QR_CODE:large"), codes(detector.convertResult(json)));
        }
    }
}
