package com.huawei.hiai.vision.visionkit;

import com.huawei.hiai.vision.visionkit.internal.AnnotateResult;

/**
 * Called by the engine when a detection task completes.
 */
public interface IVisionCallback {
    /**
     * Tests expect it to carry the same result the detection returns.
     */
    void onResult(AnnotateResult result);
}
