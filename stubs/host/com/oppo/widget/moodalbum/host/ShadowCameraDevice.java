/*
 * Camera device stand-in, written for this project: a Robolectric shadow of
 * android.hardware.Camera that behaves as the phone's camera device does for the widget. It opens
 * the cameras the device has, keeps its parameters (jpeg pictures, flash and focus modes, preview
 * and picture sizes), previews, focuses, and takes a picture, answering on the looper of the
 * thread that opened it. The picture is the JPEG file named by the system property camera.scene,
 * the user's input; without it the capture fails as a device's does.
 */
package com.oppo.widget.moodalbum.host;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;

@Implements(Camera.class)
public class ShadowCameraDevice extends ShadowCamera {
    private static final String TAG = "ShadowCameraDevice";
    public static final String SCENE_PROPERTY = "camera.scene";
    private static final String BACK_PARAMETERS = "picture-format=jpeg;picture-format-values=jpeg;"
            + "picture-size=2048x1536;picture-size-values=2048x1536,1600x1200,1280x960,640x480;"
            + "preview-size=1280x960;preview-size-values=1280x960,800x600,640x480;"
            + "preview-format=yuv420sp;preview-format-values=yuv420sp;"
            + "preview-fps-range=15000,30000;preview-fps-range-values=(15000,30000);jpeg-quality=95;"
            + "flash-mode=off;flash-mode-values=off,auto,on,torch;"
            + "focus-mode=continuous-picture;focus-mode-values=auto,continuous-picture,infinity,macro;"
            + "max-num-focus-areas=1;max-num-metering-areas=1";
    private static final String FRONT_PARAMETERS = "picture-format=jpeg;picture-format-values=jpeg;"
            + "picture-size=1280x960;picture-size-values=1280x960,640x480;"
            + "preview-size=640x480;preview-size-values=640x480,320x240;"
            + "preview-format=yuv420sp;preview-format-values=yuv420sp;"
            + "preview-fps-range=15000,30000;preview-fps-range-values=(15000,30000);jpeg-quality=95;"
            + "focus-mode=fixed;focus-mode-values=fixed;max-num-focus-areas=0;max-num-metering-areas=1";
    // the cameras held open; a device refuses a second client
    private static final Set<Integer> sOpenedIds = new HashSet<Integer>();

    @RealObject
    private Camera mCamera;
    private int mCameraId;
    // the looper of the thread that opened the camera: the callbacks come on it
    private Handler mHandler;
    private final Object mFocusToken = new Object();
    private int mDisplayOrientation;
    private SurfaceTexture mPreviewTexture;
    private Camera.AutoFocusMoveCallback mAutoFocusMoveCallback;

    @Implementation
    protected static Camera open(int cameraId) {
        synchronized (sOpenedIds) {
            if (cameraId < 0 || cameraId >= Camera.getNumberOfCameras() || !sOpenedIds.add(cameraId)) {
                throw new RuntimeException("Fail to connect to camera service");
            }
        }
        Camera camera = ShadowCamera.open(cameraId);
        ShadowCameraDevice device = Shadow.extract(camera);
        device.mCameraId = cameraId;
        Looper looper = Looper.myLooper();
        device.mHandler = new Handler((looper != null) ? looper : Looper.getMainLooper());
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        Camera.Parameters parameters = device.getParameters();
        parameters.unflatten((info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
                ? FRONT_PARAMETERS : BACK_PARAMETERS);
        device.setParameters(parameters);
        return camera;
    }

    // a copy, as a device hands out
    @Implementation
    protected Camera.Parameters getParameters() {
        return Camera.getParametersCopy(super.getParameters());
    }

    @Implementation
    protected void setParameters(Camera.Parameters parameters) {
        super.setParameters(Camera.getParametersCopy(parameters));
    }

    @Implementation
    protected void setPreviewTexture(SurfaceTexture texture) {
        mPreviewTexture = texture;
    }

    public SurfaceTexture getPreviewTexture() {
        return mPreviewTexture;
    }

    @Implementation
    protected void setDisplayOrientation(int degrees) {
        mDisplayOrientation = degrees;
    }

    @Override
    public int getDisplayOrientation() {
        return mDisplayOrientation;
    }

    // focusing ends in success, answered on the opener's looper
    @Implementation
    protected void autoFocus(Camera.AutoFocusCallback cb) {
        super.autoFocus(cb);
        mHandler.postAtTime(new Runnable() {
            @Override
            public void run() {
                if (hasRequestedAutoFocus()) {
                    invokeAutoFocusCallback(true, mCamera);
                }
            }
        }, mFocusToken, android.os.SystemClock.uptimeMillis());
    }

    @Implementation
    protected void cancelAutoFocus() {
        super.cancelAutoFocus();
        mHandler.removeCallbacksAndMessages(mFocusToken);
    }

    // In continuous-picture mode with the preview running the device reports its focus moving,
    // then settled.
    @Implementation
    protected void setAutoFocusMoveCallback(Camera.AutoFocusMoveCallback cb) {
        mAutoFocusMoveCallback = cb;
        if (cb != null && isPreviewing() && Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE.equals(
                super.getParameters().getFocusMode())) {
            postFocusMove(true);
            postFocusMove(false);
        }
    }

    private void postFocusMove(final boolean start) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mAutoFocusMoveCallback != null) {
                    mAutoFocusMoveCallback.onAutoFocusMoving(start, mCamera);
                }
            }
        });
    }

    // The preview stops for the capture; shutter first, then the scene's JPEG. This device gives
    // no raw or postview image.
    @Implementation
    protected void takePicture(final Camera.ShutterCallback shutter, Camera.PictureCallback raw,
            Camera.PictureCallback postview, final Camera.PictureCallback jpeg) {
        String scene = System.getProperty(SCENE_PROPERTY);
        final byte[] data;
        try {
            if (!isPreviewing() || scene == null) {
                throw new IllegalStateException("no preview or no -D" + SCENE_PROPERTY + "=<jpeg file>");
            }
            data = Files.readAllBytes(Paths.get(scene));
        } catch (Exception e) {
            Log.e(TAG, "takePicture failed: " + e);
            throw new RuntimeException("takePicture failed");
        }
        super.stopPreview();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (shutter != null) {
                    shutter.onShutter();
                }
            }
        });
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (jpeg != null) {
                    jpeg.onPictureTaken(data, mCamera);
                }
            }
        });
    }

    // callbacks not yet delivered are dropped, and the camera is free for the next client
    @Implementation
    protected void release() {
        if (isReleased()) {
            return;
        }
        super.release();
        mHandler.removeCallbacksAndMessages(null);
        synchronized (sOpenedIds) {
            sOpenedIds.remove(mCameraId);
        }
    }

    @Resetter
    public static void reset() {
        synchronized (sOpenedIds) {
            sOpenedIds.clear();
        }
    }
}
