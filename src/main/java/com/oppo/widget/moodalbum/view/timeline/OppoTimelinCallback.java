package com.oppo.widget.moodalbum.view.timeline;

public interface OppoTimelinCallback {

    /**
     * Notifies that the data has changed.
     */
    public void notifyChanged();

    /**
     * Adds a timeline entry.
     *
     * @param info
     */
    public void add(OppoTimelineInfo info);

    public void remove(int id);

    public void remove(int id, OppoTimelineInfo info);

    public void removeAll();

    public void addSync(OppoTimelineInfo info);
}
