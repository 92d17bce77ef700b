/*
 * Each FocusIndicator call swaps the background of the focus_indicator child, which is looked up
 * once after inflation. It shows the focusing, focused or failed drawable, or resource 0 to clear
 * it. The timeout flags don't change which drawable is shown. onFinishInflate must have found the
 * child before any show or clear call.
 */
package com.oppo.widget.moodalbum.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.oppo.widget.moodalbum.R;

/**
 * Shows the focus state on its focus_indicator child.
 */
public class FocusIndicatorRotateLayout extends RotateLayout implements FocusIndicator {
    private static final String TAG = "FocusIndicatorRotateLayout";
    private View mFocusIndicator;

    public FocusIndicatorRotateLayout(Context context, AttributeSet attr) {
        super(context, attr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mFocusIndicator = findViewById(R.id.focus_indicator);
    }

    @Override
    public void showStart() {
        mFocusIndicator.setBackgroundResource(R.drawable.ic_focus_focusing);
    }

    @Override
    public void showSuccess(boolean timeout) {
        mFocusIndicator.setBackgroundResource(R.drawable.ic_focus_focused);
    }

    @Override
    public void showFail(boolean timeout) {
        mFocusIndicator.setBackgroundResource(R.drawable.ic_focus_failed);
    }

    @Override
    public void clear() {
        mFocusIndicator.setBackgroundResource(0);
    }
}
