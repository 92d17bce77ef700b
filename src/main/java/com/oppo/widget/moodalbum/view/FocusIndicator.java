/*
 * Callbacks for showing focus start, success and failure, and for clearing the display.
 */
package com.oppo.widget.moodalbum.view;

public interface FocusIndicator {
    public void showStart();

    public void showSuccess(boolean timeout);

    public void showFail(boolean timeout);

    public void clear();
}
