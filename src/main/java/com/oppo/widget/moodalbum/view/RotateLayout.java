package com.oppo.widget.moodalbum.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The frame holding the focus indicator; its parent places it with margins and gravity.
 */
public class RotateLayout extends FrameLayout {
    private static final String TAG = "RotateLayout";

    public RotateLayout(Context context, AttributeSet attr) {
        super(context, attr);
    }
}
