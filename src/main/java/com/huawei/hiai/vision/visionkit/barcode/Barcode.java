package com.huawei.hiai.vision.visionkit.barcode;

/**
 * One barcode as the engine reports it: its text and its format name, such as QR_CODE.
 */
public class Barcode {
    /**
     * Filled only from the JSON keys of the same names; there are no setters.
     */
    private String stringValue;
    private String format;

    public String getStringValue() {
        return stringValue;
    }

    public String getFormat() {
        return format;
    }
}
