package com.oppo.widget.moodalbum.view.timeline;

import android.content.Context;
import android.hardware.SensorManager;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

/**
 * The timeline's scroller: flings as the framework's Scroller does, scrolls slow down to a stop
 * over their duration.
 */
public class OppoScroller extends Scroller {
    private static final String TAG = "OppoScroller";
    // deceleration of a fling in px/s^2, computed as the framework's Scroller does
    final float mDeceleration;
    private boolean mFling;

    public OppoScroller(Context context) {
        super(context, new DecelerateInterpolator());
        float ppi = context.getResources().getDisplayMetrics().density * 160.0f;
        mDeceleration = SensorManager.GRAVITY_EARTH * 39.37f * ppi
                * ViewConfiguration.getScrollFriction();
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        mFling = false;
        super.startScroll(startX, startY, dx, dy, duration);
    }

    @Override
    public void fling(int startX, int startY, int velocityX, int velocityY,
            int minX, int maxX, int minY, int maxY) {
        mFling = true;
        super.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
    }

    // the list's fling: dy, decelerating to a stop at the end of duration
    public void startScrollList(int x, int y, int dx, int dy, int duration) {
        startScroll(x, y, dx, dy, duration);
    }

    // the caller numbers the steps of a list scroll from 1: the scroll runs from its first step
    public void setCount(int frame) {
        if (frame == 1 && !mFling) {
            startScroll(getStartX(), getStartY(), getFinalX() - getStartX(),
                    getFinalY() - getStartY(), getDuration());
        }
    }

    // the current velocity in y, px/s, signed as y runs
    public int getCurrVY() {
        if (isFinished()) {
            return 0;
        }
        int dy = getFinalY() - getStartY();
        if (mFling) {
            return (int) (dy < 0 ? -getCurrVelocity() : getCurrVelocity());
        }
        // the slope of the DecelerateInterpolator is 2 * (1 - t)
        float t = Math.min(1F, timePassed() / (float) getDuration());
        return (int) (2F * dy * (1F - t) * 1000F / getDuration());
    }
}
