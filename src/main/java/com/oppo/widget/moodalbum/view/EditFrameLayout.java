package com.oppo.widget.moodalbum.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The root of the edit dialog: tells the widget when its size changes (the soft keyboard).
 */
public class EditFrameLayout extends FrameLayout {
    private static final String TAG = "EditFrameLayout";
    private CameraPreviewFrame mFrame;

    public EditFrameLayout(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public void setFrame(CameraPreviewFrame frame) {
        mFrame = frame;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mFrame != null) {
            mFrame.adjustEditFramePostion();
        }
    }
}
