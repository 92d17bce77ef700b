/*
 * Stand-in, written for this project, for the phone framework's com.oppo.os.OppoUsbEnvironment,
 * which no registry serves: only the member the widget calls, answered from the StorageManager.
 */
package com.oppo.os;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

public class OppoUsbEnvironment {
    private static final String TAG = "OppoUsbEnvironment";

    private OppoUsbEnvironment() {
    }

    // true unless a removable storage volume (the external SD card) is mounted
    public static boolean isExternalSDRemoved(Context context) {
        StorageManager storageManager = context.getSystemService(StorageManager.class);
        for (StorageVolume volume : storageManager.getStorageVolumes()) {
            if (volume.isRemovable() && Environment.MEDIA_MOUNTED.equals(volume.getState())) {
                return false;
            }
        }
        return true;
    }
}
