/*
 * Keeps one process-wide holder for at most one open android.hardware.Camera, created on the first
 * instance() call. The id getters scan the device's cameras for the first one with the wanted
 * facing and give -1 when there is none. open() takes such an id. open() and release() are
 * synchronized on the holder, so one can't run while the other is partway through.
 */
package com.oppo.widget.moodalbum.camera;

import android.hardware.Camera;
import android.util.Log;

public class CameraHolder {
    private static final String TAG = "CameraHolder";
    private static CameraHolder sHolder;
    private Camera mCamera;

    public static synchronized CameraHolder instance() {
        if (sHolder == null) {
            sHolder = new CameraHolder();
        }
        return sHolder;
    }

    private CameraHolder() {
    }

    public int getBackCameraId() {
        return getCameraId(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    public int getFrontCameraId() {
        return getCameraId(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    // The id of the first camera facing that way, -1 when there is none.
    private int getCameraId(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return -1;
    }

    // Opens the camera; null when it can't be had.
    public synchronized Camera open(int cameraId) {
        // Releasing first means a negative id or a failed open leaves nothing held: mCamera is
        // null afterwards.
        release();
        if (cameraId < 0) {
            return null;
        }
        try {
            mCamera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            Log.e(TAG, "open camera " + cameraId + " failed", e);
            mCamera = null;
        }
        return mCamera;
    }

    public synchronized void release() {
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
    }
}
