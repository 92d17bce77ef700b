package com.oppo.widget.moodalbum.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The frame of the picture in the edit dialog.
 */
public class EditPictureFrame extends FrameLayout {
    private static final String TAG = "EditPictureFrame";

    public EditPictureFrame(Context context, AttributeSet attr) {
        super(context, attr);
    }
}
