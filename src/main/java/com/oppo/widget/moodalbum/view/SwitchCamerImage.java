/*
 * An ImageView that is forced invisible on every setVisibility call made after
 * setHasNoFrontCamera(true). Otherwise the requested visibility passes through unchanged.
 */
package com.oppo.widget.moodalbum.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class SwitchCamerImage extends ImageView {
    private static final String TAG = "SwitchCamerImage";
    private static final boolean DEBUG = false;
    private boolean mHasNoFrontCamera = false;

    public SwitchCamerImage(Context context) {
        super(context);
    }

    public SwitchCamerImage(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public SwitchCamerImage(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
    }

    @Override
    public void setVisibility(int visibility) {
        if (mHasNoFrontCamera) {
            // The view is made INVISIBLE rather than GONE, so the image keeps its layout space.
            visibility = View.INVISIBLE;
        }
        super.setVisibility(visibility);
    }

    /**
     * Changing the flag does not alter the current visibility; it takes effect on the next
     * setVisibility call.
     */
    public void setHasNoFrontCamera(boolean hasNofrontCamera) {
        mHasNoFrontCamera = hasNofrontCamera;
    }
}
