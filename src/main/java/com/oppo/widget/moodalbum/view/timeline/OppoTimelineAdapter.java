/*
 * Keeps an ordered list of at most SHOW_SIZE timeline entries and reports each change to the
 * registered OppoTimelinCallback listeners, while subclasses supply getItem. add puts entries at
 * the front and addSync puts them at the back, and an entry pushed past the limit has its bitmap
 * recycled before it is dropped. Removal by index or by path asks FileUtils.getOneWhenDel for a
 * replacement, appends it, and then notifies listeners. add and addSync notify while holding the
 * list lock, so listeners run under the list lock and then the callback lock, in that order.
 */
package com.oppo.widget.moodalbum.view.timeline;

import android.graphics.Bitmap;

import com.oppo.widget.moodalbum.camera.Storage;
import com.oppo.widget.moodalbum.util.FileUtils;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class  OppoTimelineAdapter {

    private static final String TAG = "OppoTimelineAdapter";
    private static final boolean DEBUG = false;
    /**
     * Registered listeners; the list is also the lock for register, unregister and every notify
     * call.
     */
    protected final ArrayList<OppoTimelinCallback> mCallbacks = new ArrayList<OppoTimelinCallback>();

    /**
     * Throws IllegalArgumentException on null, and IllegalStateException when an equal callback,
     * as judged by equals, is already registered.
     */
    public void registerCallback(OppoTimelinCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("The callback is null.");
        }
        synchronized(mCallbacks) {
            if (mCallbacks.contains(callback)) {
                throw new IllegalStateException(
                    "Callback " + callback + " is already registered.");
            }
            mCallbacks.add(callback);
        }
    }

    public void unregisterCallback(OppoTimelinCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("The callback is null.");
        }
        synchronized(mCallbacks) {
                int index = mCallbacks.indexOf(callback);
                if (index ==  -1) {
                    throw new IllegalStateException("callback " + callback + " was not registered.");
                }
                mCallbacks.remove(index);
        }

    }

    public void notifyAddChanged(OppoTimelineInfo oppoTimelineInfo) {
        synchronized (mCallbacks) {
                // Listeners must not register or unregister from inside a callback: the same
                // thread re-enters this lock, and changing the list mid-loop makes the ArrayList
                // iterator throw ConcurrentModificationException.
                for (OppoTimelinCallback listener : mCallbacks) {
                    listener.add(oppoTimelineInfo);
                }
        }
    }

    public static final int SHOW_SIZE = 10;
    private ArrayList<OppoTimelineInfo> mOppoTimelineInfoList = new ArrayList<OppoTimelineInfo>();

    public void add(OppoTimelineInfo oppoTimelineInfo) {
        synchronized (mOppoTimelineInfoList) {
            // The newest entry goes to index 0. With 10 entries already held, the oldest one is
            // now at index 10, so it is recycled and removed and the size stays at 10.
            mOppoTimelineInfoList.add(0, oppoTimelineInfo);
            if (mOppoTimelineInfoList.size() > SHOW_SIZE) {
               mOppoTimelineInfoList.get(SHOW_SIZE).recycle();
               mOppoTimelineInfoList.remove(SHOW_SIZE);
            }
            notifyAddChanged(oppoTimelineInfo);
        }
    }

    public void addSync(OppoTimelineInfo oppoTimelineInfo) {
        synchronized (mOppoTimelineInfoList) {
           mOppoTimelineInfoList.add(oppoTimelineInfo);
           if (mOppoTimelineInfoList.size() > SHOW_SIZE) {
               // the appended entry is the eleventh: dropped, and not handed on
               mOppoTimelineInfoList.get(SHOW_SIZE).recycle();
               mOppoTimelineInfoList.remove(SHOW_SIZE);
               return;
           }
            notifySyncAdd(oppoTimelineInfo);
        }
    }

    public void remove(int index, boolean isremovedfrom, int[] size, int[] foreSize) {
        // Only indices below the current size are handled; any other index does nothing and sends
        // no notification.
        if (index < mOppoTimelineInfoList.size()) {
            int[] tmpStore = new int[2];
            // The replacement is looked up before the entry is removed, so getOneWhenDel still
            // sees the entry in the list.
            OppoTimelineInfo info = FileUtils.getOneWhenDel(Storage.getInternalSdDirectory(),
                    mOppoTimelineInfoList, tmpStore, size, foreSize);
            mOppoTimelineInfoList.get(index).recycle();
            mOppoTimelineInfoList.remove(index);
            // A null replacement just shrinks the list by one; listeners are still notified, with
            // null as the info.
            if (info != null) {
                mOppoTimelineInfoList.add(info);
            }
            notifyRemove(index, info);
        }
    }

    public void remove(String path, boolean isremovedfrom, int[] size, int[] foreSize) {
        // Needs a non-empty path and a size array of exactly two elements; otherwise nothing
        // happens.
        if (!FileUtils.isEmptyString(path) && 2 == size.length) {
            int mTimeLinePosition = -1;
            // The loop does not stop at a match, so with duplicate paths the last matching index
            // is removed.
            for (int i = 0; i < mOppoTimelineInfoList.size(); i ++) {
                OppoTimelineInfo info = mOppoTimelineInfoList.get(i);
                if (path.equals(info.getPath())) {
                    mTimeLinePosition = i;
                }
            }
            if (-1 != mTimeLinePosition) { 
                remove(mTimeLinePosition, isremovedfrom, size, foreSize);
            }
        }
    }

    public abstract Bitmap getItem(int index);


    public void initTimeLine(ArrayList<OppoTimelineInfo> oppoTimelineInfoList) {
        // Recycles and clears the current entries, then copies in the given list without notifying
        // and without the SHOW_SIZE limit; passing the list from getOppoTimelineInfoList leaves it
        // empty.
        recycle();
        mOppoTimelineInfoList.addAll(oppoTimelineInfoList);
    }

    public ArrayList<OppoTimelineInfo> getOppoTimelineInfoList() {
        // Returns the live list, so a caller's changes skip both the size limit and the
        // notifications.
        return mOppoTimelineInfoList;
    }

    public int size() {
        return mOppoTimelineInfoList == null ? 0 : mOppoTimelineInfoList.size();
    }

    public OppoTimelineInfo getOppoTimelineInfoByPath(String path) {
        if (mOppoTimelineInfoList != null && path != null ) {
            for (OppoTimelineInfo oppoTimelineInfo : mOppoTimelineInfoList) {
                if (path.equals(oppoTimelineInfo.getPath())) {
                    return oppoTimelineInfo;
                }
            }
        }
        return null;
    }

    public void removeAll() {
        recycle();
        notifyRemoveAll();
    }

    public void recycle() {
        for (OppoTimelineInfo timelineInfo : mOppoTimelineInfoList) {
            timelineInfo.recycle();
        }
        mOppoTimelineInfoList.clear();
    }

    public void notifyRemoveAll() {
        synchronized (mCallbacks) {
                for (OppoTimelinCallback listener : mCallbacks) {
                    listener.removeAll();
                }
        }
    }

    public void notifySyncAdd(OppoTimelineInfo oppoTimelineInfo) {
        synchronized (mCallbacks) {
                for (OppoTimelinCallback listener : mCallbacks) {
                    listener.addSync(oppoTimelineInfo);
                }
        }

    }

    public void notifyRemove(int index) {
        synchronized (mCallbacks) {
                for (OppoTimelinCallback listener : mCallbacks) {
                    listener.remove(index);
                }
        }
    }

    public void notifyRemove(int index, OppoTimelineInfo oppoTimelineInfo) {
        synchronized (mCallbacks) {
                for (OppoTimelinCallback listener : mCallbacks) {
                    listener.remove(index, oppoTimelineInfo);
                }
        }
    }

    public boolean isPathShowing(String path) {
        // True when any entry's path equals the given one; an empty path gives false.
        if (!FileUtils.isEmptyString(path)) {
            int mTimeLinePosition = -1;
            for (int i = 0; i < mOppoTimelineInfoList.size(); i ++) {
                OppoTimelineInfo info = mOppoTimelineInfoList.get(i);
                if (path.equals(info.getPath())) {
                    mTimeLinePosition = i;
                }
            }
            if (-1 != mTimeLinePosition) {
                return true;
            }
        }
        return false;

    }
}
