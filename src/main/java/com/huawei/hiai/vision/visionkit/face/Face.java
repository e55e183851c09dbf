package com.huawei.hiai.vision.visionkit.face;

/**
 * A face that a face detection reports to its MMListener.
 */
public class Face {
}
