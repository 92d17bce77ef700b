package com.oppo.widget.moodalbum.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Covers the camera preview, with the drawable the layout gives it, while the camera is closed.
 */
public class CameraPreviewForeground extends ImageView {
    private static final String TAG = "CameraPreviewForeground";

    public CameraPreviewForeground(Context context, AttributeSet attr) {
        super(context, attr);
    }
}
