package com.oppo.widget.moodalbum.view;

import android.app.Dialog;
import android.content.Context;

/**
 * A dialog that tells its listener of window focus changes, and hands back and cancel to it
 * instead of closing at once: the listener dismisses the dialog itself.
 */
public class CustomDialog extends Dialog {
    private static final String TAG = "CustomDialog";
    private DialogWindowFocusChangedListener mListener;

    public interface DialogWindowFocusChangedListener {
        void onDialogWindowFocusChanged(boolean hasFocus);
        void onDialogCancel();
    }

    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    public void setDialogWindowFocusChangedListener(DialogWindowFocusChangedListener l) {
        mListener = l;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (mListener != null) {
            mListener.onDialogWindowFocusChanged(hasFocus);
        }
    }

    // back and touches outside come here
    @Override
    public void cancel() {
        if (mListener != null) {
            mListener.onDialogCancel();
        } else {
            super.cancel();
        }
    }
}
