/*
 * Pairs two int arrays that hold the x and y coordinates of a timeline path.
 */
package com.oppo.widget.moodalbum.view.timeline;

public class OppoTimelinePath {
    private int[] mTimelinePathX;
    private int[] mTimelinePathY;
    public int[] getmTimelinePathX() {
        return mTimelinePathX;
    }
    public void setmTimelinePathX(int[] mTimelinePathX) {
        this.mTimelinePathX = mTimelinePathX;
    }
    public int[] getmTimelinePathY() {
        return mTimelinePathY;
    }
    public void setmTimelinePathY(int[] mTimelinePathY) {
        this.mTimelinePathY = mTimelinePathY;
    }
    /**
     * Keeps the arrays as given without copying, so later changes to them show through; the
     * no-argument constructor leaves both null.
     */
    public OppoTimelinePath(int[] timelinePathX, int[] timelinePathY) {
        super();
        this.mTimelinePathX = timelinePathX;
        this.mTimelinePathY = timelinePathY;
    }
    public OppoTimelinePath() {
        super();
    }
}
