/*
 * Runs as a command-line tool under Robolectric. It binds a BarcodeDetector to the in-process
 * VisionEngine and, if the formats property is set, narrows the detector to those formats. For
 * each path in the image property, it decodes the file, detects off the main thread, and prints
 * the raw JSON followed by one line per barcode. The image property must be set.
 * BarcodeDetectorTest reuses its two static helpers.
 */
package com.huawei.hiai.vision.barcode;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.graphics.BitmapFactory;
import android.os.Looper;

import com.huawei.hiai.vision.common.VisionBase;
import com.huawei.hiai.vision.visionkit.IVisionCallback;
import com.huawei.hiai.vision.visionkit.barcode.Barcode;
import com.huawei.hiai.vision.visionkit.barcode.BarcodeConfiguration;
import com.huawei.hiai.vision.visionkit.common.Frame;

import engine.VisionEngine;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Prints the barcodes in each image of -Dimage=a.png,b.png, of the formats -Dformats=A,B when given.
 */
@RunWith(RobolectricTestRunner.class)
public class BarcodeDetectorExample {
    static BarcodeDetector boundDetector() {
        Application application = RuntimeEnvironment.getApplication();
        // Robolectric's shadow routes bindService for this component to the given binder, so the
        // detector's constructor binds to the VisionEngine.
        shadowOf(application).setComponentNameAndServiceForBindService(
            new ComponentName(VisionBase.ENGINE_PACKAGE, VisionBase.ENGINE_SERVICE), new VisionEngine());
        BarcodeDetector detector = new BarcodeDetector(application);
        // The connection callback is posted to the main looper; idling it runs onServiceConnected,
        // so service is already set when the detector is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return detector;
    }

    static JSONObject detectOffMain(BarcodeDetector detector, Frame frame, IVisionCallback callback)
        throws InterruptedException {
        // A one-element array lets the lambda hand back its result; join both waits for the worker
        // and makes its write visible to this thread.
        JSONObject[] result = new JSONObject[1];
        // The tests expect detect to throw IllegalStateException on the main thread, so every call
        // goes through a worker thread.
        Thread worker = new Thread(() -> result[0] = detector.detect(frame, callback));
        worker.start();
        worker.join();
        return result[0];
    }

    @Test
    public void run() throws Exception {
        BarcodeDetector detector = boundDetector();
        String formats = System.getProperty("formats");
        if (formats != null && !formats.isEmpty()) {
            BarcodeConfiguration configuration = new BarcodeConfiguration();
            // For example, -Dformats=QR_CODE,EAN_13 gives the list [QR_CODE, EAN_13]; an empty or
            // absent value leaves the configuration unset.
            configuration.setFormats(List.of(formats.split(",")));
            detector.setBarcodeConfiguration(configuration);
        }

        for (String path : System.getProperty("image").split(",")) {
            Frame frame = new Frame();
            try (InputStream in = new FileInputStream(path)) {
                frame.setBitmap(BitmapFactory.decodeStream(in));
            }
            JSONObject result = detectOffMain(detector, frame, null);
            System.out.println(path + ": " + result);
            List<Barcode> barcodes = detector.convertResult(result);
            // convertResult gives null for JSON without a barcode list, such as a bare resultCode,
            // so the null case is skipped.
            if (barcodes != null) {
                for (Barcode barcode : barcodes) {
                    System.out.println("  " + barcode.getFormat() + " " + barcode.getStringValue());
                }
            }
        }
    }
}
