package com.oppo.widget.moodalbum.animate;

import android.animation.ValueAnimator;

/**
 * Hands each frame on as 1 - the animated value and, as its reverse, the animated value itself.
 */
public abstract class CameraAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private static final String TAG = "CameraAnimatorUpdateListener";

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float reverse = (Float) animation.getAnimatedValue();
        onAnimationUpdate(1F - reverse, reverse);
    }

    public abstract void onAnimationUpdate(float value, float reverse);
}
