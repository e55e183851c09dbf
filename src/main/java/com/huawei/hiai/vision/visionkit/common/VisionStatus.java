package com.huawei.hiai.vision.visionkit.common;

/**
 * Whether the vision engine can serve a detector.
 */
public enum VisionStatus {
    STATUS_OK,
    /**
     * Also returned when the engine call throws RemoteException.
     */
    STATUS_ERROR_DISCONNECTED,
    STATUS_ERROR_UNSUPPORTED
}
