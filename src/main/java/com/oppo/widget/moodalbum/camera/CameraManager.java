/*
 * Runs the camera's life for the widget through a lazily created singleton. startCamera picks the
 * front or back id and opens it through CameraHolder. startPreview then applies the stored display
 * orientation, binds the SurfaceTexture and starts the preview. mCameraState goes from NOT_OPENED
 * to PREVIEW_STARTING to IDLE on success, and back to NOT_OPENED through closeCamera on any
 * failure. Set the focus manager and auto-move listener before starting so they hear of the
 * started preview. The other methods forward to the open camera and do nothing, or return null,
 * when none is open.
 */
package com.oppo.widget.moodalbum.camera;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Log;

import java.io.IOException;

public class CameraManager {
    private static final String TAG = "CameraManager";
    public static final int STATE_NOT_OPENED = 0;
    public static final int STATE_IDLE = 1;
    public static final int STATE_PREVIEW_STARTING = 2;
    public static final int STATE_SNAPSHOT_IN_PROGRESS = 3;
    private static CameraManager sManager;
    /**
     * Volatile so that a camera set or cleared on one thread is seen by the others. Each method
     * reads it once into a local, so a close between the null check and the call can't leave that
     * call on a null camera.
     */
    private volatile Camera mCamera;
    /**
     * Holds one of the STATE_ constants. It is written by startCamera, startPreview, closeCamera
     * and setCameraState.
     */
    private volatile int mCameraState = STATE_NOT_OPENED;
    private int mDisplayOrientation;
    private FocusManager mFocusManager;
    private CameraAutoMoveListener mAutoMoveListener;

    public static synchronized CameraManager instance() {
        if (sManager == null) {
            sManager = new CameraManager();
        }
        return sManager;
    }

    private CameraManager() {
    }

    public void setFocusManager(FocusManager focusManager) {
        mFocusManager = focusManager;
    }

    public void setCamerAutoMoveListener(CameraAutoMoveListener listener) {
        mAutoMoveListener = listener;
    }

    // Keeps the display orientation the camera is given when its preview starts.
    public void chechCameraDisplayOrientation(int displayOrientation) {
        mDisplayOrientation = displayOrientation;
    }

    public boolean startCamera(SurfaceTexture texture, boolean front) {
        CameraHolder holder = CameraHolder.instance();
        int cameraId = front ? holder.getFrontCameraId() : holder.getBackCameraId();
        mCamera = holder.open(cameraId);
        // holder.open gives null for a -1 id (no camera faces that way) or when Camera.open
        // throws. In that case the state is reset and no preview is tried.
        if (mCamera == null) {
            mCameraState = STATE_NOT_OPENED;
            return false;
        }
        return startPreview(texture, front);
    }

    public boolean startPreview(SurfaceTexture texture, boolean front) {
        Camera camera = mCamera;
        if (camera == null) {
            return false;
        }
        mCameraState = STATE_PREVIEW_STARTING;
        try {
            camera.setDisplayOrientation(mDisplayOrientation);
            camera.setPreviewTexture(texture);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "startPreview failed, front = " + front, e);
            // closeCamera releases through CameraHolder and sets NOT_OPENED, so a failed preview
            // leaves nothing open and startCamera must run again.
            closeCamera();
            return false;
        }
        // IDLE is set before the listeners run, so getCameraState already reports a started
        // preview inside them.
        mCameraState = STATE_IDLE;
        if (mFocusManager != null) {
            mFocusManager.onPreviewStarted();
        }
        if (mAutoMoveListener != null) {
            mAutoMoveListener.antoFocusMove();
        }
        return true;
    }

    public void closeCamera() {
        Camera camera = mCamera;
        if (camera == null) {
            return;
        }
        // mCamera is cleared before the holder releases, so cameraIsOpened reports false from here
        // on.
        camera.stopPreview();
        mCamera = null;
        CameraHolder.instance().release();
        mCameraState = STATE_NOT_OPENED;
        if (mFocusManager != null) {
            mFocusManager.onPreviewStopped();
        }
    }

    public boolean cameraIsOpened() {
        return mCamera != null;
    }

    public Camera getCamera() {
        return mCamera;
    }

    public Camera.Parameters getParameters() {
        Camera camera = mCamera;
        return (camera == null) ? null : camera.getParameters();
    }

    public void setParameters(Camera.Parameters parameters) {
        Camera camera = mCamera;
        if (camera != null) {
            camera.setParameters(parameters);
        }
    }

    public int getCameraState() {
        return mCameraState;
    }

    public void setCameraState(int state) {
        mCameraState = state;
    }

    public void autoFocus(Camera.AutoFocusCallback cb) {
        Camera camera = mCamera;
        if (camera != null) {
            camera.autoFocus(cb);
        }
    }

    public void cancelAutoFocus() {
        Camera camera = mCamera;
        if (camera != null) {
            camera.cancelAutoFocus();
        }
    }

    public void setAutoFocusMoveCallback(Camera.AutoFocusMoveCallback cb) {
        Camera camera = mCamera;
        if (camera != null) {
            camera.setAutoFocusMoveCallback(cb);
        }
    }

    // Called from a background thread (the capture task).
    public void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
            Camera.PictureCallback postview, Camera.PictureCallback jpeg) {
        Camera camera = mCamera;
        if (camera != null) {
            camera.takePicture(shutter, raw, postview, jpeg);
        }
    }

    public interface CameraAutoMoveListener {
        void antoFocusMove();
    }
}
