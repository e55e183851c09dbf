/*
 * Stand-in for the device's vision engine service, which these machines lack: it serves the barcode
 * engine type in this process and decodes barcodes with ZXing.
 */
package engine;

import android.graphics.Bitmap;

import com.google.gson.Gson;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;
import com.google.zxing.multi.MultipleBarcodeReader;
import com.google.zxing.multi.qrcode.QRCodeMultiReader;
import com.huawei.hiai.vision.visionkit.IVisionCallback;
import com.huawei.hiai.vision.visionkit.IVisionService;
import com.huawei.hiai.vision.visionkit.barcode.BarcodeConfiguration;
import com.huawei.hiai.vision.visionkit.internal.AnnotateResult;
import com.huawei.hiai.vision.visionkit.internal.Feature;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class VisionEngine extends IVisionService.Stub {
    private static final int BARCODE_ENGINE_TYPE = 262145;

    @Override
    public int prepare(int engineType) {
        return engineType == BARCODE_ENGINE_TYPE ? 0 : 1;
    }

    @Override
    public AnnotateResult visionDetectBarcode(Bitmap bitmap, Feature feature, IVisionCallback callback) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));

        Gson gson = new Gson();
        List<String> formats = gson.fromJson(feature.getParameters(), BarcodeConfiguration.class).getFormats();
        // QR codes of different sizes side by side defeat the generic reader, not the QR reader.
        MultipleBarcodeReader[] readers = {new GenericMultipleBarcodeReader(new MultiFormatReader()),
            new QRCodeMultiReader()};
        // A code that both readers find is kept once.
        Map<String, Map<String, String>> barcodes = new LinkedHashMap<>();
        for (MultipleBarcodeReader reader : readers) {
            try {
                for (Result found : reader.decodeMultiple(image)) {
                    String format = found.getBarcodeFormat().name();
                    if (formats == null || formats.isEmpty() || formats.contains(format)) {
                        String text = found.getText();
                        barcodes.put(format + text, Map.of("stringValue", text, "format", format));
                    }
                }
            } catch (NotFoundException e) {
                // None found by this reader.
            }
        }
        AnnotateResult result = new AnnotateResult(gson.toJson(Map.of("resultCode", 0, "barcode", barcodes.values())));
        if (callback != null) {
            callback.onResult(result);
        }
        return result;
    }
}
