/*
 * Wraps android.os.Environment and StorageManager so callers ask for internal and external SD
 * paths and states by name. The internal SD calls and the generic external-storage calls all
 * resolve to the primary shared storage. The external SD calls look up the first removable volume
 * that is currently mounted, and give null or MEDIA_REMOVED when there is none.
 */
package com.oppo.widget.moodalbum.camera;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import java.io.File;

// The phone's storage as the widget sees it: the internal SD is the primary shared storage,
// the external SD a mounted removable volume.
public class OppoEnvironment {
    private static final String TAG = "OppoEnvironment";
    public static final String DIRECTORY_DCIM = Environment.DIRECTORY_DCIM;

    private OppoEnvironment() {
    }

    public static File getInternalSdDirectory(Context context) {
        return Environment.getExternalStorageDirectory();
    }

    public static String getInternalSdState(Context context) {
        return Environment.getExternalStorageState();
    }

    // null when there is no mounted removable volume
    public static File getExternalSdDirectory(Context context) {
        StorageVolume volume = getExternalSdVolume(context);
        return (volume == null) ? null : volume.getDirectory();
    }

    public static String getExternalSdState(Context context) {
        StorageVolume volume = getExternalSdVolume(context);
        // A removable card that is present but not mounted is never returned by
        // getExternalSdVolume, so it reports MEDIA_REMOVED rather than its own state.
        return (volume == null) ? Environment.MEDIA_REMOVED : volume.getState();
    }

    public static File getExternalStorageDirectory() {
        return Environment.getExternalStorageDirectory();
    }

    public static String getExternalStorageState() {
        return Environment.getExternalStorageState();
    }

    public static File getExternalStoragePublicDirectory(String type) {
        return Environment.getExternalStoragePublicDirectory(type);
    }

    private static StorageVolume getExternalSdVolume(Context context) {
        StorageManager storageManager = context.getSystemService(StorageManager.class);
        for (StorageVolume volume : storageManager.getStorageVolumes()) {
            // Only the first volume that is both removable and mounted counts, in StorageManager's
            // list order.
            if (volume.isRemovable() && Environment.MEDIA_MOUNTED.equals(volume.getState())) {
                return volume;
            }
        }
        return null;
    }
}
