/*
 * Describes one timeline entry: its time, bitmap, file path and Uri, plus a string key. Both
 * constructors give the key a fresh random UUID, so two entries for the same path have different
 * keys unless setKey is called.
 */
package com.oppo.widget.moodalbum.view.timeline;

import android.graphics.Bitmap;
import android.net.Uri;

import java.util.UUID;

/**
 * The contain info of every timeline: time, bitmap, path and uri
 *
 */
public class OppoTimelineInfo {

    private String key;
    private String mPath;
    private Bitmap mBitmap;
    private long mTimelineTime;
    private Uri mUri;

    public OppoTimelineInfo(long mTimelineTime, Bitmap bitmap) {
        super();
        this.mTimelineTime = mTimelineTime;
        mBitmap = bitmap;
        key = UUID.randomUUID().toString();
    }

    public OppoTimelineInfo(long mTimelineTime, Bitmap bitmap, String path, Uri uri) {
        super();
        this.mTimelineTime = mTimelineTime;
        mBitmap = bitmap;
        mPath = path;
        mUri = uri;
        key = UUID.randomUUID().toString();
    }


    public long getTimelineTime() {
        return mTimelineTime;
    }

    public void setTimelineTime(long mTimelineTime) {
        this.mTimelineTime = mTimelineTime;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    /**
     * Recycles the old bitmap when a different object replaces it, so a caller must not keep
     * drawing the old one.
     */
    public void setBitmap(Bitmap bitmap) {
        if (mBitmap != null && mBitmap != bitmap && !mBitmap.isRecycled()) {
            mBitmap.recycle();
        }
        this.mBitmap = bitmap;
    }
    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
    public void setPath(String path) {
        mPath = path;
    }

    public Uri getUri() {
        return mUri;
    }

    public String getPath() {
        return mPath;
    }

    @Override
    public String toString() {
        return "path = " + mPath + " mTimelineTime = " + mTimelineTime;
    }

    /**
     * The field is set to null only when this call does the recycling; an already recycled bitmap
     * stays referenced, and getBitmap then returns it.
     */
    public void recycle() {
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
            mBitmap = null;
        }
    }
}
