/*
 * Holds the placement data for one timeline slot: a key, int ids for its path and background, a
 * path start point, a top y, a degree and a cache id, plus the OppoTimelineInfo shown there. Only
 * the key is set by the constructor. Every other number starts at zero and the info starts at null
 * until its setter runs. The bitmap and path accessors forward to that info.
 */
package com.oppo.widget.moodalbum.view.timeline;

import android.content.Context;
import android.graphics.Bitmap;

public class OppoTimelineComposition {

    private long mkey;
    private int mPathId;
    private int mBackgroudId;
    private int mPathStartX;
    private int mPathStartY;
    private int mCacheId;
    private int mTopY;
    private int mDegree;

    private OppoTimelineInfo mOppoTimelineInfo;

    public OppoTimelineComposition(long key, Context context) {
        mkey = key;
    }

    public int getDegree() {
        return mDegree;
    }

    public void setDegree(int mDegree) {
        this.mDegree = mDegree;
    }

    public long getkey() {
        return mkey;
    }

    public void setkey(long mkey) {
        this.mkey = mkey;
    }

    public int getPathId() {
        return mPathId;
    }

    public void setPathId(int mPathId) {
        this.mPathId = mPathId;
    }

    public int getBackgroudId() {
        return mBackgroudId;
    }

    public void setBackgroudId(int mBackgroudId) {
        this.mBackgroudId = mBackgroudId;
    }

    public int getPathStartX() {
        return mPathStartX;
    }

    public void setPathStartX(int mPathStartX) {
        this.mPathStartX = mPathStartX;
    }

    public int getPathStartY() {
        return mPathStartY;
    }

    public void setPathStartY(int mPathStartY) {
        this.mPathStartY = mPathStartY;
    }

    public int getCacheId() {
        return mCacheId;
    }

    public void setCacheId(int mCacheId) {
        this.mCacheId = mCacheId;
    }

    public OppoTimelineInfo getOppoTimelineInfo() {
        return mOppoTimelineInfo;
    }

    public void setOppoTimelineInfo(OppoTimelineInfo oppoTimelineInfo) {
        this.mOppoTimelineInfo = oppoTimelineInfo;
    }

    /**
     * Forwards to the attached info, so calling this before setOppoTimelineInfo throws
     * NullPointerException; getPath, updatePath and updateBitmap behave the same way.
     */
    public Bitmap getBitmap() {
        return mOppoTimelineInfo.getBitmap();
    }

    public String getPath() {
        return mOppoTimelineInfo.getPath();
    }

    public void updatePath(String mPath) {
        mOppoTimelineInfo.setPath(mPath);
    }

    /**
     * Goes through OppoTimelineInfo.setBitmap, which recycles the bitmap it replaces unless the
     * new one is the same object.
     */
    public void updateBitmap(Bitmap mBitmap) {
        mOppoTimelineInfo.setBitmap(mBitmap);
    }

    public int getTopY() {
        return mTopY;
    }

    public void setTopY(int mTopY) {
        this.mTopY = mTopY;
    }
}
