/*
 * Turns a tap on the camera preview into focus and metering rectangles in camera-driver
 * coordinates, places a focus indicator view at the tap, and runs a small state machine (idle,
 * focusing, snap-on-finish, success, fail) that picks what the indicator shows. A matrix built
 * from mirroring, display orientation and preview size is inverted to map UI points to driver
 * points. Until a nonzero preview size is set, mInitialized stays false and taps, indicator
 * updates and resets do nothing. Work goes out through CameraListener, autofocus results come back
 * through onAutoFocus, and a handler message undoes a tap focus after a delay.
 */
package com.oppo.widget.moodalbum.camera;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.oppo.widget.moodalbum.R;
import com.oppo.widget.moodalbum.view.FocusIndicator;
import com.oppo.widget.moodalbum.view.FocusIndicatorRotateLayout;

import java.util.ArrayList;
import java.util.List;

public class FocusManager {
    /**
     * Message that runs cancelAutoFocus; the 3000 ms delay is used only when a tap does not start
     * autofocus.
     */
    private static final int RESET_TOUCH_FOCUS = 0;
    private static final int RESET_TOUCH_FOCUS_DELAY = 3000;
    private static final int SHOW_SUCCESS = 1;
    /**
     * 1000 ms delay used both to show success after a tap without autofocus and to reset after a
     * tap-triggered focus ends.
     */
    private static final int FOCUS_FRAME_DELAY = 1000;
    public static final int STATE_IDLE = 0; // Focus is not active.
    public static final int STATE_FOCUSING = 1; // Focus is in progress.
    public static final int STATE_FOCUSING_SNAP_ON_FINISH = 2;
    public static final int STATE_SUCCESS = 3; // Focus finishes and succeeds.
    public static final int STATE_FAIL = 4; // Focus finishes and fails.
    CameraListener mListener;
    private FocusIndicatorRotateLayout mFocusIndicatorRotateLayout;
    private Handler mHandler;
    private int mState = STATE_IDLE;

    /**
     * Null means no tap focus is active; after a tap it holds one area with weight 1.
     */
    private List<Camera.Area> mFocusArea; // passed to Camera API
    private List<Camera.Area> mMeteringArea;  // passed to Camera API
    private int mDisplayOrientation;
    /**
     * When false, a tap only shows the indicator and schedules timed messages;
     * CameraListener.autoFocus is not called.
     */
    private boolean mFocusAreaSupported;

    private boolean mMirror;
    /**
     * Holds the inverse mapping (UI to driver); it is identity until setMatrix runs with a nonzero
     * preview size.
     */
    private Matrix mMatrix;

    public FocusManager(CameraListener listener, boolean mirror) {
        mListener = listener;
        mHandler = new MainHandler();
        mMatrix = new Matrix();
        setMirror(mirror);
    }

    public void setMirror(boolean mirror) {
        mMirror = mirror;
        // Focus areas are disabled when the preview is mirrored.
        if (mMirror) {
            mFocusAreaSupported = false;
        } else {
            mFocusAreaSupported = true;
        }
        setMatrix();
    }

    private boolean mInitialized;

    /**
     * Returns without changes while either preview dimension is zero, so the setMirror call in the
     * constructor builds nothing yet.
     */
    private void setMatrix() {
        if (mPreviewWidth != 0 && mPreviewHeight != 0) {
            Matrix matrix = new Matrix();
            Util.prepareMatrix(matrix, mMirror, mDisplayOrientation, mPreviewWidth,
                    mPreviewHeight);
            // The matrix converts the driver coordinates to UI coordinates.
            // In tap focus, the inverted matrix converts the UI
            // coordinates to driver coordinates.
            matrix.invert(mMatrix);
            mInitialized = true;
        }
    }

    public void setDisplayOrientation(int displayOrientation) {
        mDisplayOrientation = displayOrientation;
        setMatrix();
    }

    public void removeMessages() {
        mHandler.removeMessages(RESET_TOUCH_FOCUS);
    }

    public void setFocusAreaIndicator(View root) {
        mFocusIndicatorRotateLayout = (FocusIndicatorRotateLayout) root;
        mFocusIndicator = root.findViewById(R.id.focus_indicator);
    }

    public List<Camera.Area> getFocusAreas() {
        return mFocusArea;
    }

    public List<Camera.Area> getMeteringAreas() {
        return mMeteringArea;
    }

    /**
     * Reacts only in the idle state, so a result from an active tap focus is not overwritten by
     * this callback.
     */
    public void onAutoFocusMoving(boolean moving, boolean parameterChanged) {
        if (mState == STATE_IDLE) {
            if (moving) {
                mFocusIndicatorRotateLayout.showStart();
            } else {
                mFocusIndicatorRotateLayout.showSuccess(true);
            }
        }
    }

    public void updateFocusUI() {
        if (mInitialized) {
            FocusIndicator focusIndicator = mFocusIndicatorRotateLayout;

            if (mState == STATE_IDLE) {
                // In idle, a non-null area means a tap was handled without autofocus, so the
                // indicator stays visible.
                if (mFocusArea == null) {
                    focusIndicator.clear();
                } else {
                    // Users touches the preview. Show the indicator.
                    focusIndicator.showStart();
                }
            } else {
                if (mState == STATE_FOCUSING ||
                        mState == STATE_FOCUSING_SNAP_ON_FINISH) {
                    focusIndicator.showStart();
                } else if (mState == STATE_FAIL) {
                    focusIndicator.showFail(true);
                } else {
                    focusIndicator.showSuccess(true);
                }
            }
        }
    }

    public void onPreviewStarted() {
        mState = STATE_IDLE;
    }

    private int mPreviewWidth; // The width of the preview frames.
    private int mPreviewHeight; // The height of the preview frames.

    /**
     * Rebuilds the matrix only when the size actually changes.
     */
    public void setPreviewSize(int previewWidth, int previewHeight) {
        if (mPreviewWidth != previewWidth || mPreviewHeight != previewHeight) {
            mPreviewWidth = previewWidth;
            mPreviewHeight = previewHeight;
            setMatrix();
        }
    }

    // focus indicator view
    private View mFocusIndicator;
    // vertical offset of the preview
    private int mYoffset = 0;
    // horizontal offset of the preview
    private int mXoffset = 0;

    /**
     * The x offset is added to the indicator's left margin. The y offset is subtracted from the
     * tap y and bounds the top of both the indicator and the tap area.
     */
    public void adjustLocationInPreview(int xoffset, int yoffset) {
        mXoffset = xoffset;
        mYoffset = yoffset;
    }

    /**
     * Nulling both area lists makes updateFocusUI clear the indicator and keeps onAutoFocus from
     * scheduling a reset.
     */
    public void resetTouchFocus() {
        if (!mInitialized) {
            return;
        }
        FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) mFocusIndicatorRotateLayout
                .getLayoutParams();
        p.gravity = Gravity.CENTER;
        p.setMargins(0, 0, 0, 0);
        mFocusIndicatorRotateLayout.clear();
        mFocusArea = null;
        mMeteringArea = null;
    }

    public void onPreviewStopped() {
        mState = STATE_IDLE;
        resetTouchFocus();
        updateFocusUI();
    }

    public void clearFocusIndicator() {
        mFocusIndicatorRotateLayout.clear();
    }

    /**
     * Clears any pending reset so a timer from an earlier tap cannot cancel this new focus.
     */
    private void autoFocus() {
        mListener.autoFocus();
        mState = STATE_FOCUSING;
        updateFocusUI();
        mHandler.removeMessages(RESET_TOUCH_FOCUS);
    }

    /**
     * Resets first so the following updateFocusUI, now idle with no area, clears the indicator.
     */
    private void cancelAutoFocus() {
        resetTouchFocus();
        mListener.cancelAutoFocus();
        mState = STATE_IDLE;
        updateFocusUI();
        mHandler.removeMessages(RESET_TOUCH_FOCUS);
    }

    /**
     * Only the plain focusing state schedules a reset. Results that arrive while idle are ignored.
     */
    public void onAutoFocus(boolean focused) {
        if (mState == STATE_FOCUSING_SNAP_ON_FINISH) {
            if (focused) {
                mState = STATE_SUCCESS;
            } else {
                mState = STATE_FAIL;
            }
            updateFocusUI();
        } else if (mState == STATE_FOCUSING) {
            if (focused) {
                mState = STATE_SUCCESS;
            } else {
                mState = STATE_FAIL;
            }
            updateFocusUI();
            // If this is triggered by touch focus, cancel focus after a
            // while.
            if (mFocusArea != null) {
                mHandler.sendEmptyMessageDelayed(RESET_TOUCH_FOCUS, FOCUS_FRAME_DELAY);
            }
        } else if (mState == STATE_IDLE) {
            // do nothing
        }
    }

    public void onSingleTapUp(int x, int y) {
        // Ignore the touch request if the camera is taking a picture.
        if (!mInitialized || mState == STATE_FOCUSING_SNAP_ON_FINISH) {
            return;
        }

        // Cancel to resume immediately.
        if (mFocusArea != null && (mState == STATE_FOCUSING ||
                mState == STATE_SUCCESS || mState == STATE_FAIL)) {
            cancelAutoFocus();
        }

        // Initialize variables.
        int focusWidth = mFocusIndicatorRotateLayout.getWidth();
        int focusHeight = mFocusIndicatorRotateLayout.getHeight();
        // An indicator that has not been laid out yet has zero size, and no area can be computed
        // from it.
        if (focusWidth == 0 || focusHeight == 0) {
            return;
        }
        int previewWidth = mPreviewWidth;
        int previewHeight = mPreviewHeight;


        // Start touch focus.
        mFocusArea = new ArrayList<Camera.Area>();
        mFocusArea.add(new Camera.Area(new Rect(), 1));
        mMeteringArea = new ArrayList<Camera.Area>();
        mMeteringArea.add(new Camera.Area(new Rect(), 1));

        // Convert the coordinates to driver format.
        calculateTapArea(focusWidth, focusHeight, 1f, x,
                y, previewWidth, previewHeight, mFocusArea.get(0).rect);
        calculateTapArea(focusWidth, focusHeight, 1f, x,
                y, previewWidth, previewHeight, mMeteringArea.get(0).rect);

        // set the focus indicator to display in the correct position
        FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) mFocusIndicatorRotateLayout
                .getLayoutParams();
        // Example: preview 1080 wide, indicator 200 wide. A tap at x=50 gives -50, clamped to 0. A
        // tap at x=1050 gives 950, clamped to 880.
        int left = Util.clamp(x - focusWidth / 2, 0, previewWidth - focusWidth);
        int top = Util.clamp((y - mYoffset) - focusHeight / 2, 0, (previewHeight - focusHeight - mYoffset * 2));

        p.setMargins(mXoffset + left, top,
                0, 0);
        // Without a gravity, the margins place the indicator from the top-left instead of centring
        // it.
        p.gravity = FrameLayout.LayoutParams.UNSPECIFIED_GRAVITY;
        mFocusIndicatorRotateLayout.requestLayout();

        // Called after both areas are filled, so the listener can read them through getFocusAreas
        // and getMeteringAreas.
        mListener.setFocusParameters();

        if (mFocusAreaSupported) {
            autoFocus();
        } else { // Just show the indicator in all other cases.
            updateFocusUI();
            // Reset the metering area in 3 seconds.
            mHandler.removeMessages(RESET_TOUCH_FOCUS);
            mHandler.sendEmptyMessageDelayed(RESET_TOUCH_FOCUS,
                    RESET_TOUCH_FOCUS_DELAY);
            mHandler.removeMessages(SHOW_SUCCESS);
            mHandler.sendEmptyMessageDelayed(SHOW_SUCCESS, FOCUS_FRAME_DELAY);
        }
    }

    /**
     * Centres an area on the tap in preview pixels and clamps it inside the preview, with mYoffset
     * margins top and bottom. It then maps the area through mMatrix and writes it into rect.
     * Example: 200x200, multiple 1, tap (540,720), preview 1080x1440, mYoffset 0 gives
     * (440,620,640,820) before mapping.
     */
    public void calculateTapArea(int focusWidth, int focusHeight, float areaMultiple,
            int x, int y, int previewWidth, int previewHeight, Rect rect) {
        int areaWidth = (int) (focusWidth * areaMultiple);
        int areaHeight = (int) (focusHeight * areaMultiple);

        int left = Util.clamp(x - areaWidth / 2, 0, previewWidth - areaWidth);
        int top = Util.clamp(y - areaHeight / 2, mYoffset, previewHeight - areaHeight - mYoffset);

        RectF rectF = new RectF(left, top, left + areaWidth, top + areaHeight);
        mMatrix.mapRect(rectF);
        Util.rectFToRect(rectF, rect);
    }

    /**
     * Created through the no-argument Handler constructor, so it posts to the Looper of the thread
     * that constructs FocusManager.
     */
    private class MainHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RESET_TOUCH_FOCUS: {
                    cancelAutoFocus();
                    break;
                }
                case SHOW_SUCCESS: {
                    mFocusIndicatorRotateLayout.showSuccess(true);
                    break;
                }
            }
        }
    }

    //Interface to communicate with camera module
    public interface CameraListener {
        /**
         * Called after every tap that gets past the early checks, once the areas are computed.
         */
        void setFocusParameters();
        /**
         * Called only when mFocusAreaSupported is true.
         */
        void autoFocus();
        /**
         * Called when a new tap interrupts an active focus and when the delayed reset fires.
         */
        void cancelAutoFocus();
    }
}
