/*
 * Reads the EXIF orientation tag of an in-memory JPEG through ExifInterface and turns it into
 * degrees of rotation. A null array, an unreadable header, or any orientation other than the three
 * rotations (normal, flips, transposes) all give 0.
 */
package com.oppo.widget.moodalbum.camera;

import android.media.ExifInterface;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class Exif {
    private static final String TAG = "Exif";

    private Exif() {
    }

    // The rotation in degrees that the JPEG's EXIF orientation gives, 0 when it has none.
    public static int getOrientation(byte[] jpeg) {
        if (jpeg == null) {
            return 0;
        }
        int orientation;
        try {
            ExifInterface exif = new ExifInterface(new ByteArrayInputStream(jpeg));
            // ORIENTATION_NORMAL is the default, so a JPEG without the tag falls to the 0 case
            // below.
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            Log.w(TAG, "getOrientation: can't read exif", e);
            return 0;
        }
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }
}
