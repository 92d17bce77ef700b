/*
 * A TextureView that sizes itself to a box at 84% of the offered width with a height of 4/3 of
 * that, turns raw touch events into tap gestures through a GestureRecognizer, and forwards single
 * and double taps to a registered Listener. When its surface texture is destroyed, it closes the
 * camera and releases the camera holder through the instance() accessors of CameraManager and
 * CameraHolder.
 */
package com.oppo.widget.moodalbum.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.TextureView;

import com.oppo.widget.moodalbum.camera.CameraHolder;
import com.oppo.widget.moodalbum.camera.CameraManager;

public class CameraPreview extends TextureView implements TextureView.SurfaceTextureListener {
    private static final String TAG = "CameraPreview";
    private static final boolean DEBUG = false;
    private GestureRecognizer mGestureRecognizer;
    private MyGestureListener mGestureListener;
    private Listener mListener;

    private Context mContext;

    public CameraPreview(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public CameraPreview(Context context, AttributeSet attr) {
        super(context, attr);
        mContext = context;
        init();
    }

    public CameraPreview(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        mContext = context;
        init();
    }

    /**
     * The guard creates the recognizer and its listener only once. The recognizer gets
     * MyGestureListener, which reads mListener at tap time, so setListener works whether it is
     * called before or after this runs.
     */
    private void init() {
        if (mGestureListener == null && mGestureRecognizer == null) {
            mGestureListener = new MyGestureListener();
            mGestureRecognizer = new GestureRecognizer(mContext, mGestureListener);
        }
    }

    /**
     * Only the size from the width spec is used; the height spec is ignored. For example, an
     * offered width of 1000 gives a view 840 wide and 1120 tall.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // 4:3 preview at 84% of the available width
        height = (int) (width * 0.84f * 4 / 3.0f);
        width = (int) (width * 0.84f);
        setMeasuredDimension(width, height);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
    }

    /**
     * Shuts the camera down before the surface goes away. Returning true lets TextureView release
     * the SurfaceTexture itself.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        CameraManager.instance().closeCamera();
        CameraHolder.instance().release();
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    /**
     * Returns true for every event, including ACTION_DOWN, so the view keeps receiving the rest of
     * each gesture and passes it to the recognizer.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mGestureRecognizer != null) {
            mGestureRecognizer.onTouchEvent(event);
        }
        return true;
    }

    private class MyGestureListener implements GestureRecognizer.Listener {

        /**
         * The coordinates are truncated to int before they reach the Listener.
         */
        @Override
        public boolean onSingleTapUp(float x, float y) {
            if (mListener != null) {
                mListener.onSingleTapUp((int) x, (int) y);
            }
            return true;
        }

        @Override
        public boolean onDoubleTap(float x, float y) {
            if (mListener != null) {
                mListener.onDoubleTapUp();
            }
            return true;
        }

    }

    public interface Listener {
        public void onSingleTapUp(int x, int y);
        public void onDoubleTapUp();
    }

    /**
     * Passing null stops tap delivery, since both gesture callbacks check for it.
     */
    public void setListener(Listener listener) {
        mListener = listener;
    }
}
