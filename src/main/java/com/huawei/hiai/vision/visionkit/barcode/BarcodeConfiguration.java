package com.huawei.hiai.vision.visionkit.barcode;

import java.util.List;

/**
 * Which barcode formats the engine looks for, by name; unset means all.
 */
public class BarcodeConfiguration {
    /**
     * Stored as given, not copied, so later changes to the list show through.
     */
    private List<String> formats;

    public List<String> getFormats() {
        return formats;
    }

    public void setFormats(List<String> formats) {
        this.formats = formats;
    }
}
