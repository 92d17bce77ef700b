package com.oppo.widget.moodalbum.view.timeline;

import android.util.Log;

/**
 * The contain info of every timeline when doing animation
 *
 */
public class OppoTimelineAnimatableInfo {

    private static String TAG = "OppoTimelineAnimatableInfo";
    private static boolean DEBUG = false;
    private int mLeftUpX;
    private int mLeftUpY;
    private int mRightDownX;
    private int mRightDownY;
    private int mWidthPadding;
    private int mHeightPadding;
    private float mDegree;
    private static float SCALE_CENTER = 1.0f;

    public float getDegree() {
        if (DEBUG) {
            Log.d(TAG, "getDegree = " + mDegree);
        }
        return mDegree;
    }

    public void setDegree(float mDegree) {
        this.mDegree = mDegree;
    }

    /**
     * @return the mLeftUpX
     */
    public int getLeftUpX() {
        return mLeftUpX;
    }

    /**
     * @param mLeftUp the mLeftUpX to set
     */
    public void setLeftUpX(int mLeftUp) {
        this.mLeftUpX = mLeftUp;
    }

    /**
     * @return the mRightDownX
     */
    public int getRightDownX() {
        return mRightDownX;
    }

    /**
     * @param mRightDown the mRightDownX to set
     */
    public void setRightDownX(int mRightDown) {
        this.mRightDownX = mRightDown;
    }

    /**
     * @return the mLeftUpY
     */
    public int getLeftUpY() {
        return mLeftUpY;
    }

    /**
     * @param mLeftUp the mLeftUpY to set
     */
    public void setLeftUpY(int mLeftUp) {
        this.mLeftUpY = mLeftUp;
    }

    /**
     * @return the mRightDownY
     */
    public int getRightDownY() {
        return mRightDownY;
    }

    /**
     * @param mRightDown the mRightDownY to set
     */
    public void setRightDownY(int mRightDown) {
        this.mRightDownY = mRightDown;
    }

    public void setWidthPadding(int mWidthPadding) {
        this.mWidthPadding = mWidthPadding;
    }

    public void setHeightPadding(int mHeightPadding) {
        this.mHeightPadding = mHeightPadding;
    }

    /*
     * from is the imageview size getScale is used to calculate the scale in the
     * animation
     * 
     * @return float[0] is the scaleX, float[1] is the scaleY
     */
    public float[] getScale(int[] from) {

        float[] mScale = new float[2];
        if (2 != from.length) {
            mScale[0] = 1.0f;
            mScale[1] = 1.0f;
        } else {
            mScale[0] = OppoTimelineContainer.IMAGEVIEW_WIDTH * SCALE_CENTER / from[0];
            mScale[1] = OppoTimelineContainer.IMAGEVIEW_HEIGHT * SCALE_CENTER / from[1];
        }
        if (DEBUG) {
            Log.d(TAG, "getScale getRightDownX = " + getRightDownX());
            Log.d(TAG, "getScale getLeftUpX = " + getLeftUpX());
            Log.d(TAG, "getScale getRightDownY = " + getRightDownY());
            Log.d(TAG, "getScale getLeftUpY = " + getLeftUpY());
            Log.d(TAG, "getScale scale = " + mScale[0] + "/" + mScale[1]);
        }
        return mScale;
    }

    /*
     * from is the imageview position getTranslation is used to calculate the
     * translation in the animation
     * 
     * @return int[0] is the tranX in the animation, int[1] is the tranY in
     * the animation
     */
    public int[] getTranslation(int[] from, int[] pic) {

        int[] mTranslation = new int[2];
        if (2 != from.length) {
            mTranslation[0] = 0;
            mTranslation[1] = 0;
        } else {
            if (DEBUG) {
                Log.d(TAG, "getTranslation getRightDownX = " + getRightDownX());
                Log.d(TAG, "getTranslation getLeftUpX = " + getLeftUpX());
                Log.d(TAG, "getTranslation getRightDownY = " + getRightDownY());
                Log.d(TAG, "getTranslation getLeftUpY = " + getLeftUpY());
            }
            mTranslation[0] = mLeftUpX
                    - from[0]
                    - (int) ((pic[0] - OppoTimelineContainer.IMAGEVIEW_WIDTH + mWidthPadding) / 2.0f);
            mTranslation[1] = mLeftUpY
                    - from[1]
                    - (int) ((pic[1] - OppoTimelineContainer.IMAGEVIEW_HEIGHT + mHeightPadding) / 2.0f);
        }

        if (DEBUG) {
            Log.d(TAG, "getTranslation from " + from[0] + "/" + from[1]);
            Log.d(TAG, "getTranslation translation " + mTranslation[0] + "/" + mTranslation[1]);
        }

        return mTranslation;
    }
}
