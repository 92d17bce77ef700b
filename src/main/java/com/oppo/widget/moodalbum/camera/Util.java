/*
 * Static helpers for the camera code: unique JPEG names from a date pattern in resources,
 * clamping, mapping focus coordinates from driver to view space, JPEG rotation, orientation
 * rounding, GPS tags, new-picture broadcasts and a fade-in. createJpegName needs
 * initialize(context) to have run and clearContext not to have run since. Its last-name counter is
 * static state guarded by the class lock.
 */
package com.oppo.widget.moodalbum.camera;

import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.location.Location;
import android.net.Uri;
import android.view.OrientationEventListener;
import android.view.View;

import com.oppo.widget.moodalbum.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Util {
    private static final String TAG = "Util";
    private static final int ORIENTATION_HYSTERESIS = 5;
    private static final String ACTION_NEW_PICTURE_LEGACY = "com.android.camera.NEW_PICTURE";
    private static Context sContext;
    // the last name given and how many more were asked for in the same second
    private static String sLastName;
    private static int sSameSecondCount;

    private Util() {
    }

    public static void initialize(Context context) {
        sContext = context;
    }

    public static void clearContext() {
        sContext = null;
    }

    // One name per picture: a second picture in the same second gets "_1", then "_2"...
    public static synchronized String createJpegName(long dateTaken) {
        SimpleDateFormat format = new SimpleDateFormat(
                sContext.getString(R.string.image_file_name_format));
        String name = format.format(new Date(dateTaken));
        // Example: three calls whose dates format to the same name X return X, then X_1, then X_2.
        // A different name resets the count. Only the immediately previous name is compared.
        if (name.equals(sLastName)) {
            sSameSecondCount++;
            return name + "_" + sSameSecondCount;
        }
        sLastName = name;
        sSameSecondCount = 0;
        return name;
    }

    public static int clamp(int x, int min, int max) {
        if (x > max) {
            return max;
        }
        if (x < min) {
            return min;
        }
        return x;
    }

    public static void rectFToRect(RectF rectF, Rect rect) {
        rect.left = Math.round(rectF.left);
        rect.top = Math.round(rectF.top);
        rect.right = Math.round(rectF.right);
        rect.bottom = Math.round(rectF.bottom);
    }

    // Maps camera driver coordinates (-1000, -1000)..(1000, 1000) to view coordinates.
    public static void prepareMatrix(Matrix matrix, boolean mirror, int displayOrientation,
            int viewWidth, int viewHeight) {
        // The order matters: mirror, rotate by the display orientation, scale 2000 driver units to
        // the view size, then move the origin to the view's centre. Example: a 1000x500 view with
        // no mirror at 0°: driver (1000, 1000) becomes (500, 250), then (1000, 500), the
        // bottom-right corner.
        matrix.setScale(mirror ? -1 : 1, 1);
        matrix.postRotate(displayOrientation);
        matrix.postScale(viewWidth / 2000f, viewHeight / 2000f);
        matrix.postTranslate(viewWidth / 2f, viewHeight / 2f);
    }

    // orientation: the device's, rounded; -1 when unknown (the sensor's orientation alone).
    public static int getJpegRotation(int cameraId, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
            return info.orientation;
        }
        // For a front camera the device rotation is subtracted, and +360 keeps the result
        // non-negative. Example: sensor 270 and device 90 give 180 for a front camera and (270 +
        // 90) % 360 = 0 for a back one.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (info.orientation - orientation + 360) % 360;
        }
        return (info.orientation + orientation) % 360;
    }

    // Rounds to 0, 90, 180 or 270, changing from orientationHistory (-1: none yet) only
    // when the device has turned a little past the half-way point.
    public static int roundOrientation(int orientation, int orientationHistory) {
        boolean changeOrientation = false;
        if (orientationHistory == OrientationEventListener.ORIENTATION_UNKNOWN) {
            changeOrientation = true;
        } else {
            // dist is the shorter way round the circle: history 0 and orientation 350 give 10, not
            // 350.
            int dist = Math.abs(orientation - orientationHistory);
            dist = Math.min(dist, 360 - dist);
            // A change needs at least 50° from the held value. Example: with history 0,
            // orientation 49 stays 0, while 50 rounds to (95 / 90) * 90 = 90.
            changeOrientation = (dist >= 45 + ORIENTATION_HYSTERESIS);
        }
        if (changeOrientation) {
            // Rounds to the nearest multiple of 90: 314 gives (359 / 90) * 90 = 270, and 315 gives
            // 360 % 360 = 0.
            return ((orientation + 45) / 90 * 90) % 360;
        }
        return orientationHistory;
    }

    public static void setGpsParameters(Camera.Parameters parameters, Location loc) {
        // Old GPS tags are always removed first, so a null location leaves none. The timestamp is
        // in seconds, and altitude is 0 when the fix has none.
        parameters.removeGpsData();
        if (loc != null) {
            parameters.setGpsLatitude(loc.getLatitude());
            parameters.setGpsLongitude(loc.getLongitude());
            parameters.setGpsAltitude(loc.hasAltitude() ? loc.getAltitude() : 0);
            parameters.setGpsTimestamp(loc.getTime() / 1000);
            parameters.setGpsProcessingMethod(loc.getProvider().toUpperCase(Locale.US));
        }
    }

    public static void broadcastNewPicture(Context context, Uri uri) {
        context.sendBroadcast(new Intent(Camera.ACTION_NEW_PICTURE, uri));
        // Both the platform action and the legacy action string are sent, so receivers registered
        // for either one hear of the picture.
        context.sendBroadcast(new Intent(ACTION_NEW_PICTURE_LEGACY, uri));
    }

    public static void fadeInDelay(View view, float from, float to, int duration, int delay) {
        view.setAlpha(from);
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(to).setDuration(duration).setStartDelay(delay).start();
    }
}
