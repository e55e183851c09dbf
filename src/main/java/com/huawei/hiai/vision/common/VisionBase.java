/*
 * Connects detectors to the vision engine service and gives them shared checks. The constructor
 * binds the service, and the connection callback stores the binder as an IVisionService in a
 * volatile field, which it clears again on disconnect. Subclasses supply getEngineType. prepare
 * asks the engine about that type and maps the answer to a VisionStatus, checkThread rejects calls
 * from the main thread, and assemblerResultCode builds a {"resultCode": code} reply. Binding
 * completes asynchronously on the main thread, so service stays null, and prepare reports
 * disconnected, until onServiceConnected has run.
 */
package com.huawei.hiai.vision.common;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.huawei.hiai.vision.visionkit.IVisionService;
import com.huawei.hiai.vision.visionkit.common.VisionStatus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The base of the detectors: binds to the device's vision engine service and asks it whether it
 * serves the detector's engine type.
 */
public abstract class VisionBase {
    private static final String TAG = "VisionBase";
    public static final String ENGINE_PACKAGE = "com.huawei.hiai";
    public static final String ENGINE_SERVICE = "com.huawei.hiai.vision.VisionService";

    /**
     * Volatile because the connection callbacks write it on the main thread while detection reads
     * it on other threads.
     */
    protected volatile IVisionService service;

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // With the Stub shown here, only a binder carrying an in-process IVisionService yields
            // a service; any other binder gives null.
            service = IVisionService.Stub.asInterface(binder);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    public VisionBase(Context context) {
        Intent intent = new Intent().setComponent(new ComponentName(ENGINE_PACKAGE, ENGINE_SERVICE));
        context.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    public abstract int getEngineType();

    /**
     * Detection blocks on the engine, so it must not run on the main thread.
     */
    protected void checkThread() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Detection must not run on the main thread");
        }
    }

    protected VisionStatus prepare() {
        // Read once into a local so that a disconnect between the null check and the call cannot
        // make the call hit null.
        IVisionService engine = service;
        if (engine == null) {
            return VisionStatus.STATUS_ERROR_DISCONNECTED;
        }
        try {
            // The engine answers 0 for a type it serves; any other answer, such as 1, maps to
            // STATUS_ERROR_UNSUPPORTED.
            return engine.prepare(getEngineType()) == 0 ? VisionStatus.STATUS_OK
                : VisionStatus.STATUS_ERROR_UNSUPPORTED;
        } catch (RemoteException e) {
            // A failed remote call is reported the same way as having no connection at all.
            Log.e(TAG, "prepare error: " + e.getMessage());
            return VisionStatus.STATUS_ERROR_DISCONNECTED;
        }
    }

    protected JSONObject assemblerResultCode(int code) {
        JSONObject object = new JSONObject();
        try {
            // If put fails, the object is returned empty instead of the exception being passed on.
            object.put("resultCode", code);
        } catch (JSONException e) {
            Log.e(TAG, "assemblerResultCode error: " + e.getMessage());
        }
        return object;
    }
}
