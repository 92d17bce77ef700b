package com.oppo.widget.moodalbum.animate;

import android.animation.ValueAnimator;

/**
 * Hands each frame on as the animated fraction (0 to 1, whatever the animator's values) and
 * its reverse, 1 - fraction.
 */
public abstract class CameraAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private static final String TAG = "CameraAnimatorUpdateListener";

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float value = animation.getAnimatedFraction();
        onAnimationUpdate(value, 1F - value);
    }

    public abstract void onAnimationUpdate(float value, float reverse);
}
