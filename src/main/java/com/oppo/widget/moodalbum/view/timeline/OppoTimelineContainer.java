/*
 * Lays out photo thumbnails as child image views along a vertical timeline, positioned from
 * density-scaled point and offset tables read from resources, and draws a background strip,
 * per-item time labels and point markers, a "more" hint below the lowest item, or placeholder
 * images when there are no children. Each child carries an OppoTimelineComposition tag holding its
 * path id, path start Y, top Y and OppoTimelineInfo. Child 0 is the lowest item on screen and the
 * last child the highest, and the scroll bounds and the remove index mapping rely on that order.
 * Items arrive through setOppoTimelineAdapter and the add, addSync, remove and removeAll
 * callbacks. Vertical drags scroll the content, with half-speed resistance beyond the ends; on
 * release TimelineFlingRunnable flings or springs back, and its fling steps run from
 * computeScroll, which also steps the delayed post-add scroll and keeps any attached
 * OppoSolidTimeLine updated with scroll deltas and the current item's time.
 */
package com.oppo.widget.moodalbum.view.timeline;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.Scroller;

import com.oppo.widget.moodalbum.R;
import com.oppo.widget.moodalbum.animate.CameraAnimatorUpdateListener;
import com.oppo.widget.moodalbum.camera.Storage;
import com.oppo.widget.moodalbum.camera.Util;
import com.oppo.widget.moodalbum.util.OppoPicFile;

public class OppoTimelineContainer extends ViewGroup implements OppoTimelinCallback,
        View.OnClickListener {
    /**
     * Values for mLayoutMode; only LAYOUT_ADD makes computeScroll step the post-add scroll.
     */
    public static final int LAYOUT_NORMAL = 0;
    public static final int LAYOUT_ADD = 1;

    /**
     * Touch states kept in mTouchMode: REST is idle, DOWN is pressed but not yet past the touch
     * slop, SCROLL is dragging, and FLING and SPRING are driven by TimelineFlingRunnable.
     */
    public static final int TOUCH_MODE_REST = -1;

    public static final int TOUCH_MODE_DOWN = 0;

    public static final int TOUCH_MODE_SCROLL = 1;

    public static final int TOUCH_MODE_FLING = 2;
    
    /**
     * Set while the fling runnable eases the scroll back to a boundary or overshoots one; these
     * steps are posted by the runnable itself rather than run from computeScroll.
     */
    private static final int TOUCH_MODE_SPRING = 3;
    
    /**
     * Set by trackMotionScroll while a drag is past either end and being damped; moves and
     * releases treat it like SCROLL.
     */
    private static final int TOUCH_MODE_SNAP = 4;

    protected static final boolean DEBUG_EVENTS = false;

    private static final String TAG = "OppoTimelineContainer";
    
    private static final boolean DEBUG = false;

    public static final int ADD_MESSAGE = 1;

    static final int SPRING_DISTANCE_MAX = 100;

    static final int SPRING_SPEED_MAX = 40000;

    private static final int INVALID_POINTER = -1;

    private static final int MAXIMUM_FLING_VELOCITY_LIST = 4600;

    /**
     * Current touch state; it decides whether a down stops a fling, whether computeScroll runs a
     * fling step, and what isScrollerStatus reports.
     */
    public int mTouchMode = TOUCH_MODE_REST;

    /**
     * Starts at -1, which neither computeScroll nor layoutChildren acts on; it becomes LAYOUT_ADD
     * when the delayed add message fires and LAYOUT_NORMAL when that scroll finishes or a tap
     * ends.
     */
    public int mLayoutMode = -1;

    private OppoTimelineAdapter mOppoTimelineAdapter;

    private OppoSolidTimeLine mOppoSolidTime;

    private VelocityTracker mVelocityTracker;
    
    private ImageView mAddImageView;

    private int mScreenWidth;

    private int mStartScrollY;

    private int mDrawOnePicture = 0;

    /**
     * Rotation in degrees per background id, applied to each image in setupTimelineComposition and
     * copied into the animatable info in add.
     */
    private float[] mDegree = new float[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

    /**
     * Background drawable per background id; ids are an index modulo the path count, so this table
     * needs at least as many entries as there are paths.
     */
    private int[] mBackgroudId = new int[] { R.drawable.oppo_time_line_photo0,
            R.drawable.oppo_time_line_photo0, R.drawable.oppo_time_line_photo0,
            R.drawable.oppo_time_line_photo0, R.drawable.oppo_time_line_photo0,
            R.drawable.oppo_time_line_photo0, R.drawable.oppo_time_line_photo0,
            R.drawable.oppo_time_line_photo0, R.drawable.oppo_time_line_photo0,
            R.drawable.oppo_time_line_photo0 };

    /**
     * Static, so the size read by the most recently initialised instance applies to every
     * instance; measuring, layout params and the add rectangle all add the image padding to it.
     */
    public static int IMAGEVIEW_WIDTH;

    public static int IMAGEVIEW_HEIGHT;

    /**
     * Signed scroll distance for the post-add scroll: the new item's top Y minus the previous top
     * item's top Y, negative when the new item lies above it.
     */
    private int mAddDistance;

    private String mMoreHint;
    
    /**
     * Pointer whose Y drives the drag; INVALID_POINTER between gestures.
     */
    private int mActivePointerId = INVALID_POINTER;

    /**
     * Shown by items whose info has no bitmap; it is also the value onAttachedToWindow checks,
     * because recycleBitmap nulls it.
     */
    private Bitmap mDefaultBitmap;
    
    private Bitmap mBigPointBitmap;
    
    private Bitmap mHintFirDefaultBitmap;
    
    private Bitmap mHintSecDefaultBitmap;
    
    private int mTimeTextOffsetX;
    
    private int mTimeTextOffsetY ;
    
    private int mHintDefaultX;
    
    private int mHintDefaultY;
    
    /**
     * Vertical gap between the two placeholder images drawDefault paints when there are no items.
     */
    private int mDefalutSecondY;    
    
    private Bitmap mTimeLineBitmap;
    
    private int mHintTextOffset;
    
    /**
     * Extra room below the lowest item for the "more" hint: part of the bottom scroll boundary and
     * the height of the hint's tap area.
     */
    private int mHintTextScrollerOffset;

    private int mImageviewPaddingRight = 0;

    private int mImageviewPaddingLeft = 0;

    private int mImageviewPaddingTop = 0;

    private int mImageviewPaddingBottom = 0;

    private final int TIME_LINE_TEXT_X_OFFSET;

    /**
     * Left edge of the background strip bitmap, also added to the path's last X when placing
     * placeholders.
     */
    private final int TIME_LINE_X_OFFSET;

    /**
     * True only while a press that began on the hint text is in progress; a release still on the
     * hint then opens the album.
     */
    private boolean mIsCanClick = false;

    /**
     * Margin kept above the top item: the top scroll boundary is the top item's top Y minus this
     * value.
     */
    private int mScrollerOffsetY;

    private AnimatorSet mTakePhotoAnimator;

    /**
     * Delays the start of the post-add scroll by 500 ms after add.
     */
    private ScrollerHandler mScrollerHandler;

    /**
     * Linear scroller for the post-add scroll, stepped in computeScroll; its positions are
     * absolute scroll offsets.
     */
    private Scroller mAddScroller;

    /**
     * X at which every path starts; used for each item's path start, the images' left margins and
     * the horizontal centre of point markers.
     */
    private int mPathStartX;

    /**
     * Scroll Y seen at the previous computeScroll; the difference to the current scroll Y is what
     * the solid timeline receives.
     */
    private int mLastCurrY;

    /**
     * Path point lists keyed by path index from 0, in pixels; built by createPathPoints and
     * cleared by recycle.
     */
    private SparseArray<OppoTimelinePath> mSparseArrayPath;

    private Context mContext;

    private Paint mPaint;

    private Paint mTimeTextPaint;

    private Paint mTimeHintPaint;

    /**
     * Pixels moved so far by the post-add scroll, summed from each step's delta.
     */
    private int mPathDistance;

    /**
     * Fraction of the post-add scroll done, mPathDistance over the absolute add distance; 60 px
     * moved of a -200 px distance gives 0.3.
     */
    private float mPathPercent;

    private final int mTouchSlop;

    /**
     * Cap passed to computeCurrentVelocity: a fixed 4600 px/s rather than the system maximum.
     */
    private int mMaximumVelocity;

    private int mMinimumVelocity;

    private int mMotionX = 0;

    private int mMotionY = 0;

    /**
     * Y of the previous move handled while scrolling; Integer.MIN_VALUE after a down means no
     * previous move, so the first step uses the slop-corrected total instead.
     */
    private int mLastY;

    private TimelineFlingRunnable mTimelineFlingRunnable;

    private float mDensity;

    /**
     * Subtracted from the finger travel so scrolling starts where the slop was crossed instead of
     * jumping by the slop distance; set to 0 when a down catches a running fling.
     */
    private int mMotionCorrection;

    /**
     * Per-path vertical spacing in dp units, scaled by mDensity at use: the up table separates
     * items going down the list, the down table places a newly added item above the current top
     * one.
     */
    private int[] mPathOffsetDown;

    private int[] mPathOffsetUp;

    /**
     * Per-path offsets of the image from its path's last point in dp units; the X table is
     * subtracted from the left margin, the Y table from the top margin.
     */
    private int[] mPhotoX;

    private int[] mPhotoY;

    private OppoTimeLineContainerListener mOppoTimeLineContainerListener;
    
    private View.OnClickListener mTimeLineClickListener;

    /**
     * Notified just before the album activity is started from the hint.
     */
    public interface OppoTimeLineContainerListener {
        void enterAlbum();
    }

    /**
     * init must run before createPathPoints, since it sets mDensity and creates the empty path
     * table that createPathPoints fills.
     */
    public OppoTimelineContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        TIME_LINE_TEXT_X_OFFSET = (int) context.getResources().getDimension(
                R.dimen.timeline_text_offset_x);
        TIME_LINE_X_OFFSET = (int) context.getResources().getDimension(
                R.dimen.timeline_offset_x);
        mMaximumVelocity = MAXIMUM_FLING_VELOCITY_LIST;
        mMinimumVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
        createPathPoints(context);
    }

    public OppoTimelineContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // attached again after a detach, which recycled the bitmaps and cleared the paths
        if (mDefaultBitmap == null) {
            init(mContext);
            // init replaces the path table with an empty one, so the paths are rebuilt right after
            // it.
            createPathPoints(mContext);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        recycle();
    }

    /**
     * Releases what init and setOppoTimelineAdapter built: the adapter's resources and callback
     * registration, decoded bitmaps, child images and the path table. A later attach re-runs init
     * because recycleBitmap leaves mDefaultBitmap null; items only come back when an adapter is
     * set again.
     */
    public void recycle() {
        if (mOppoTimelineAdapter != null) {
            mOppoTimelineAdapter.recycle();
            mOppoTimelineAdapter.unregisterCallback(this);
            // detached again before an adapter is set anew: there is none to unregister from
            mOppoTimelineAdapter = null;
        }
        recycleBitmap();
        mSparseArrayPath.clear();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        // Any focus change, gained or lost, drops queued fling steps and returns the touch mode to
        // REST, leaving the scroll where it stopped.
        if (mTimelineFlingRunnable != null) {
            removeCallbacks(mTimelineFlingRunnable);
            mTimelineFlingRunnable.endFling();
        }
        super.onWindowFocusChanged(hasWindowFocus);
    }

    public void setViewClickListener(View.OnClickListener listener){
        mTimeLineClickListener = listener;
    }
    
    public void setSolidTimeline(OppoSolidTimeLine timeline) {
        mOppoSolidTime = timeline;
    }

    /**
     * Reads display metrics, paints, bitmaps, dimensions and offset tables; it runs from the
     * constructor and again on re-attach, so everything it creates is replaced each time.
     */
    private void init(Context context) {
        mDensity = context.getResources().getDisplayMetrics().density;
        mScreenWidth = context.getResources().getDisplayMetrics().widthPixels;
        mPaint = new Paint();
        mPaint.setFilterBitmap(true);
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.timeline_path_stroke_width));
        
        mTimeTextPaint = new Paint();
        float textSize = mDensity * getResources().getInteger(R.integer.oppo_time_line_text_size);
        mTimeTextPaint.setTextSize(textSize);
        mTimeTextPaint.setColor(getResources().getColor(R.color.oppo_time_line_text_color));
        
        mTimeHintPaint = new Paint();
        float texthintSize = getResources().getDimensionPixelSize(R.dimen.timeline_hint_text_size);
        mTimeHintPaint.setTextSize(texthintSize);
        mTimeHintPaint.setColor(getResources().getColor(R.color.oppo_time_line_text_color));
        // ViewGroups skip their own drawing by default; clearing the flag lets this view's draw
        // pass run.
        setWillNotDraw(false);
        // A fresh, empty table; createPathPoints has to follow before any child is made or
        // positioned.
        mSparseArrayPath = new SparseArray<OppoTimelinePath>();
        mBigPointBitmap = BitmapFactory.decodeResource(getContext().getResources(),R.drawable.oppo_time_line_big_point);
        mDrawOnePicture = getContext().getResources().getInteger(R.integer.is_draw_one_picture);
        mDefaultBitmap = BitmapFactory.decodeResource(getContext().getResources(),R.drawable.oppo_timelint_default);
        mHintFirDefaultBitmap = BitmapFactory.decodeResource(getContext().getResources(),R.drawable.oppo_timelint_hint_default1);
        // The second placeholder is decoded only when two placeholders are drawn, matching the
        // same check in drawDefault.
        if(mDrawOnePicture != 1){
            mHintSecDefaultBitmap = BitmapFactory.decodeResource(getContext().getResources(),R.drawable.oppo_timelint_hint_default2);
        }
               
        mHintDefaultX = (int)context.getResources().getDimension(R.dimen.timeline_hint_default_x);
        mHintDefaultY = (int)context.getResources().getDimension(R.dimen.timeline_hint_default_y);
        mDefalutSecondY = (int)context.getResources().getDimension(R.dimen.hint_second_default_y);
        mHintTextOffset = (int)context.getResources().getDimension(R.dimen.timeline_hint_text_offset);
        mHintTextScrollerOffset = (int)context.getResources().getDimension(R.dimen.timeline_hint_text_scroller_offset);
        mScrollerOffsetY =(int)context.getResources().getDimension(R.dimen.timeline_scroller_offset_y);
        
        mTimeLineBitmap = BitmapFactory.decodeResource(getContext().getResources(),R.drawable.oppo_time_line);
        mAddScroller = new Scroller(context, new LinearInterpolator());
        // Created here, so the handler is bound to the looper of the thread running init.
        mScrollerHandler = new ScrollerHandler();        
        mPathOffsetDown = context.getResources().getIntArray(R.array.oppo_time_path_offset_down);
        mPathOffsetUp = context.getResources().getIntArray(R.array.oppo_time_path_offset_up);
        mPhotoX = context.getResources().getIntArray(R.array.oppo_time_photo_offset_x);
        mPhotoY = context.getResources().getIntArray(R.array.oppo_time_photo_offset_y);
        mOppoTimelineAnimatableInfo = new OppoTimelineAnimatableInfo();
        mImageviewPaddingLeft = (int) context.getResources().getDimension(
                R.dimen.image_view_padding_left);
        mImageviewPaddingRight = (int) context.getResources().getDimension(
                R.dimen.image_view_padding_right);
        mImageviewPaddingTop = (int) context.getResources().getDimension(
                R.dimen.image_view_padding_top);
        mImageviewPaddingBottom = (int) context.getResources().getDimension(
                R.dimen.image_view_padding_bottom);
        mMoreHint = getResources().getString(R.string.oppo_timeline_hint);
        // Written to the static size fields shared by all instances.
        IMAGEVIEW_WIDTH = (int) context.getResources().getDimension(R.dimen.timeline_image_view_width);
        IMAGEVIEW_HEIGHT = (int) context.getResources().getDimension(R.dimen.timeline_image_view_height);
        mPathStartX = (int) context.getResources().getDimension(R.dimen.timeline_path_start_x);
        mTimeTextOffsetX = (int) context.getResources().getDimension(R.dimen.text_offset_x);
        mTimeTextOffsetY = (int) context.getResources().getDimension(R.dimen.text_offset_y);
        mBigPointOffsetY = (int) context.getResources().getDimension(R.dimen.bigpoint_offset_y);
    }

    /**
     * Both fading edges are drawn at full strength whenever vertical fading edges are turned on
     * through setFadingEdgeEnabled.
     */
    @Override
    protected float getTopFadingEdgeStrength() {
        return 1.0f;
    }
    
    @Override
    protected float getBottomFadingEdgeStrength() {
        return 1.0f;
    }

    /**
     * Ignores null, keeping any earlier adapter. Registers this view for the adapter's callbacks
     * and creates one child per info entry, each inserted at child index 0, so the first list
     * entry ends as the last child and sits at the top of the timeline.
     */
    public void setOppoTimelineAdapter(OppoTimelineAdapter oppoTimelineAdapter) {
        if (oppoTimelineAdapter != null) {
            mOppoTimelineAdapter = oppoTimelineAdapter;
            if(mOppoTimelineAdapter!= null){
                mOppoTimelineAdapter.registerCallback(this);                
            }
            
            int count = mOppoTimelineAdapter.getOppoTimelineInfoList().size();
            if (count > 0) { 

                int Y = 0;
                for (int i = 0; i < count; i++) {
                    OppoTimelineInfo o = mOppoTimelineAdapter.getOppoTimelineInfoList().get(i);
                    
                    ImageView imageView = makeTimelineComposition(false, i);
                    if (imageView != null) {
                        setupTimelineComposition(imageView, 0);
                        OppoTimelineComposition oppoTimelineComposition = 
                                (OppoTimelineComposition)imageView.getTag(); 
                        oppoTimelineComposition.setOppoTimelineInfo(o);                        
                        
                        if (o.getBitmap() != null) {
                            imageView.setImageBitmap(o.getBitmap());
                        } else {
                            imageView.setImageBitmap(mDefaultBitmap);
                        }
                        // Each entry starts one path spacing below the previous one: with an up
                        // offset of 100 at density 2, entries start at 200, 400 and 600, and Y
                        // holds the previous start.
                        int pathstarty = (int) (mPathOffsetUp[oppoTimelineComposition.getPathId()] * mDensity) + Y;
                        setImageViewPosition(imageView, pathstarty);
                        Y += (int) (mPathOffsetUp[oppoTimelineComposition.getPathId()] * mDensity);
                        oppoTimelineComposition.setPathStartY(pathstarty);
                    }
                }
                // addViewInLayout does not request a layout itself, so one is requested once all
                // children are added.
                requestLayout();
            }
        }
    }
    
    /**
     * Adds an item at the bottom, as child 0 below the current lowest item, while holding this
     * view's lock. At capacity the lowest child is dropped first; the view is only invalidated,
     * with no layout request.
     */
    @Override
    public void addSync(OppoTimelineInfo oppoTimelineInfo) {
        if (oppoTimelineInfo != null) {
            int count = getChildCount();
            synchronized (this) {
                mAddImageView = null;                
                int Y = 0;
                int index = -1;
                if (count > 0) {
                    OppoTimelineComposition oppoTimelineComposition = 
                            (OppoTimelineComposition)getChildAt(0).getTag();
                    // Y comes from the lowest item's path start and is read before a full list
                    // drops that child.
                    Y = oppoTimelineComposition.getPathStartY() ;                   
                }
                
                if (count > 0 && getChildAt(0) != null) {
                    OppoTimelineComposition oppoTimelineComposition = 
                            (OppoTimelineComposition)getChildAt(0).getTag();
                    index = oppoTimelineComposition.getPathId() + 1;
                    if (index >= mSparseArrayPath.size()) {
                        index = 0;
                    }
                }
                if (count >= OppoTimelineAdapter.SHOW_SIZE) {
                    Log.e(TAG, "addSync=index=");
                    removeViewAt(0);
                }
                
                mAddImageView = makeTimelineComposition(false, 0);
                if (mAddImageView != null) {                    
                    setupTimelineComposition(mAddImageView, 0);                    
                    OppoTimelineComposition addTag = (OppoTimelineComposition)mAddImageView.getTag();
                    addTag.setOppoTimelineInfo(oppoTimelineInfo);
                    if (oppoTimelineInfo.getBitmap() != null) {
                        mAddImageView.setImageBitmap(oppoTimelineInfo.getBitmap());
                    } else {
                        mAddImageView.setImageBitmap(mDefaultBitmap);
                    }
                    int pathstarty = Y;
                    // A single child means the list was empty, so the item starts one spacing
                    // (entry 0) from Y = 0, as the first entry does in setOppoTimelineAdapter;
                    // otherwise entry 9 of the up offsets is used.
                    if (getChildCount() == 1) {
                        pathstarty += (int) (mPathOffsetUp[0] * mDensity);
                    } else {
                        pathstarty +=  (int) (mPathOffsetUp[9] * mDensity);
                    }
                    setImageViewPosition(mAddImageView, pathstarty);                   
                    addTag.setPathStartY(pathstarty);
                }
                invalidate();
            }            
        }
    }

    /**
     * Places an image at the end of its path: the path's last point, shifted by the per-path photo
     * offsets, gives the left and top margins. It also records topY, the smaller of the path's
     * highest point and the image top, used by the scroll bounds and getMoveDistance. Example:
     * start 300, path Y values 0, -20, 40 and a photo Y of 10 at density 2 give an image top of
     * 320 and a topY of 280.
     */
    private void setImageViewPosition(ImageView imageView, int pathstarty) {
        OppoTimelineComposition oppoTimelineComposition = (OppoTimelineComposition) imageView.getTag();
        int pathlength = mSparseArrayPath.get(oppoTimelineComposition.getPathId()).getmTimelinePathX().length;
        int pathlastx = mSparseArrayPath.get(oppoTimelineComposition.getPathId()).getmTimelinePathX()[pathlength - 1];
        int pathlasty = mSparseArrayPath.get(oppoTimelineComposition.getPathId()).getmTimelinePathY()[pathlength - 1];
        int realPathlasty = pathstarty + pathlasty - (int) (mPhotoY[oppoTimelineComposition.getPathId()] * mDensity);
        int TopY = 0;
        // TopY starts at 0, so it is never below the start point; the last point is skipped
        // because the image top stands for it.
        for (int i = 0; i < pathlength - 1; i++) {
            int tempY = mSparseArrayPath.get(oppoTimelineComposition.getPathId()).getmTimelinePathY()[i];
            if (tempY < TopY) {
                TopY = tempY;
            }
        }
        if(pathstarty + TopY < realPathlasty){
            oppoTimelineComposition.setTopY( pathstarty + TopY);
        }else{
            oppoTimelineComposition.setTopY(realPathlasty);
        }
        ((MarginLayoutParams) imageView.getLayoutParams()).leftMargin = mPathStartX + pathlastx
                - (int) (mPhotoX[oppoTimelineComposition.getPathId()] * mDensity);
        ((MarginLayoutParams) imageView.getLayoutParams()).topMargin = realPathlasty;
    }

    /**
     * Path, rotation and background ids are all the index modulo the path count; callers pass 0,
     * so each item gets path 0's geometry.
     */
    private void setupTimelineComposition(ImageView imageView, int index) {
        OppoTimelineComposition oppoTimelineComposition = (OppoTimelineComposition) imageView.getTag();
        if (oppoTimelineComposition != null) {
            oppoTimelineComposition.setPathId(index % mSparseArrayPath.size());
            oppoTimelineComposition.setDegree(index % mSparseArrayPath.size());
            oppoTimelineComposition.setBackgroudId(index % mSparseArrayPath.size());
            oppoTimelineComposition.setPathStartX(mPathStartX);
            int Backgroudid = mBackgroudId[oppoTimelineComposition.getBackgroudId()];
            imageView.setBackgroundResource(Backgroudid);
            imageView.setRotation(mDegree[oppoTimelineComposition.getBackgroudId()]);                
        }
    }

    /**
     * Splits flat X and Y point arrays into consecutive runs, one path per positive entry of the
     * counts array, stopping at the first zero or negative count. With counts 3 and 2, path 0
     * takes points 0–2 and path 1 takes points 3–4; values are multiplied by density and truncated
     * to whole pixels.
     */
    private void createPathPoints(Context context) {
        int[] linePathX = context.getResources().getIntArray(R.array.oppo_time_line_path_x);
        int[] linePathY = context.getResources().getIntArray(R.array.oppo_time_line_path_y);
        int[] pathContainsPoints = context.getResources().getIntArray(
                R.array.oppo_time_path_contain_points);
        
        // Paths are only built when both coordinate arrays have the same length; otherwise the
        // table stays empty.
        if (linePathX != null && linePathY != null && 
                pathContainsPoints != null && linePathX.length == linePathY.length) {
            int pathIndex = 0;
            for (int i = 0; i < pathContainsPoints.length; i++) {
                if (pathContainsPoints[i] > 0) {
                    int[] pathPointX = new int[pathContainsPoints[i]];
                    int[] pathPointY = new int[pathContainsPoints[i]];
                    OppoTimelinePath oppoTimelinePath = new OppoTimelinePath();
                    for (int j = 0; j < pathContainsPoints[i]; j++) {
                        pathPointX[j] = (int) (linePathX[pathIndex + j] * mDensity);
                        pathPointY[j] = (int) (linePathY[pathIndex + j] * mDensity);
                    }
                    pathIndex += pathContainsPoints[i];
                    oppoTimelinePath.setmTimelinePathX(pathPointX);
                    oppoTimelinePath.setmTimelinePathY(pathPointY);
                    mSparseArrayPath.put(i, oppoTimelinePath);
                } else {
                    break;
                }
            }            
        }
    }

    /**
     * Creates a child image view with a fresh composition tag, the timeline click listener and the
     * image padding, sized to the image plus that padding. isAdd true appends it as the last child
     * (the top item); false inserts it at index 0 (the lowest item). The child is added without a
     * layout request.
     */
    private ImageView makeTimelineComposition(boolean isAdd, int index) {
        ImageView imageView = new ImageView(mContext);
        OppoTimelineComposition oppoTimelineComposition = new OppoTimelineComposition(
                System.currentTimeMillis(), mContext);
        imageView.setTag(oppoTimelineComposition);
        imageView.setOnClickListener(mTimeLineClickListener);
        imageView.setPadding(mImageviewPaddingLeft, mImageviewPaddingTop,
                mImageviewPaddingRight, mImageviewPaddingBottom);
        // A newly constructed ImageView has no layout params yet, so this branch is what sets its
        // size.
        MarginLayoutParams layoutParams = (MarginLayoutParams) imageView.getLayoutParams();
        if (null == layoutParams) {
            if (mSparseArrayPath == null) {
                mSparseArrayPath = new SparseArray<OppoTimelinePath>();
            }
            // The path table is built here if still empty, so the modulo below has paths to divide
            // by.
            if (mSparseArrayPath.size() == 0) {
                createPathPoints(getContext());
            }
            int backid = mBackgroudId[index % mSparseArrayPath.size()];
            int[] padding = getPaddingFromId(backid);
            int height = (padding == null ? 0 : padding[1] + padding[3]) + IMAGEVIEW_HEIGHT;
            int width = (padding == null ? 0 : padding[0] + padding[2]) + IMAGEVIEW_WIDTH;
            layoutParams = new MarginLayoutParams(width, height);
        }
        addViewInLayout(imageView, isAdd ? -1 : 0, layoutParams);
        return imageView;
    }

    /**
     * Each visible child is measured exactly at the image size plus its padding, whatever specs
     * this view received.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                final MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                int heightMode = MeasureSpec.EXACTLY;
                int widthMode = MeasureSpec.EXACTLY;
                int padding[] = getPaddingFromView(child);
                int width = (padding == null ? 0 : padding[0] + padding[2]) + IMAGEVIEW_WIDTH;
                int height = (padding == null ? 0 : padding[1] + padding[3]) + IMAGEVIEW_HEIGHT;
                int wms = MeasureSpec.makeMeasureSpec(width, widthMode);
                int hms = MeasureSpec.makeMeasureSpec(height, heightMode);
                child.measure(wms, hms);
            }
        }
    }

    /**
     * Children sit at their margins in content coordinates; scrolling moves them by changing the
     * scroll Y, not by laying them out again.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                final MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                int childWidth = child.getMeasuredWidth();
                int childHeight = child.getMeasuredHeight();
                int childLeft = 0;
                int childTop = 0;
                childLeft = lp.leftMargin;
                childTop = lp.topMargin;
                child.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);
            }
        }
        layoutChildren();
    }

    private void layoutChildren() {
        int mode = mLayoutMode;
        if (mode == LAYOUT_ADD) {
            // do nothing
        } else if (mode == LAYOUT_NORMAL) {
            // do nothing
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Runs after the children are drawn, so the strip, labels and hint paint over the images. The
     * strip is drawn at the current scroll Y, which keeps it fixed on screen while the content
     * scrolls.
     */
    private void drawAll(Canvas canvas) {
        final int count = getChildCount();
        canvas.drawBitmap(mTimeLineBitmap, TIME_LINE_X_OFFSET, getScrollY(), null);
        // With no children, placeholders are drawn; with children, labels and the hint are drawn
        // only once an adapter is set.
        if(count <= 0){
            drawDefault(canvas);
        }else if (mOppoTimelineAdapter != null) {            
            drawPath(canvas, count);
            drawHint(canvas);
        }
    }
    
    /**
     * Draws one or two placeholder images near the end of the first path, each with a point marker
     * centred on mPathStartX, using the same image-plus-padding size as real items.
     */
    private void drawDefault(Canvas canvas) {
        int[] PathPointX = mSparseArrayPath.get(0).getmTimelinePathX();
        int pathStartY = (int) (mPathOffsetUp[0] * mDensity);
        int pathlastx = PathPointX[PathPointX.length - 1] + TIME_LINE_X_OFFSET;
        int pathlasty = 0;
        int[] padding = getPaddingFromId(mBackgroudId[0]);
        int height = (padding == null ? 0 : padding[1] + padding[3]) + IMAGEVIEW_HEIGHT;
        int width = (padding == null ? 0 : padding[0] + padding[2]) + IMAGEVIEW_WIDTH;
        Rect FirstSrc = new Rect();
        FirstSrc.set((pathlastx - mHintDefaultX),(pathStartY + pathlasty - mHintDefaultY),
                (pathlastx - mHintDefaultX + width), (pathStartY + pathlasty - mHintDefaultY + height));
        canvas.drawBitmap(mHintFirDefaultBitmap,null,FirstSrc,mPaint);
        canvas.drawBitmap(mBigPointBitmap, mPathStartX - mBigPointBitmap.getWidth() / 2,
                pathStartY + pathlasty - mHintDefaultY, null);
        
        // mDrawOnePicture comes from a resource integer; any value other than 1 adds the second
        // placeholder mDefalutSecondY lower.
        if (mDrawOnePicture != 1) {
            Rect SecondSrc = new Rect();
            SecondSrc.set((pathlastx - mHintDefaultX),
                    (pathStartY + pathlasty - mHintDefaultY + mDefalutSecondY),
                    (pathlastx - mHintDefaultX + width),
                    (pathStartY + pathlasty - mHintDefaultY + height + mDefalutSecondY));
            canvas.drawBitmap(mHintSecDefaultBitmap, null, SecondSrc, mPaint);
            canvas.drawBitmap(mBigPointBitmap, mPathStartX - mBigPointBitmap.getWidth() / 2,
                    pathStartY + pathlasty - mHintDefaultY + mDefalutSecondY, null);
        }
    }

    /**
     * The "more" hint appears only once the list is at capacity, centred across the screen width
     * and mHintTextOffset below the lowest child's bottom.
     */
    private void drawHint(Canvas canvas) {
        if (getChildCount() >= OppoTimelineAdapter.SHOW_SIZE) { 
            int Bottom = getChildAt(0).getBottom();
            int textWidth = (int) mTimeHintPaint.measureText(mMoreHint);

            if (mMoreHint != null) {
                canvas.drawText(mMoreHint, (mScreenWidth - textWidth) / 2, Bottom
                        + mHintTextOffset, mTimeHintPaint);
            }
        }
        
    }

    /**
     * Takes the gesture from the children, whose images have click listeners, only when a down
     * arrives during a fling, to stop it, or when a move passes the touch slop. Without children
     * the default handling applies.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (getChildCount() <= 0)
            return super.onInterceptTouchEvent(ev);
        final int action = ev.getAction();
        boolean intercept = false;
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                final int touchMode = mTouchMode;
                final int x = (int) ev.getX();
                final int y = (int) ev.getY();
                mActivePointerId = ev.getPointerId(0);
                // Intercepting the down sends it to onTouchEvent, where FLING turns into SCROLL
                // and the fling is caught.
                if (touchMode == TOUCH_MODE_FLING) {
                    // Stopped!
                    intercept = true;                  
                } else {
                     mMotionX = x;
                     mMotionY = y;
                     mTouchMode = TOUCH_MODE_DOWN;
                }
                // Marks that no move has been handled yet, and restarts the baseline for the solid
                // timeline's scroll delta.
                mLastY = Integer.MIN_VALUE;
                mLastCurrY = getScrollY();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                switch (mTouchMode) {
                    case TOUCH_MODE_DOWN:
                        // If the tracked pointer is missing from this event, tracking switches to
                        // the first pointer.
                        int pointerIndex = ev.findPointerIndex(mActivePointerId);
                        if (pointerIndex == -1) {
                            pointerIndex = 0;
                            mActivePointerId = ev.getPointerId(pointerIndex);
                        }
                        final int y = (int) ev.getY(pointerIndex);
                        if (startScrollIfNeeded(y)) {
                            intercept = true;
                        }
                        break;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // An up or cancel before the slop is crossed leaves the gesture with the child.
                mActivePointerId = INVALID_POINTER;
                mTouchMode = TOUCH_MODE_REST;
                break;
            }
        }
        return intercept;
    }

    /**
     * Switches to SCROLL once the finger is more than the touch slop from the down point, stores
     * that travel as mMotionCorrection and cancels any pending long press. Example: slop 8, down
     * at 100, move to 110 gives deltaY 10, which passes with a correction of 10; a later move to
     * 115 then scrolls by 5.
     */
    private boolean startScrollIfNeeded(int y) {
        final int deltaY = y - mMotionY;
        final int distance = Math.abs(deltaY);
        if (distance > mTouchSlop) {
            mTouchMode = TOUCH_MODE_SCROLL;
            mMotionCorrection = deltaY;
            cancelLongPress();
            return true;
        }
        return false;
    }

    /**
     * True when the point, in view coordinates, lies on the "more" hint: horizontally within the
     * text width, and in content coordinates within mHintTextScrollerOffset below the lowest
     * child's bottom, while that band overlaps the visible area. It is false whenever the list is
     * below capacity.
     */
    private boolean isInTextRect(int x, int y) {
        boolean ret = false;
        if (getChildCount() >= OppoTimelineAdapter.SHOW_SIZE) {
            int Bottom = getChildAt(0).getBottom();
            int textWidth = (int) mTimeHintPaint.measureText(mMoreHint);
            int left = (mScreenWidth - textWidth) / 2;
            int scrollY = getScrollY();
            if (scrollY + getHeight() >= Bottom && scrollY  < Bottom + mHintTextScrollerOffset && x >= left
                    && x <= left + textWidth && scrollY+ y >= Bottom && scrollY + y <= Bottom + mHintTextScrollerOffset) {
                ret = true;
            }
        }
        return ret;
    }
    
    /**
     * Sends the view-album intent for the internal storage bucket, whose id is the hash code of
     * the lower-cased internal storage path, or 0 when there is none. The listener is told first;
     * an exception from either call, such as no activity matching the intent, is caught and
     * printed.
     */
    private void enterAlbumFile() {
        int bucketID = 0;
        if(Storage.getInternalSdDirectory() != null){
            bucketID = Storage.getInternalSdDirectory().toLowerCase().hashCode();
        }
        playSoundEffect(SoundEffectConstants.CLICK);
        Intent intent = new Intent("com.oppo.gallery3d.viewalbum");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("view-album-bucket-id", bucketID);
        intent.setType("*/*");
        try {
            if (mOppoTimeLineContainerListener != null) {
                mOppoTimeLineContainerListener.enterAlbum();
            }
            getContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Always consumes the event. Moves scroll the content through trackMotionScroll, a release
     * after scrolling hands the velocity to the fling runnable, and a release on the hint after a
     * press on it opens the album.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        int n = getChildCount();
        // One tracker per gesture: obtained on the first event and recycled on up or cancel.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                mActivePointerId = ev.getPointerId(0);
                // A down during a fling or spring catches it: the mode goes straight to SCROLL
                // with no correction, so the next move scrolls at once without passing the slop.
                if (mTouchMode != TOUCH_MODE_FLING && mTouchMode != TOUCH_MODE_SPRING) {
                    mTouchMode = TOUCH_MODE_DOWN;
                } else if (mTouchMode == TOUCH_MODE_FLING || mTouchMode == TOUCH_MODE_SPRING) {
                    mTouchMode = TOUCH_MODE_SCROLL;
                    // Catch!
                    mMotionCorrection = 0;
                }
                mMotionX = (int) ev.getX();
                mMotionY = (int) ev.getY();
                // Only a press that starts on the hint can later open the album.
                if (isInTextRect(mMotionX, mMotionY)) {
                    mIsCanClick = true;
                } else {
                    mIsCanClick = false;
                }
                mLastY = Integer.MIN_VALUE;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                int pointerIndex = ev.findPointerIndex(mActivePointerId);
                // Moves for a pointer no longer in the event are dropped.
                if (pointerIndex == -1) {
                    Log.e(TAG, "onTouchEvent, ACTION_MOVE, pointerIndex = -1,break");
                    break;
                }
                final int y = (int) ev.getY(pointerIndex);
                final int deltaY = y - mMotionY;
                switch (mTouchMode) {
                    case TOUCH_MODE_DOWN:
                        startScrollIfNeeded(y);
                        break;
                    case TOUCH_MODE_SCROLL:
                    case TOUCH_MODE_SNAP:
                        // Repeated moves at the same Y are skipped, leaving scroll and mLastY
                        // untouched.
                        if (y != mLastY) {                            
                            final int rawDeltaY = deltaY - mMotionCorrection;
                            // The first scrolling move uses the slop-corrected travel from the
                            // down point; later ones use the change since the previous move.
                            int incrementalDeltaY = mLastY != Integer.MIN_VALUE ? y - mLastY
                                    : rawDeltaY;
                            boolean atEdge = false;
                            if (incrementalDeltaY != 0) {
                                atEdge = trackMotionScroll(rawDeltaY, incrementalDeltaY);
                            }
                            if (atEdge && getChildCount() > 0) {
                                mMotionY = y;
                                invalidate();
                            }
                            mLastY = y;
                        }
                        break;
                    default:
                        break;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                switch (mTouchMode) {
                    case TOUCH_MODE_DOWN:
                        // A press released before the slop returns to REST and also settles
                        // mLayoutMode to LAYOUT_NORMAL.
                        if (mTouchMode == TOUCH_MODE_DOWN) {
                            mLayoutMode = LAYOUT_NORMAL;
                        }
                        mTouchMode = TOUCH_MODE_REST;
                        break;
                    case TOUCH_MODE_SCROLL:
                    case TOUCH_MODE_SNAP:
                        if (n > 0) {
                            VelocityTracker velocityTracker = mVelocityTracker;
                            // Units of 1000 give pixels per second, capped at mMaximumVelocity.
                            velocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                            final int initialVelocity = (int) velocityTracker
                                    .getYVelocity(mActivePointerId);
                            if (Math.abs(initialVelocity) > mMinimumVelocity) {
                                if (mTimelineFlingRunnable == null) {
                                    mTimelineFlingRunnable = new TimelineFlingRunnable();
                                }
                                // Negated because the scroll Y grows as the finger moves up, which
                                // is a negative finger velocity.
                                mTimelineFlingRunnable.start(-initialVelocity);
                            } else {
                                // Even a slow release starts the runnable, with the uncapped
                                // velocity, so a drag left past either end springs back; start
                                // chooses between spring, fling and list scroll.
                                mVelocityTracker.computeCurrentVelocity(1000);
                                int yVelocity = (int) velocityTracker.getYVelocity();
                                if (mTimelineFlingRunnable == null) {
                                    mTimelineFlingRunnable = new TimelineFlingRunnable();
                                }              
                                mTouchMode = TOUCH_MODE_REST;
                                mTimelineFlingRunnable.start(-yVelocity);
                            }
                        } else {
                            mTouchMode = TOUCH_MODE_REST;
                        }
                        break;
                    default:
                        break;
                }
                if (mVelocityTracker != null) {
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                }
                // The release must also fall on the hint; then the album opens and the flag is
                // cleared.
                if (mIsCanClick && isInTextRect((int) ev.getX(), (int) ev.getY())) {
                    enterAlbumFile();
                    mIsCanClick = false;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP: {
                break;
            }
        }
        return true;
    }              

    /**
     * Applies a scroll step and damps it past the ends. The top boundary is firstTop minus
     * mScrollerOffsetY; the bottom one is firstTop when all items fit in the view, otherwise
     * lastBottom plus mHintTextScrollerOffset minus the view height. A step pushing further past a
     * boundary is halved by getDeg2, the overshoot is capped at half the view height and the mode
     * becomes SNAP; any other step scrolls in full. Returns true only when there are no children.
     */
    boolean trackMotionScroll(int deltaY, int incrementalDeltaY) {
        final int childCount = getChildCount();
        if (childCount == 0) {
            return true;
        }
        OppoTimelineComposition oppoTimelineComposition = 
                (OppoTimelineComposition) getChildAt(childCount - 1).getTag();
        final int firstTop = oppoTimelineComposition.getTopY();
        final int lastBottom = getChildAt(0).getBottom();        
        
        // Both deltas are clamped to one pixel less than the inner height, e.g. ±799 for an 800 px
        // inner height.
        final int height = getHeight() - mPaddingBottom - mPaddingTop;
        if (deltaY < 0) {
            deltaY = Math.max(-(height - 1), deltaY);
        } else {
            deltaY = Math.min(height - 1, deltaY);
        }
        if (incrementalDeltaY < 0) {
            incrementalDeltaY = Math.max(-(height - 1), incrementalDeltaY);
        } else {
            incrementalDeltaY = Math.min(height - 1, incrementalDeltaY);
        }
        if (incrementalDeltaY != 0) {
            // Above the top boundary only further downward finger travel, a positive step, is
            // damped.
            if (getScrollY() < firstTop - mScrollerOffsetY) {
                if (incrementalDeltaY >= 0) {
                    incrementalDeltaY = getDeg2(incrementalDeltaY);
                    // The left side is the current overshoot, a negative number; while it is
                    // smaller than half the height the halved step applies, otherwise the scroll
                    // is pinned half a height past the boundary.
                    if (mScrollY - firstTop + mScrollerOffsetY > -getHeight() / 2) {
                        scrollBy(0, -incrementalDeltaY );
                    } else {
                        scrollTo(0, firstTop - mScrollerOffsetY - getHeight() / 2);
                    }
                    mTouchMode = TOUCH_MODE_SNAP;
                    return false;
                }
            } else if (getScrollY() + getHeight() > lastBottom + mHintTextScrollerOffset && getScrollY() > firstTop) {
                // All items fit in the view, so the bottom overshoot is measured from firstTop.
                if (lastBottom - firstTop < getHeight()) {
                    if (incrementalDeltaY <= 0) {
                        incrementalDeltaY = getDeg2( incrementalDeltaY);
                        if (mScrollY - firstTop < getHeight() / 2) {
                            scrollBy(0, -incrementalDeltaY );
                        } else {
                            scrollTo(0, firstTop + getHeight() / 2);
                        }
                        mTouchMode = TOUCH_MODE_SNAP;
                        return false;
                    }

                } else {
                    // Content taller than the view: the overshoot is how far the view's bottom
                    // passes lastBottom plus the hint room.
                    if (incrementalDeltaY <= 0) {
                        incrementalDeltaY = getDeg2( incrementalDeltaY);
                        if (mScrollY + getHeight() - lastBottom - mHintTextScrollerOffset < getHeight() / 2) {
                            scrollBy(0, -incrementalDeltaY );
                        } else {
                            scrollTo(0, lastBottom + mHintTextScrollerOffset - getHeight() / 2);
                        }
                        mTouchMode = TOUCH_MODE_SNAP;
                        return false;
                    }
                }
            }
            // Inside the bounds, or moving back toward them, the step is applied in full.
            scrollBy(0, -incrementalDeltaY);
        }
        return false;
    }
    
    /**
     * Halves a magnitude, rounding toward zero and keeping the sign: 9 gives 4, -9 gives -4 and 1
     * gives 0.
     */
    private static int getDeg2(int deg) {
        int deg2 = Math.abs(deg) >> 1;
        return deg > 0 ? deg2 : -deg2;
    }

    private int mBigPointOffsetY;
    
    /**
     * For entries that are not the head, draws the point marker and, when the date text is 16
     * characters long, the part from character 11 on as the time; head entries draw nothing. The
     * text baseline sits half a text height above startY.
     */
    private void drawTimeText(Canvas canvas, int startX, int startY, String date, boolean isHead) {
        Paint.FontMetrics fontMetrics = mTimeTextPaint.getFontMetrics();
        int textHeight = (int) Math.ceil(fontMetrics.descent - fontMetrics.ascent);
        // Draw only the time part of the date text
        if( !isHead){
            // Characters 11 and 12 hold the hour and the rest follows from 13; for example an hour
            // of 15 followed by ":30" becomes "03:30" in 12-hour mode.
            if(16 == date.length()){
                String dateString = date.substring(11);
                String hour = date.substring(11, 13);
                int hourNum = Integer.parseInt(hour);
                String strTimeFormat = Settings.System.getString(mContext
                        .getContentResolver(),
                        Settings.System.TIME_12_24);
                // Hours above 12 are shifted down only when OppoExpHelper.isExp() is true and the
                // system 12/24 setting is "12"; hours up to 12 stay as they are.
                if(OppoExpHelper.isExp() && "12".equals(strTimeFormat)){
                    if(hourNum > 12){
                        hourNum = hourNum - 12;
                        if(hourNum < 10){
                            dateString = "0" + hourNum + date.substring(13);
                        }else{
                            dateString = hourNum + date.substring(13);
                        }
                    }
                }else{
                    // In every other case an hour written as 24 is shown as 00.
                    if(hourNum==24){
                        dateString = "00" + date.substring(13);
                    }
                }

                canvas.drawText(dateString, startX, startY - textHeight / 2, mTimeTextPaint);
            }
            
            canvas.drawBitmap(mBigPointBitmap, mPathStartX - mBigPointBitmap.getWidth() / 2,
                    startY - mBigPointBitmap.getHeight() / 2 - mBigPointOffsetY, null); 
        }
    }
    
    /**
     * Draws each item's time label and marker from the top child down to child 0; the label sits
     * mTimeTextOffsetX right of the image's left margin and mTimeTextOffsetY above its path start.
     * Items whose time string is null get neither.
     */
    private void drawPath(Canvas canvas, int childCount) {
        if (childCount > 0 && mSparseArrayPath != null) {                
            for (int i = childCount - 1; i >= 0; i--) {
                if(getChildAt(i) != null){
                    OppoTimelineComposition oppoTimelineComposition = 
                            (OppoTimelineComposition) getChildAt(i).getTag();
                    int pathStartY = oppoTimelineComposition.getPathStartY() - mTimeTextOffsetY;
                    int pathStartX = ((MarginLayoutParams)getChildAt(i).getLayoutParams()).leftMargin 
                            + mTimeTextOffsetX;
                    long lTime = oppoTimelineComposition.getOppoTimelineInfo().getTimelineTime();
                    String timeString = OppoPicFile.getTimeString(mContext, lTime);                   
                    if(timeString != null){
                        drawTimeText(canvas, pathStartX, pathStartY,  timeString, false);
                    }                                              
                }
            }
        }
    }


    private void pathAnimatable(Canvas canvas, int pathId, int startPerent) {

    }

    /**
     * Recycles the decoded bitmaps and nulls them, then recycles the image bitmaps of every child,
     * the faded-in view and the pending add view. mDefaultBitmap is recycled first, so children
     * showing it pass the isRecycled check and are not recycled twice.
     */
    private void recycleBitmap() {        
        if(mBigPointBitmap != null){
            mBigPointBitmap.recycle();
            mBigPointBitmap = null;
        }
        
        if(mDefaultBitmap != null){
            mDefaultBitmap.recycle();
            mDefaultBitmap = null;
        }
        
        if(mHintFirDefaultBitmap != null){
            mHintFirDefaultBitmap.recycle();
            mHintFirDefaultBitmap = null;
        }
        
        if(mHintSecDefaultBitmap !=null){
            mHintSecDefaultBitmap.recycle();
            mHintSecDefaultBitmap = null;
        }
        
        if(mTimeLineBitmap!=null){
            mTimeLineBitmap.recycle();
            mTimeLineBitmap = null;
        }
                
        int count = getChildCount();
        if (count > 0) { 
            for (int i = count-1; i >= 0; i--) {
                recycleImageView((ImageView) getChildAt(i));
                recycleImageViewBg((ImageView) getChildAt(i));
                removeDetachedView(getChildAt(i), false);
            }
        }      
       
        recycleImageView((ImageView) mImageView);
        recycleImageView(mAddImageView);
    }
    
    /**
     * Recycles the bitmap behind an image view's drawable unless it is already recycled; the
     * drawable has to be a BitmapDrawable, which setImageBitmap produces.
     */
    private void recycleImageView(ImageView imageView){
        if(imageView != null){
            BitmapDrawable drawable = (BitmapDrawable) imageView.getDrawable();
            if(drawable != null ){
                Bitmap originalBmp = drawable.getBitmap();
                if(originalBmp != null && !originalBmp.isRecycled()){
                    originalBmp.recycle();
                    originalBmp = null;
                }
            }
        }
    }
    
    private void recycleImageViewBg(ImageView imageView){
        if(imageView != null){
            Drawable bitmapDrawable = imageView.getBackground();
            if(bitmapDrawable != null && (bitmapDrawable instanceof BitmapDrawable)){
                BitmapDrawable bd = (BitmapDrawable) bitmapDrawable;
                Bitmap originalBmp = bd.getBitmap();
                if(originalBmp != null && !originalBmp.isRecycled()){
                }
            }
        }
    }

    @Override
    public void notifyChanged() {

    }

    /**
     * Finds the item under the top edge of the view: 0 when the scroll Y is past child 0's top,
     * count-1 when it is above the last child's top, else the child whose top and bottom strictly
     * enclose it, -1 when none does (a gap or exactly on an edge), and -2 with no children.
     */
    private int getCurrentIndex(int count) {
        int currentScrollIndex = 0;
        int scrollY = getScrollY();
        if (count > 0) {
            if(scrollY > getChildAt(0).getTop()){
                currentScrollIndex = 0;
            } else if( scrollY < getChildAt(count-1).getTop()){
                currentScrollIndex = count - 1;
            }else{
                for (int i = 0; i < count; i++) {
                    if (scrollY < getChildAt(i).getBottom()
                            && scrollY > getChildAt(i).getTop()) {
                        currentScrollIndex = i;
                        return currentScrollIndex;
                    }
                }
                currentScrollIndex = -1;
            }
        } else {
            currentScrollIndex = -2;
        }
        return currentScrollIndex;
    }

    /**
     * Only a redraw is needed, since labels read the 12/24 setting and build their time strings
     * each time they are drawn.
     */
    public void updateDateFormat() {
        invalidate();
    }

    /**
     * Runs on each draw. Passes the scroll change since the last call to the solid timeline and
     * shows the time of the item under the top edge, steps the post-add scroll while in
     * LAYOUT_ADD, and runs one fling step while in FLING. Both steps invalidate again, which keeps
     * this method being called until they finish.
     */
    @Override
    public void computeScroll() {
        int childCount = getChildCount();
        int currentIndex = getCurrentIndex(childCount);
        int currY = getScrollY();
        int deltaY = currY - mLastCurrY;
        mLastCurrY = currY;
        if (mOppoSolidTime != null) {
            mOppoSolidTime.updateDgree(deltaY, childCount);
            // With isExp true and no item under the top edge, the lowest item's time is shown.
            if (OppoExpHelper.isExp() && currentIndex == -1) {
                OppoTimelineComposition oppoTimelineComposition = 
                        (OppoTimelineComposition) getChildAt(0).getTag();
                long lTime = oppoTimelineComposition.getOppoTimelineInfo().getTimelineTime();
                String timeString = OppoPicFile.getTimeString(mContext, lTime);
                mOppoSolidTime.updateTime(timeString);
            }
        }
        
        if (mOppoSolidTime != null && currentIndex >= 0) {
            OppoTimelineComposition oppoTimelineComposition = 
                    (OppoTimelineComposition) getChildAt(currentIndex).getTag();
            long lTime = oppoTimelineComposition.getOppoTimelineInfo().getTimelineTime();
            String timeString = OppoPicFile.getTimeString(mContext, lTime);
            mOppoSolidTime.updateTime(timeString);
        }
        
        if (mLayoutMode == LAYOUT_ADD) {
            boolean more = mAddScroller.computeScrollOffset();
            final int y = mAddScroller.getCurrY();
            // The scroller runs from the start scroll Y to start minus mAddDistance, so the summed
            // deltas change the scroll Y by mAddDistance; for -200 the view moves 200 px toward
            // the top item.
            int delta = mStartScrollY - y;                
            mPathDistance += Math.abs(delta);
            mPathPercent = (float) mPathDistance / Math.abs(mAddDistance);
            if (more) {
                if (mStartScrollY != y) {
                    scrollBy(0, delta);
                }
                mStartScrollY = y;
                postInvalidate();
            } else if (mLayoutMode == LAYOUT_ADD) {
                // When the scroller finishes, normal layout mode resumes and no further add steps
                // run.
                mLayoutMode = LAYOUT_NORMAL;
            }
        }  
        // FLING steps are run here; the runnable posts itself only for spring steps.
        if (mTouchMode == TOUCH_MODE_FLING) {
            mTimelineFlingRunnable.run();
        }
    }

    /**
     * Adds a new item as the last child, the top of the timeline, placed mPathOffsetDown above the
     * previous top item's path start. It first scrolls so the previous top item sits
     * mScrollerOffsetY below the view top, drops the lowest child at capacity and records the new
     * image's expected screen rectangle in the animatable info; the scroll that reveals it starts
     * 500 ms later.
     */
    @Override
    public void add(OppoTimelineInfo oppoTimelineInfo) {
        int count = getChildCount();
        mAddDistance = 0;
        if (count > 0 && getChildAt(count - 1) != null) {
            OppoTimelineComposition oppoTimelineComposition = 
                    (OppoTimelineComposition) getChildAt(count - 1).getTag();
            int id = oppoTimelineComposition.getPathId() - 1;
            id = id < 0 ? mSparseArrayPath.size() - 1 : id;
        }
        OppoTimelineComposition preOppoTimelineComposition = null;
        if (count > 0) {
            preOppoTimelineComposition = 
                    (OppoTimelineComposition) getChildAt(count - 1).getTag();
            scrollTo(0, preOppoTimelineComposition.getTopY() - mScrollerOffsetY);
        }       
        
        if (count >= OppoTimelineAdapter.SHOW_SIZE) {
            Log.e(TAG, "add=index=");
            removeViewAt(0);
        }       
        
        mAddImageView = makeTimelineComposition(true, 0);              
        setupTimelineComposition(mAddImageView, 0);
        OppoTimelineComposition oppoTimelineComposition = 
                (OppoTimelineComposition) mAddImageView.getTag();
        oppoTimelineComposition.setOppoTimelineInfo(oppoTimelineInfo);
        int startPathY = 0;

        // At capacity the count is positive, so the previous top item exists; an empty container
        // starts the first item at path Y 0.
        if (count < OppoTimelineAdapter.SHOW_SIZE) {
            if (count > 0) {
                startPathY = preOppoTimelineComposition.getPathStartY()
                        - (int) (mPathOffsetDown[oppoTimelineComposition.getPathId()] * mDensity);
            } else {
                startPathY = 0;
            }
        } else {
            startPathY = preOppoTimelineComposition.getPathStartY()
                    - (int) (mPathOffsetDown[oppoTimelineComposition.getPathId()] * mDensity);
        }
        oppoTimelineComposition.setPathStartY(startPathY);        
        setImageViewPosition(mAddImageView, startPathY);       
        // Negative when the new item is above: a top Y of 80 against a previous 280 gives -200.
        mAddDistance = getMoveDistance(preOppoTimelineComposition, oppoTimelineComposition);
        int[] screenPos = new int[2];
        int[] anotherWinLocation = new int[2];
        int[] anotherScreenPos = new int[2];
        getLocationOnScreen(screenPos);
        mAddImageView.getLocationInWindow(anotherWinLocation);
        mAddImageView.getLocationOnScreen(anotherScreenPos);

        oppoTimelineComposition = (OppoTimelineComposition) mAddImageView.getTag();
        int[] padding = getPaddingFromId(mBackgroudId[oppoTimelineComposition.getBackgroudId()]);

        int pathlefttopx = screenPos[0] + ((MarginLayoutParams) mAddImageView.getLayoutParams()).leftMargin
                + padding[0];
        // The screen Y the image will have once the post-add scroll has moved the scroll Y by
        // mAddDistance: the view's screen top plus top margin and padding, minus the scroll Y at
        // that point.
        int pathlefttopy = screenPos[1] - getScrollY() - mAddDistance
                + ((MarginLayoutParams) mAddImageView.getLayoutParams()).topMargin + padding[1];

        int pathrightbottomx = pathlefttopx + IMAGEVIEW_WIDTH;
        int pathrightbottomy = pathlefttopy + IMAGEVIEW_HEIGHT;
        mOppoTimelineAnimatableInfo.setDegree(mDegree[oppoTimelineComposition.getDegree()]);
        mOppoTimelineAnimatableInfo.setLeftUpX(pathlefttopx);
        mOppoTimelineAnimatableInfo.setLeftUpY(pathlefttopy);
        mOppoTimelineAnimatableInfo.setRightDownX(pathrightbottomx);
        mOppoTimelineAnimatableInfo.setRightDownY(pathrightbottomy);
        // The field only holds the new view for the duration of this call.
        mAddImageView = null;
        // Another add within 500 ms cancels the earlier pending start, so only one post-add scroll
        // begins.
        mScrollerHandler.removeMessages(ADD_MESSAGE);
        mScrollerHandler.sendEmptyMessageDelayed(ADD_MESSAGE, 500);
    }

    /**
     * Signed distance between the two top Y values; without a previous item, the new item's top Y
     * itself.
     */
    private int getMoveDistance(OppoTimelineComposition preTag, OppoTimelineComposition tag) {
        if(preTag != null){
            return tag.getTopY() - preTag.getTopY();
        }else{
            return tag.getTopY();
        }        
    }

    /**
     * Starts the post-add scroll on the handler's looper: resets the step baselines, enters
     * LAYOUT_ADD and starts a 400 ms scroll by mAddDistance, which computeScroll then steps.
     */
    private class ScrollerHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ADD_MESSAGE:
                    mStartScrollY = getScrollY();
                    mLayoutMode = LAYOUT_ADD;
                    mPathDistance = 0;
                    // Resetting the baseline keeps scrolling done before the animation out of the
                    // solid timeline's next delta.
                    mLastCurrY = mStartScrollY;
                    mAddScroller.startScroll(0, getScrollY(), 0, -mAddDistance, 400);
                    invalidate();
                    break;
            }
        }
    }

    /**
     * Rectangle and rotation last recorded by add, for callers animating the new image.
     */
    private OppoTimelineAnimatableInfo mOppoTimelineAnimatableInfo;

    public OppoTimelineAnimatableInfo getOppoTimelineAnimatableInfo() {
        return mOppoTimelineAnimatableInfo;
    }

    @Override
    public void remove(int index) {}
    
    /**
     * Removes the item at index counted from the top, where index 0 is the last child. Every child
     * from that slot down to child 1 takes the info and bitmap of the child below it, so older
     * items move up a slot; child 0 then takes the given info, or is removed when it is null.
     * Example: three children and index 0 give tagIndex 2, so child 2 gets child 1's info and
     * child 1 gets child 0's.
     */
    @Override
    public void remove(int index, OppoTimelineInfo oppoTimelineInfo) {
        int count = getChildCount();
        if (index < 0 || index >= count) {
            return;
        }
        int tagIndex = count - 1 - index;
        ImageView delChild = (ImageView) getChildAt(tagIndex);
        // Captured before the shift, so the bitmap recycled below is the removed item's own, not
        // the one moved into its slot.
        BitmapDrawable drawable = null;
        if (delChild != null) {
            drawable = ((BitmapDrawable) delChild.getDrawable());
        }

        // Shift every newer item one slot towards the removed position
        for (int i = tagIndex; i > 0; i--) {
            OppoTimelineComposition oppoTmp = 
                    (OppoTimelineComposition) getChildAt(i).getTag();
            if (i == tagIndex) {
                long lTime = oppoTmp.getOppoTimelineInfo().getTimelineTime();
                Log.d(TAG, "remove the delete pic time = " + lTime);
            }
            OppoTimelineComposition preTag = 
                    (OppoTimelineComposition) getChildAt(i - 1).getTag();
            oppoTmp.setOppoTimelineInfo(preTag.getOppoTimelineInfo());
            ((ImageView) getChildAt(i)).setImageBitmap(preTag.getOppoTimelineInfo().getBitmap());
            if (i == tagIndex) {
                long lTime = preTag.getOppoTimelineInfo().getTimelineTime();
                Log.d(TAG, "remove the next pic time = " + lTime);
            }
        }        
        if (drawable != null) {
            Bitmap originalBmp = drawable.getBitmap();
            // The shared default bitmap is never recycled here, as other items may show it.
            if (originalBmp != null && !originalBmp.isRecycled() && originalBmp != mDefaultBitmap) {
                originalBmp.recycle();
            }
        }
        if (oppoTimelineInfo == null) {
            removeViewAt(0);
        } else {
            ImageView delChild2 = (ImageView) getChildAt(0);
            OppoTimelineComposition tmp = (OppoTimelineComposition) delChild2.getTag();
            tmp.setOppoTimelineInfo(oppoTimelineInfo);
            delChild2.setImageBitmap(oppoTimelineInfo.getBitmap());
        }

        // An emptied container returns to the top.
        if (getChildCount() <= 0) {
            scrollTo(0, 0);
        }
        invalidate();
    }

    /**
     * Removes every child and returns to the top; the next draw then paints the placeholders.
     */
    @Override
    public void removeAll() {
        removeAllViews();
        scrollTo(0, 0);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        drawAll(canvas);
    }

    /**
     * Shows the top child with its info's bitmap, or the default one. With no children
     * getChildAt(-1) returns null, so nothing happens.
     */
    public void showAddImageView() {
        int count = getChildCount();
        if (count >= 0) {
            View view = getChildAt(count - 1);
            if (null != view) {
                OppoTimelineComposition oppoTimelineComposition = (OppoTimelineComposition) view.getTag();
                if (oppoTimelineComposition.getOppoTimelineInfo().getBitmap() != null) {
                    ((ImageView) view).setImageBitmap(oppoTimelineComposition.getOppoTimelineInfo()
                            .getBitmap());
                } else {
                    ((ImageView) view).setImageBitmap(mDefaultBitmap);
                }
                view.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Applies Util.fadeInDelay to the top child, which is where add places a new item.
     */
    public void fadeInAddView() {
        Util.fadeInDelay(getChildAt(getChildCount() - 1), 0f, 1f, 200, 400);
    }

    /**
     * Always the configured image padding as left, top, right, bottom; callers add entries 0 and 2
     * for width and 1 and 3 for height.
     */
    public int[] getPaddingFromId(int backid) {
        int[] paddings = new int[4];
        paddings[0] = mImageviewPaddingLeft;
        paddings[1] = mImageviewPaddingTop;
        paddings[2] = mImageviewPaddingRight;
        paddings[3] = mImageviewPaddingBottom;
        return paddings;
    }
    
    
    /**
     * Null when the view has no tag; callers then use the bare image size.
     */
    public int[] getPaddingFromView(View view) {
        int[] padding = null;
        if (view.getTag() != null) {
            OppoTimelineComposition oppoTimelineComposition = 
                    (OppoTimelineComposition) view.getTag();
            int backid = mBackgroudId[oppoTimelineComposition.getBackgroudId()];
            padding = getPaddingFromId(backid);
        }
        return padding;
    }

    private AnimatorListenerAdapter mImageAlphaFadeInAnimationListener = null;

    private CameraAnimatorUpdateListener mImageAlphaFadeInAnimationUpdateListener = null;

    /**
     * Creates the fade-in listeners lazily and reuses them; alwaysNew forces new instances. The
     * start callback puts the current top child into mImageView and makes it transparent and
     * visible, updates set its alpha to the animated value, and the end makes it opaque.
     */
    private void initImageFadeInAnimateListener(boolean alwaysNew, float toAlpha) {
        if (alwaysNew) {
            mImageAlphaFadeInAnimationListener = null;
            mImageAlphaFadeInAnimationUpdateListener = null;
        }
        if (mImageAlphaFadeInAnimationListener == null) {
            mImageAlphaFadeInAnimationListener = new AnimatorListenerAdapter() {
                @Override
				public void onAnimationStart(Animator animation) {
                    mImageView = getChildAt(getChildCount() - 1);
                    mImageView.setAlpha(0f);
                    mImageView.setVisibility(View.VISIBLE);
                }

                @Override
				public void onAnimationEnd(Animator animation) {
                    mImageView.setAlpha(1f);
                }
            };
        }
        if (mImageAlphaFadeInAnimationUpdateListener == null) {
            mImageAlphaFadeInAnimationUpdateListener = new CameraAnimatorUpdateListener() {
                @Override
				public void onAnimationUpdate(float percent, float curValue) {
                    mImageView.setAlpha(curValue);
                }
            };
        }
    }

    /**
     * The view being faded in; set by the start callback and shared by all three callbacks.
     */
    private View mImageView;

    /**
     * A 200 ms decelerating animator from 0 to 1 wired to the shared listeners; the toAlpha
     * argument does not change that range.
     */
    public ValueAnimator getImageAlphaAnimate(float toAlpha) {
        ValueAnimator fadeInAnmi = ValueAnimator.ofFloat(0f, 1f).setDuration(200);
        fadeInAnmi.setInterpolator(new DecelerateInterpolator());
        initImageFadeInAnimateListener(false, toAlpha);
        fadeInAnmi.addListener(mImageAlphaFadeInAnimationListener);
        fadeInAnmi.addUpdateListener(mImageAlphaFadeInAnimationUpdateListener);
        return fadeInAnmi;
    }

    /**
     * The start listener is attached to the set as well as the inner animator, so the top child
     * turns transparent when the set starts and stays hidden through the animator's 200 ms start
     * delay before fading in.
     */
    public void startImageAlphaAnimate() {
        mTakePhotoAnimator = new AnimatorSet();
        ValueAnimator fadeInAnmi = getImageAlphaAnimate(1f);
        fadeInAnmi.setStartDelay(200);
        mTakePhotoAnimator.play(fadeInAnmi);
        mTakePhotoAnimator.setStartDelay(0);
        mTakePhotoAnimator.addListener(mImageAlphaFadeInAnimationListener);
        mTakePhotoAnimator.start();        
    }

    private ValueAnimator getTakePhoteFadeInAnimate(float toAlpha) {
        return null;
    }

    /**
     * True while the fling runnable is moving the content.
     */
    public boolean isScrollerStatus() {
        return mTouchMode == TOUCH_MODE_FLING || mTouchMode == TOUCH_MODE_SPRING;
    }

    /**
     * Turning fading edges on or off takes effect on the next draw.
     */
    public void setFadingEdgeEnabled(boolean isFading) {
        setVerticalFadingEdgeEnabled(isFading);
        invalidate();
    }

    public void setOppoTimeLineContainerListener(OppoTimeLineContainerListener l) {
        mOppoTimeLineContainerListener = l;
    }

    /**
     * Drives post-release scrolling with an OppoScroller in two ways. In FLING its positions are
     * relative to a baseline and each step's change is fed to trackMotionScroll like finger
     * travel; in SPRING its positions are absolute scroll offsets applied with scrollTo. FLING
     * steps run from computeScroll, SPRING steps by posting this runnable.
     */
    private class TimelineFlingRunnable implements Runnable {
        private int mLastFlingY;
        private final OppoScroller mScroller;

        private static final int SCROLL_DURATION = 800;
        
        /**
         * Step counter handed to the scroller on each step; reset to 1 when a list scroll starts.
         */
        private int count = 1;

        public TimelineFlingRunnable() {
            mScroller = new OppoScroller(getContext());
        }

        public void start(int initialVelocity) {
            final int childCount = getChildCount();
            if (childCount == 0) {
                return;
            }
            // The baseline keeps scroller positions in range: a negative velocity lowers the
            // position, so it starts at Integer.MAX_VALUE, otherwise at 0.
            final int initialY = initialVelocity < 0 ? Integer.MAX_VALUE : 0;
            mLastFlingY = initialY;
            OppoTimelineComposition oppoTimelineComposition = 
                    (OppoTimelineComposition) getChildAt(childCount - 1).getTag();
            final int firstTop = oppoTimelineComposition.getTopY();
            final int lastBottom = getChildAt(0).getBottom();         
            // Above the top boundary, a velocity that scrolls further up springs back over 800 ms;
            // one that scrolls back down flings, unless the fling's whole travel would still end
            // above the boundary, in which case it springs instead.
            if (getScrollY() < firstTop - mScrollerOffsetY) {
                if (initialVelocity <= 0) {
                    mScroller.startScroll(0, mScrollY, 0,
                            -(mScrollY - firstTop + mScrollerOffsetY), SCROLL_DURATION);
                    mTouchMode = TOUCH_MODE_SPRING;
                } else {
                    mScroller.fling(0, initialY, 0, initialVelocity, 0, Integer.MAX_VALUE, 0,
                            Integer.MAX_VALUE);
                    mTouchMode = TOUCH_MODE_FLING;             
                    // Fling travel plus the current overshoot: 60 px of travel against an
                    // overshoot of -100 gives -40, so the fling is replaced by a spring.
                    if (mScroller.getFinalY() - mScroller.getStartY() + mScrollY - firstTop + mScrollerOffsetY <= 0) {
                        mScroller.startScroll(0, mScrollY, 0, -(mScrollY - firstTop
                                + mScrollerOffsetY));
                        mTouchMode = TOUCH_MODE_SPRING;
                    }
                }
            } else if (getScrollY() + getHeight() > lastBottom + mHintTextScrollerOffset
                    && getScrollY() > firstTop) {
                // Past the bottom with all items fitting in the view: a velocity that scrolls
                // further down springs back to firstTop; otherwise it flings, or springs when the
                // test below holds.
                if (lastBottom - firstTop < getHeight()) {
                    if (initialVelocity >= 0) {
                        mScroller.startScroll(0, mScrollY, 0, -(mScrollY - firstTop),
                        SCROLL_DURATION);
                        mTouchMode = TOUCH_MODE_SPRING;
                    } else {
                        mScroller.fling(0, initialY, 0, initialVelocity, 0, Integer.MAX_VALUE, 0,
                                Integer.MAX_VALUE);
                        mTouchMode = TOUCH_MODE_FLING;
                        if (mScroller.getFinalY() - mScroller.getStartY() + lastBottom - getHeight()
                                / 2 >= 0) {
                            mScroller.startScroll(0, mScrollY, 0,
                                    -(mScrollY - firstTop));
                            mTouchMode = TOUCH_MODE_SPRING;
                        }
                    }
                } else {
                    // Taller content: the spring target is the bottom boundary, lastBottom plus
                    // the hint room minus the view height.
                    if (initialVelocity >= 0) {
                        mScroller.startScroll(0, mScrollY, 0,
                                -(mScrollY + getHeight() - lastBottom - mHintTextScrollerOffset), SCROLL_DURATION);
                        mTouchMode = TOUCH_MODE_SPRING;
                    } else {
                        mScroller.fling(0, initialY, 0, initialVelocity, 0, Integer.MAX_VALUE, 0,
                                Integer.MAX_VALUE);
                        mTouchMode = TOUCH_MODE_FLING;
                        if (mScroller.getFinalY() - mScroller.getStartY() + lastBottom - getHeight()
                                / 2 >= 0) {
                            mScroller.startScroll(0, mScrollY, 0,
                                    -(mScrollY + getHeight() - lastBottom - mHintTextScrollerOffset));
                            mTouchMode = TOUCH_MODE_SPRING;
                        }

                    }
                }
            } else {
                // Within the bounds the travel is computed here: speed is |v| times √2 (the hypot
                // of v with itself), duration is 1000·speed/deceleration ms and distance is
                // speed²/(2·deceleration) in the direction of v. For v = -1000 and a deceleration
                // of 1414, speed ≈ 1414, duration 1000 ms and distance -707.
                float velocity = (float) Math.hypot(initialVelocity, initialVelocity);
                final int duration = (int) (1000 * velocity / mScroller.mDeceleration);
                final int distance = (int) (velocity * velocity / (2.0f * mScroller.mDeceleration)) 
                        * (initialVelocity == 0 ? 1 : Math.abs(initialVelocity) / initialVelocity);
                count = 1;
                mScroller.startScrollList(0, initialY, 0, distance, duration + 3000);
                mTouchMode = TOUCH_MODE_FLING;
            }

            // Queues the first step; later FLING steps come from computeScroll.
            post(this);
        }

        /**
         * Starts a plain scroll by distance in FLING mode, with the same baseline rule as start.
         */
        void startScroll(int distance, int duration) {
            final int initialY = distance < 0 ? Integer.MAX_VALUE : 0;
            mLastFlingY = initialY;
            mScroller.startScroll(0, initialY, 0, distance, duration);
            mTouchMode = TOUCH_MODE_FLING;
            post(this);
        }

        /**
         * Drops any queued step; the scroll stays where it is.
         */
        private void endFling() {
            mTouchMode = TOUCH_MODE_REST;

            removeCallbacks(this);
        }

        /**
         * One step. Does nothing unless the mode is FLING or SPRING, and ends the scroll when
         * there are no children.
         */
        public void run() {
            switch (mTouchMode) {
                default:
                    return;

                case TOUCH_MODE_FLING:
                case TOUCH_MODE_SPRING: {
                    if (getChildCount() == 0) {
                        endFling();
                        return;
                    }
                    final int childCount = getChildCount();
                    if (childCount == 0) {
                        return;
                    }
                    OppoTimelineComposition oppoTimelineComposition = 
                            (OppoTimelineComposition) getChildAt(childCount - 1).getTag();
                    final int firstTop = oppoTimelineComposition.getTopY();
                    final int lastBottom = getChildAt(0).getBottom();                
                    OppoScroller scroller = mScroller;
                    scroller.setCount(count++);
                    boolean more = scroller.computeScrollOffset();
                    final int y = scroller.getCurrY();
                    // Change since the last step, positive when the position falls;
                    // trackMotionScroll scrolls by its negation.
                    int delta = mLastFlingY - y;
                    if (mTouchMode == TOUCH_MODE_SPRING) {
                        scrollTo(0, y);
                        // A finished spring that leaves the scroll past either boundary starts
                        // another 800 ms spring back to it, so an overshoot spring ends on the
                        // boundary.
                        if (!more && getScrollY() < firstTop - mScrollerOffsetY) {
                            mScroller.startScroll(0, mScrollY, 0, -(mScrollY - firstTop + mScrollerOffsetY),
                                    SCROLL_DURATION);
                            more = true;
                        } else if (!more && getScrollY() + getHeight() > lastBottom + mHintTextScrollerOffset
                                && getScrollY() > firstTop) {
                            if (lastBottom - firstTop < getHeight()) {
                                mScroller.startScroll(0, mScrollY, 0, -(mScrollY - firstTop),
                                        SCROLL_DURATION);

                            } else {
                                mScroller.startScroll(0, mScrollY, 0,
                                        -(mScrollY + getHeight() - lastBottom - mHintTextScrollerOffset),
                                        SCROLL_DURATION);
                            }
                            more = true;
                        }
                        isEnding(more, y);
                        return;
                    }

                    // Uses the same damping as a drag, so a fling that crosses an end moves at
                    // half speed there.
                    final boolean atEnd = trackMotionScroll(delta, delta);
                    if (getScrollY() < firstTop - mScrollerOffsetY
                            || getScrollY() + getHeight() > lastBottom + mHintTextScrollerOffset) {
                        int currVY = mScroller.getCurrVY();
                        // The speed is limited to at most SPRING_SPEED_MAX, and the overshoot
                        // grows with its square root: 2500 px/s in an 800 px view gives
                        // sqrt(2500)·800/200 = 200 px.
                        currVY = Math.min(currVY, SPRING_SPEED_MAX);
                        final int delta2 = (int) (Math.sqrt(Math.abs(currVY)) * getHeight() / 200);
                        // Faster than the system minimum fling speed, the overshoot runs as a
                        // spring in the direction of travel; slower, the fling ends here.
                        if (Math.abs(currVY) > ViewConfiguration.get(getContext())
                                .getScaledMinimumFlingVelocity()) {
                            if (currVY > 0) {
                                mScroller.startScroll(0, mScrollY, 0, delta2);
                            } else {
                                mScroller.startScroll(0, mScrollY, 0, -delta2);
                            }
                            mTouchMode = TOUCH_MODE_SPRING;
                        } else {
                            more = false;
                        }
                    }
                    // Continues while the scroller has more and trackMotionScroll did not report
                    // an end, which it does only with no children.
                    if (more && !atEnd) {
                        invalidate();
                        mLastFlingY = y;

                        // After switching to SPRING the steps have to be posted, since
                        // computeScroll only runs FLING steps.
                        if (mTouchMode != TOUCH_MODE_FLING)
                            post(this);
                        return;
                    } else {
                        endFling();
                    }
                }
            }
        }

        /**
         * Queues the next spring step with y as the new last position, or ends the scroll.
         */
        private void isEnding(boolean more, final int y) {
            if (more) {
                mLastFlingY = y;
                post(this);
            } else {
                endFling();
            }
        }
    }
}
