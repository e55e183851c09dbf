package com.huawei.hiai.vision.facedetect;

import com.huawei.hiai.vision.visionkit.face.Face;

import java.util.List;

/**
 * A listener for callbacks when a detection task completes.
 *
 */
public interface MMListener {
    /**
     * Callback that occurs when the detection task is completed.
     * @param resultList The detection result.
     */
    void onTaskCompleted(List<Face> resultList);
}
