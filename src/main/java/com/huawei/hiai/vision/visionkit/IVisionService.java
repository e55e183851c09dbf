/*
 * Defines the calls a detector makes on the vision engine through a Binder. prepare asks whether
 * an engine type is served. visionDetectBarcode runs barcode detection on a bitmap for a Feature
 * request, returns an AnnotateResult and may also pass it to a callback. Stub is the base of an
 * engine implementation; it registers itself under DESCRIPTOR so that asInterface can recover it
 * from its binder.
 */
package com.huawei.hiai.vision.visionkit;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.huawei.hiai.vision.visionkit.internal.AnnotateResult;
import com.huawei.hiai.vision.visionkit.internal.Feature;

/**
 * The vision engine service's interface.
 */
public interface IVisionService extends IInterface {
    /** Answers 0 when the engine serves this engine type. */
    int prepare(int engineType) throws RemoteException;

    AnnotateResult visionDetectBarcode(Bitmap bitmap, Feature feature, IVisionCallback callback)
        throws RemoteException;

    /**
     * The engine's side, which the service implements.
     */
    abstract class Stub extends Binder implements IVisionService {
        private static final String DESCRIPTOR = "com.huawei.hiai.vision.visionkit.IVisionService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        public static IVisionService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // Only a binder whose local interface implements IVisionService is returned. A binder
            // from another process has no local interface and gives null, because this code builds
            // no proxy for it.
            return local instanceof IVisionService ? (IVisionService) local : null;
        }
    }
}
