/*
 * Maps integer cache ids to soft references to timeline entries, locking the map on each call.
 * Entries are never replaced or evicted by size. A reference that the garbage collector has
 * cleared stays in the map until deleteBitmapFromCache removes it.
 */
package com.oppo.widget.moodalbum.view.timeline;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;

/**
 * This class is the timeline item cache
 *
 */
public class OppoTimelineInfoCache {

    protected static final int SOFT_CACHE_SIZE = 10; // initial capacity of the soft cache
    private LinkedHashMap<Integer, SoftReference<OppoTimelineInfo>> mSoftCache;

    public OppoTimelineInfoCache() {
        mSoftCache = new LinkedHashMap<Integer, SoftReference<OppoTimelineInfo>>(SOFT_CACHE_SIZE);
    }

    /**
     * Returns null both when the id is absent and when the entry has already been collected.
     */
    public OppoTimelineInfo getTimelineFromCache(Integer cacheId) {
        OppoTimelineInfo object = null;
        synchronized (mSoftCache) {
            SoftReference<OppoTimelineInfo> bitmapReference = mSoftCache.get(cacheId);
            if (bitmapReference != null) {
                object = bitmapReference.get();
            }
            return object;
        }
    }

    public void addBitmapToCache(Integer cacheId, SoftReference<OppoTimelineInfo> softReference) {
        if (softReference != null) {
            synchronized (mSoftCache) {
                // The first reference stored for an id wins and later ones for that id are
                // ignored; a null reference is never stored.
                if (!mSoftCache.containsKey(cacheId)) {
                    mSoftCache.put(cacheId, softReference);
                }
            }
        }
    }
    public void deleteBitmapFromCache(Integer cacheId) {
        synchronized (mSoftCache) {
            if (mSoftCache.containsKey(cacheId)) {
                mSoftCache.remove(cacheId);
            }
        }
    }
}
