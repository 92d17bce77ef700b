/*
 * Feeds each MotionEvent given to onTouchEvent into a framework GestureDetector. Its inner
 * listener reduces single-tap-up and double-tap events to their x and y, and hands the Listener's
 * return value back to the detector. Other gestures fall to SimpleOnGestureListener's defaults.
 */
package com.oppo.widget.moodalbum.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Hands the single taps and double taps of a touch stream to its listener.
 */
public class GestureRecognizer {
    private static final String TAG = "GestureRecognizer";
    private final GestureDetector mGestureDetector;
    private final Listener mListener;

    public interface Listener {
        boolean onSingleTapUp(float x, float y);
        boolean onDoubleTap(float x, float y);
    }

    public GestureRecognizer(Context context, Listener listener) {
        mListener = listener;
        mGestureDetector = new GestureDetector(context, new MyGestureListener());
    }

    public void onTouchEvent(MotionEvent event) {
        mGestureDetector.onTouchEvent(event);
    }

    private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return mListener.onSingleTapUp(e.getX(), e.getY());
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return mListener.onDoubleTap(e.getX(), e.getY());
        }
    }
}
