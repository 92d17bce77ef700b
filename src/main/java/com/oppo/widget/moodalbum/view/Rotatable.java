/*
 * Lets a view take a new orientation, with or without animation.
 */
package com.oppo.widget.moodalbum.view;

public interface Rotatable {
    public void setOrientation(int orientation, boolean animation);
}
