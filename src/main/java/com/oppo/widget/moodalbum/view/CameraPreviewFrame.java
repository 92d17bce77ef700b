/*
 * Runs a home-screen widget that shows a camera preview, takes a photo, frames it with the current
 * date, saves it in the internal picture directory and lists recent pictures on a timeline where
 * each can be captioned, shared or deleted. Clicks and launcher commands reach startCamera,
 * capture, closeCamera and switchCamera, which drive CameraManager and the AnimateUtil animations.
 * While a shot is taken, the ImageNamer thread prepares its media row; the ImageSaver thread then
 * writes the framed bitmap into it. Those threads, the FileObserver and the timeline loader report
 * through mHandler. Flags like mIsStoreImage and IsCanTakePicture block input meanwhile.
 */
package com.oppo.widget.moodalbum.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.appwidget.AppWidgetHostView;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.FileObserver;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.oppo.widget.moodalbum.IWidgetLauncher;
import com.oppo.widget.moodalbum.R;
import com.oppo.widget.moodalbum.animate.CameraAnimatorUpdateListener;
import com.oppo.widget.moodalbum.camera.BitmapUtils;
import com.oppo.widget.moodalbum.camera.CameraHolder;
import com.oppo.widget.moodalbum.camera.CameraManager;
import com.oppo.widget.moodalbum.camera.Exif;
import com.oppo.widget.moodalbum.camera.FocusManager;
import com.oppo.widget.moodalbum.camera.LocationManager;
import com.oppo.widget.moodalbum.camera.OppoEnvironment;
import com.oppo.widget.moodalbum.camera.OppoPlaySound;
import com.oppo.widget.moodalbum.camera.Storage;
import com.oppo.widget.moodalbum.camera.Thumbnail;
import com.oppo.widget.moodalbum.camera.Util;
import com.oppo.widget.moodalbum.datechange.ChangeDate;
import com.oppo.widget.moodalbum.util.FileUtils;
import com.oppo.widget.moodalbum.util.OppoPicFile;
import com.oppo.widget.moodalbum.view.timeline.OppoExpHelper;
import com.oppo.widget.moodalbum.view.timeline.OppoSolidTimeLine;
import com.oppo.widget.moodalbum.view.timeline.OppoTimelineAdapter;
import com.oppo.widget.moodalbum.view.timeline.OppoTimelineAnimatableInfo;
import com.oppo.widget.moodalbum.view.timeline.OppoTimelineComposition;
import com.oppo.widget.moodalbum.view.timeline.OppoTimelineContainer;
import com.oppo.widget.moodalbum.view.timeline.OppoTimelineInfo;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;

import org.xmlpull.v1.XmlPullParser;

public class CameraPreviewFrame extends FrameLayout implements IWidgetLauncher, View.OnClickListener,
        CustomDialog.DialogWindowFocusChangedListener, LocationManager.Listener, CameraPreview.Listener,
        FocusManager.CameraListener, CameraManager.CameraAutoMoveListener,
        OppoTimelineContainer.OppoTimeLineContainerListener {

    private static final String TAG = "CameraPreviewFrame";
    private static final boolean DEBUG = false;
    private static final boolean DEBUG_EDIT = false;
    private static final float PICTURE_SCALE = 1.0392F;
    private static final float PICTURE_SCALE_HEIGHT = 1.0F;
    private static final String KEY_PICTURE_FORMAT = "picture-format";
    private static final String PIXEL_FORMAT_JPEG = "jpeg";
    private int mPictureScale = 0;
    /**
     * Background drawn behind every framed picture. initPictureBg loads it once from an XML
     * resource and leaves it null if loading fails. On detach it is recycled only when it turns
     * out to be a BitmapDrawable.
     */
    Drawable mPictureBgDrawable = null;
    private static final float OPAQUE = 1.0F;
    /**
     * Lowest alpha of the shutter flash overlay: the flash fades it in from 0.2 to fully opaque
     * and back out to 0.2.
     */
    private static final float TAKE_PHOTE_START_APHA = 0.2F;
    private static final float CLOSE_BTN_TRANS = 0.6F;
    /**
     * Action ids handed to addUserAction, which passes them by reflection to the workspace view
     * two levels above the widget host. The first is sent by startCamera and the second by
     * enterAlbum.
     */
    public static final int USER_ACTION_START_CAMERA = 200580003;
    public static final int USER_ACTION_ENTER_APP_FROM_MOODALBUM = 200580004;

    /**
     * Broadcasts that mReceiver listens for on the host's context, registered only when
     * getHasNoFrontCamera is true; only the front action has a branch in mReceiver.
     */
    public static final String CAMERA_ROTATE_BACK = "android.intent.action.CAMERA_ROTATE_BACK";
    public static final String CAMERA_ROTATE_FRONT = "android.intent.action.CAMERA_ROTATE_FRONT";
    /**
     * Sent by closeCameraNoAnimation after a camera that was really open has been released, except
     * while switching cameras.
     */
    public static final String OPPO_ACTION_CAMERA_RELEASED = "oppo_action_camera_released";
    /**
     * Rotation in degrees that capture sets on the picture parameters, from the current camera's
     * id and mOrientation; it is also passed to ImageNamer.prepareUri for the media row.
     */
    private int mJpegRotation;
    /**
     * System feature name checked by getHasNoFrontCamera. When the device declares it, the switch
     * button is told so and the camera rotate broadcasts are registered.
     */
    private static final String mFrontCameraFeature = "oppo.is.rotate.camera.supported";

    private CameraManager mCameraManager;
    private WindowManager mWindowManager;
    private LocationManager mLocationManager;
    private MyOrientationEventListener mOrientationListener;
    /**
     * Device orientation rounded by Util.roundOrientation. It stays ORIENTATION_UNKNOWN until the
     * listener reports, and that listener is enabled only while a camera is open.
     */
    private int mOrientation = OrientationEventListener.ORIENTATION_UNKNOWN;
    private FocusManager mFocusManager;

    private CameraPreview mCameraPreview;
    private CameraPreviewForeground mCameraPreviewFg;
    private ImageView mTakePicture;
    private ImageView mLightButtonOn;
    private ImageView mLightButtonOff;
    private ImageView mOpenCamera;
    private ImageView mCloseCamera;
    private TextView mCountsView;
    private FrameLayout mPictureFrame;
    private ImageView mTakePhotoBackground;
    private ImageView mPictureAnimate;
    private OppoTimelineContainer mOppoTimelineContainer;
    private OppoSolidTimeLine mOppoSolidTime;
    private RotateLayout mFocusAreaIndicator;
    private SwitchCamerImage mSwithButton;
    /**
     * True while the front camera is the open one. switchCamera flips it and startCamera resets it
     * to false. While it is set, the flash buttons and tap-to-focus are ignored and capture sets
     * the flip parameters.
     */
    private boolean mIsFront = false;
    private TextView mInfo;
    /**
     * Edit-frame sizes read from resources on first use and cached; 0 means not read yet.
     */
    private int mPicture_frame_height = 0;
    private int mPicture_frame_padding_left = 0;
    private int mPicture_frame_padding_right = 0;
    private int mPicture_frame_position_y_adjust = 0;
    private float mEdit_frame_positon_y_adjust = 0;
    /**
     * Added to the horizontal start offset of the edit picture's show animation.
     */
    private float mEdit_frame_padding_left = 0;
    /**
     * Loads and holds the widget's own pictures for the timeline. setTimeLineAdapter creates it
     * after the first layout, and file changes reload it.
     */
    private CameraOppoTimelineAdapter mCameraOppoTimelineAdapter;

    /**
     * Worker threads started in their constructors. Both are finished on detach and replaced on
     * the next attach, because a finished Thread cannot be started again.
     */
    private ImageSaver mImageSaver;
    private ImageNamer mImageNamer;

    /**
     * Created once and reused for every focus run and every continuous-focus move report.
     */
    private final AutoFocusCallback mAutoFocusCallback = new AutoFocusCallback();
    private final AutoFocusMoveCallback mAutoFocusMoveCallback = new AutoFocusMoveCallback();

    /**
     * The shutter callback is made on the first capture and kept. The JPEG callback is made again
     * for each shot so that it carries that shot's location.
     */
    private ShutterCallback mShutterCallback;
    private JpegPictureCallback mJpegPictureCallback;
    public long mCaptureStartTime;

    /**
     * Set just before takePicture so that the next shutter callback plays the sound and flash
     * once; the callback then clears it.
     */
    private boolean canPlaySound = false;
    /**
     * Gates the shutter button. capture clears it. It is set again when the new picture has landed
     * on the timeline, when a shot or its save fails, when the open animation ends, and on detach.
     */
    private boolean IsCanTakePicture = true;
    /**
     * Cleared by switchCamera. It is set again by the SWITCH_CAMERA_TIMER message 2 s later or
     * when the UI is reset to closed, so switches cannot be chained faster than that.
     */
    private boolean mIsCanSwitchCamera = true;

    /**
     * Last storage hint text. updateStorageHint overwrites it only for the status and override
     * combinations it knows; otherwise the previous text stays.
     */
    private String mDialogHint = null;

    /**
     * Full-size decode of the tapped timeline picture. It is shown in the edit dialog and used as
     * the base when a caption is added. It is recycled when the dialog is hidden or the widget is
     * detached.
     */
    private Bitmap mEditBitmap;
    private PictureEditText mEditText;
    private FrameLayout mEditPictureFrame;
    private ImageView mEditView;
    private FrameLayout mEditPictureWindowFrame;
    private FrameLayout mEditButtonFrame;
    private FrameLayout mEditAniFrame;
    private Dialog mEditDialog;
    private ImageView mEditPicture;
    private Button mPosButton;
    private Button mNegButton;
    private AnimateUtil mAnimateUtil;
    /**
     * True from the start to the end of the open or close animation; onClick ignores every button
     * while it is set.
     */
    private boolean mIsAnimating = false;
    /**
     * The first layout schedules the timeline adapter. onLayout does this only once, so later
     * attaches do it in onAttachedToWindow.
     */
    private boolean mIsFirstOnLayout = true;
    /**
     * Reused by creatResizedBitmap for each captured frame instead of allocating a Canvas per
     * shot.
     */
    private Canvas mTmpCanvas = new Canvas();
    private TextPaint mDatePaint;
    private TextPaint mMoodPaint;
    public static final String EXIT_BLIND_CAPTURE_SERVICE_ACTION = "action.com.oppo.camera.EXIT_BLIND_CAPTURE";
    private int IsNeedLimitCapture = 0;

    /**
     * True only from startCamera until the camera is closed; onSingleTapUp forwards taps to the
     * focus manager only while it is set.
     */
    private boolean mCanTouch = false;

    /**
     * The paints are built here, before inflation finishes, because creatResizedBitmap and
     * saveEditPicture draw with them. Child views are looked up later, in onFinishInflate.
     */
    public CameraPreviewFrame(Context context, AttributeSet attr) {
        super(context, attr);
        initPaint();
    }

    public CameraPreviewFrame(Context context) {
        this(context, null);
    }

    private void initTypeFace() {
    }

    /**
     * Two text paints from resources: mDatePaint for the date under each picture and mMoodPaint
     * for the typed caption. Dithering and anti-aliasing smooth the text drawn into bitmaps.
     */
    private void initPaint() {
        mDatePaint = new TextPaint();
        mDatePaint.setColor(getContext().getResources().getColor(R.color.date_color));
        mDatePaint.setTextSize(getContext().getResources().getDimension(R.dimen.picture_date_size));
        mDatePaint.setDither(true);
        mDatePaint.setAntiAlias(true);
        mMoodPaint = new TextPaint();
        mMoodPaint.setColor(getContext().getResources().getColor(R.color.mood_text_color));
        mMoodPaint.setTextSize(getContext().getResources().getDimension(R.dimen.mood_text_size));
        mMoodPaint.setDither(true);
        mMoodPaint.setAntiAlias(true);
    }

    /**
     * Children exist only once inflation is done, so the lookup and wiring run here rather than in
     * the constructor.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        init();
    }

    private void init() {
        findViews();
    }

    /**
     * Finds every child view and registers this frame as listener of the preview, the buttons, the
     * timeline and the focus manager. It also creates the location and focus helpers, initialises
     * the static storage and file helpers, and starts the two worker threads. Layout sizes are not
     * known yet, so nothing here reads view sizes.
     */
    private void findViews() {

        mCameraPreview = findViewById(R.id.camera_preview);
        // The preview handles its own surface-texture events; this frame receives its Listener
        // callbacks.
        mCameraPreview.setSurfaceTextureListener(mCameraPreview);
        mCameraPreview.setListener(this);
        mCameraPreviewFg = findViewById(R.id.camera_preview_foreground);
        mTakePicture = findViewById(R.id.shutter_button);
        mTakePicture.setOnClickListener(this);
        mSwithButton = findViewById(R.id.switch_button);
        // The button learns the result of getHasNoFrontCamera before any click can reach
        // switchCamera.
        mSwithButton.setHasNoFrontCamera(getHasNoFrontCamera());
        mSwithButton.setOnClickListener(this);
        mLightButtonOn = findViewById(R.id.light_button);
        mLightButtonOn.setOnClickListener(this);
        mLightButtonOff = findViewById(R.id.light_button_off);
        mLightButtonOff.setOnClickListener(this);
        mOpenCamera = findViewById(R.id.open_button);
        mOpenCamera.setOnClickListener(this);
        mCloseCamera = findViewById(R.id.close_button);
        mCloseCamera.setOnClickListener(this);
        mInfo = findViewById(R.id.info);
        mTakePhotoBackground = findViewById(R.id.take_photo_animate);
        mPictureAnimate = findViewById(R.id.picture_animate);

        mPictureFrame = findViewById(R.id.picture_animate_frame);
        mOppoTimelineContainer = findViewById(R.id.time_line_container);
        mOppoSolidTime = findViewById(R.id.solid_time_line);

        mFocusAreaIndicator = findViewById(R.id.focus_indicator_rotate_layout);
        mOppoTimelineContainer.setViewClickListener(mTimeLineClickListener);
        mOppoTimelineContainer.setOppoTimeLineContainerListener(this);
        mOppoTimelineContainer.setSolidTimeline(mOppoSolidTime);
        // CameraManager comes from its static instance(). This frame installs the focus manager
        // and itself as the auto-move listener on it; later null checks tolerate a missing
        // manager.
        mCameraManager = CameraManager.instance();
        mLocationManager = new LocationManager(getContext(), this);
        // The focus manager calls back into this frame through FocusManager.CameraListener:
        // autoFocus, cancelAutoFocus and setFocusParameters below.
        mFocusManager = new FocusManager(this, false);
        if (mCameraManager != null) {
            mCameraManager.setFocusManager(mFocusManager);
            mCameraManager.setCamerAutoMoveListener(this);
        }
        mFocusManager.setFocusAreaIndicator(mFocusAreaIndicator);
        // On three listed product names the focus indicator stays invisible, and turning flash on
        // uses torch mode (see onClick).
        String project = SystemProperties.get("ro.product.name", "");
        Log.d(TAG, "project = " + project);
        if (project.equalsIgnoreCase("r1011") || project.equalsIgnoreCase("r1011w") || project.equalsIgnoreCase("a11w")) {
            mFocusAreaIndicator.findViewById(R.id.focus_indicator).setVisibility(View.INVISIBLE);
        }
        // These static helpers keep this context until onDetachedFromWindow clears it;
        // onAttachedToWindow sets it again.
        Util.initialize(getContext());
        Storage.initializeStoragePath(getContext());
        FileUtils.initialize(getContext());
        mImageSaver = new ImageSaver();
        mImageNamer = new ImageNamer();
        // Pushes the back camera's display orientation to the camera and focus managers before any
        // preview starts.
        setDisplayOrientation();
        mAnimateUtil = new AnimateUtil();

        // The y adjust shortens the lift of the picture fly-in, and the left padding shifts the
        // start of the edit show animation.
        mPicture_frame_position_y_adjust = (int) getContext().getResources().getDimension(
                R.dimen.picture_frame_position_y_adjust);
        mEdit_frame_positon_y_adjust = getContext().getResources().getDimension(R.dimen.edit_frame_position_y_adjust);
        IsNeedLimitCapture = getContext().getResources().getInteger(R.integer.is_need_limit_capture);
        mEdit_frame_padding_left = getContext().getResources().getDimension(R.dimen.image_view_padding_left);
    }

    /**
     * Uri of the picture open in the edit dialog, taken from the Information tag that
     * showEditPictureDialogInner sets. When the tag has no Uri, it is looked up from the stored
     * path. Returns null when the dialog was never built or when hideEditPictureDialog(boolean)
     * has cleared the tag.
     */
    private Uri getUriFromTag() {
        if (mEditPictureWindowFrame == null) {
            return null;
        }
        Information info = ((Information) mEditPictureWindowFrame.getTag());
        Uri uri = null;
        if (info != null) {
            uri = info.mUri;
        }
        if (info != null && info.mUri == null) {
            uri = FileUtils.getUriFromPath(getContext(), info.mPath);
        }
        return uri;
    }

    /**
     * Builds the edit dialog's view tree once and keeps it. Later calls return at once, so the
     * listeners below are attached only the first time.
     */
    private void inflateEditPictureFrame() {
        if (mEditPictureWindowFrame == null) {
            mEditPictureWindowFrame = (FrameLayout) ((LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.edit_frame, null, false);
            ((EditFrameLayout) mEditPictureWindowFrame).setFrame(this);
            mEditButtonFrame = mEditPictureWindowFrame.findViewById(R.id.edit_button_frame);
            mEditAniFrame = mEditPictureWindowFrame.findViewById(R.id.edit_picture_ain_frame);
            mEditPicture = mEditPictureWindowFrame.findViewById(R.id.edit_picture);
            mPosButton = mEditPictureWindowFrame.findViewById(R.id.positiveButton);
            mNegButton = mEditPictureWindowFrame.findViewById(R.id.negativeButton);
            mEditText = mEditPictureWindowFrame.findViewById(R.id.edit_mood);
            // Caption text is aligned to the reading direction: right for right-to-left locales,
            // left otherwise.
            if (OppoExpHelper.isExpRTL(getContext())) {
                mEditText.setGravity(Gravity.RIGHT);
            } else {
                mEditText.setGravity(Gravity.LEFT);
            }
            mCountsView = mEditPictureWindowFrame.findViewById(R.id.text_counts);
            mEditPictureFrame = mEditPictureWindowFrame.findViewById(R.id.edit_picture_frame);
            // Share button. When a caption was typed, the captioned picture is rendered, written
            // over the stored file, and its timeline thumbnail is replaced before sharing. With no
            // caption, the file is shared as it is.
            mPosButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Uri uri = getUriFromTag();
                    if (mEditText != null && mEditText.length() != 0) {
                        // The full-size rendering is written to storage. Only a thumbnail made
                        // from it without recycling goes on the timeline, and the full one is
                        // recycled after the write.
                        Bitmap bitmap = saveEditPicture();
                        Bitmap bitmap2 = createResizeBitmap(bitmap, false);
                        mEditView.setImageBitmap(bitmap2);
                        OppoTimelineComposition composition = (OppoTimelineComposition) mEditView.getTag();
                        final String path = composition.getPath();
                        Storage.updatePictureFile(getContext().getContentResolver(), uri, path, bitmap, false);
                        composition.updateBitmap(bitmap2);
                        hideSoftKeyboard(mEditText);
                        if (bitmap != null) {
                            bitmap.recycle();
                            bitmap = null;
                        }
                    }

                    // The share chooser is started from the host view's context; any failure to
                    // start it is only printed.
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("image/*");
                    share.putExtra(Intent.EXTRA_STREAM, uri);
                    Intent chooser = Intent.createChooser(share, getContext().getResources().getString(R.string.send_to));
                    try {
                        getLauncherContext().startActivity(chooser);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            // Delete button: removes the picture from the timeline, the media store and the disk
            // using the path in the tag, then runs the hide animation.
            mNegButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mEditPictureWindowFrame.getTag() != null) {
                        deletePicture(((Information) mEditPictureWindowFrame.getTag()).mPath);
                    }
                    hideEditPictureDialog();
                }
            });
            // Tapping outside the picture saves a typed caption the same way as the share button
            // does, then closes the dialog. Taps during the hide animation are ignored, so the
            // save cannot run twice.
            mEditPictureWindowFrame.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mAnimateUtil.isHideEditPictureAnimation()) {
                        return;
                    }
                    if (mEditText != null && mEditText.length() != 0) {
                        Bitmap bitmap = saveEditPicture();
                        Bitmap bitmap2 = createResizeBitmap(bitmap, false);
                        mEditView.setImageBitmap(bitmap2);
                        OppoTimelineComposition composition = (OppoTimelineComposition) mEditView.getTag();
                        String path = composition.getPath();
                        Storage.updatePictureFile(getContext().getContentResolver(), getUriFromTag(), path, bitmap, false);
                        composition.updateBitmap(bitmap2);
                        hideSoftKeyboard(mEditText);
                        if (bitmap != null) {
                            bitmap.recycle();
                            bitmap = null;
                        }
                        // mEditView is dropped once its thumbnail is updated; the next timeline
                        // tap sets it again.
                        mEditView = null;
                    }
                    hideSoftKeyboard(mEditText);
                    hideEditPictureDialog();

                }
            });
            // Tapping the picture reveals the caption box and its counter and raises the keyboard.
            mEditPicture.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mEditText.setVisibility(View.VISIBLE);
                    mEditText.requestFocus();
                    mCountsView.setVisibility(View.VISIBLE);
                    showSoftKeyboard(mEditText);
                }
            });
            // Keeps the counter in step with the caption length, shown for example as "7 / 25".
            mEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (mCountsView != null) {
                        mCountsView.setText(mEditText.length() + " / 25");
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }

    }

    /**
     * Splits content into lines that each fit width with paint p, breaking between characters;
     * text that fits is returned whole as one line. The line count is first guessed as
     * ceil(textWidth / width). Example with 30 px characters and width 100: "abcdefg" (210 px)
     * gets 3 slots. end grows to 4, where 120 > 100, so "abc" is cut and start moves to 3. The
     * same gives "def". Then end reaches the length, "g" is stored, and the result is ["abc",
     * "def", "g"].
     */
    private String[] autoSplit(String content, TextPaint p, float width) {
        String result[] = null;
        int length = content.length();
        float textWidth = p.measureText(content);
        if (textWidth <= width) {
            return new String[] {content};
        }

        int start = 0, end = 1, i = 0;
        int lines = (int) Math.ceil(textWidth / width);
        result = new String[lines];
        while (start < length) {
            // breaking between letters can take a line more than the width alone says
            if (i == result.length) {
                result = Arrays.copyOf(result, i + 1);
            }
            // The slice from start to end no longer fits, so the line ends one character earlier
            // and the next line starts with that character.
            if (p.measureText(content, start, end) > width) {
                result[i++] = (String) content.subSequence(start, end - 1);
                start = end - 1;
                continue;
            }
            // The rest fits and reaches the end of the text, so it becomes the last line.
            if (end == length) {
                result[i] = (String) content.subSequence(start, end);
                return result;
            }
            end += 1;
        }
        return result;
    }

    /**
     * Renders the caption into a new picture the size of the stored ones. leftOffset = (picture
     * width - foreground width) / 2 is the margin on each side and above the photo. occupiedH =
     * leftOffset + foreground height is where the strip under the photo begins. Example: a 400x480
     * picture with a 360x360 foreground gives leftOffset 20 and a strip from y 380 to 480. Returns
     * null when no picture is being edited; the caller owns the result and recycles it.
     */
    private Bitmap saveEditPicture() {
        Bitmap bitmap = null;
        if (mEditBitmap != null) {
            int[] pictureSize = getPictureSize();
            int exactW = mCameraPreviewFg.getWidth();
            int exactH = mCameraPreviewFg.getHeight();
            float ascent = -mMoodPaint.ascent();
            int lineHeight = (int) (ascent + mMoodPaint.descent() + 0.5F);
            int leftOffset = (pictureSize[0] - exactW) / 2;
            float occupiedH = leftOffset + exactH;
            Canvas canvas = new Canvas();
            bitmap = Bitmap.createBitmap(pictureSize[0], pictureSize[1], Bitmap.Config.ARGB_8888);
            canvas.setBitmap(bitmap);
            // The background is drawn first over the whole picture; if it failed to load, the
            // picture stays transparent there.
            initPictureBg();
            if (mPictureBgDrawable != null) {
                mPictureBgDrawable.setBounds(0, 0, pictureSize[0], pictureSize[1]);
                mPictureBgDrawable.draw(canvas);
            }
            canvas.save();
            // The stored picture is copied over at its own size, photo and strip included.
            canvas.drawBitmap(mEditBitmap, 0, 0, mMoodPaint);
            canvas.restore();

            Rect rect = new Rect();
            // Clips to the strip below the photo and repaints the background there. This covers
            // whatever the stored picture had in that strip before the caption and a fresh date
            // are drawn.
            rect.set(0, (int) occupiedH, mEditBitmap.getWidth(), pictureSize[1]);
            canvas.save();

            canvas.clipRect(rect);
            if (mPictureBgDrawable != null) {
                mPictureBgDrawable.draw(canvas);
            }
            // Caption lines wrap at the photo width. The first baseline centres two lines in the
            // strip. Example: with lineHeight 30 in the 100 px strip, the lines start (100 - 60) /
            // 2 = 20 px below the strip's top, plus the ascent. Each further line goes lineHeight
            // + 5 lower.
            String moodString = mEditText.getText().toString();
            String[] mood = autoSplit(moodString, mMoodPaint, exactW);
            float mx = leftOffset;
            float my = (pictureSize[1] - occupiedH - lineHeight * 2) / 2.0F + occupiedH + ascent;
            // Right-to-left: the canvas moves right by the photo width and text is right-aligned,
            // so at x = leftOffset each line ends at the photo's right edge (20 + 360 = 380 in the
            // example).
            if (OppoExpHelper.isExpRTL(getContext())) {
                canvas.translate(exactW, 0);
                mMoodPaint.setTextAlign(Paint.Align.RIGHT);
            }
            for (String text : mood) {
                canvas.drawText(text, mx, my, mMoodPaint);
                my = my + lineHeight + 5;
            }

            // The date is right-aligned 5 px inside the right margin, on the second line slot of
            // the strip, one lineHeight + 5 below the first baseline.
            CharSequence date = getCurrentDate(getContext());
            date = OppoExpHelper.checkOldStr(getContext(), date.toString());
            int dateWidth = (int) mDatePaint.measureText((String) date);
            autoSplit((String) date, mDatePaint, exactW);
            float leftPos = pictureSize[0] - dateWidth - leftOffset - 5;
            float topPos = (pictureSize[1] - occupiedH - lineHeight * 2) / 2.0F + occupiedH + ascent
                    + lineHeight + 5.0F;
            canvas.drawText(date, 0, date.length(), leftPos, topPos, mDatePaint);
            canvas.restore();
        }
        return bitmap;
    }

    /**
     * Opens the edit dialog for the picture at path. An open camera is closed first, the view tree
     * is built if needed, and nothing happens while a show animation is still running. The
     * controls are reset to the picture alone, and path and uri are kept in an Information tag for
     * the share, delete and save handlers. The picture then flies out of the tapped thumbnail v.
     */
    private void showEditPictureDialogInner(String path, Uri uri, View v) {
        if (mCameraManager.cameraIsOpened()) {
            closeCamera();
        }
        inflateEditPictureFrame();

        if ((mEditPictureWindowFrame == null) || mAnimateUtil.isShowEditWindowAnimation()) {
            Log.e(TAG, "showEditPictureWindowInner mEditPictureFrame = null");
            return;
        }
        mEditPictureWindowFrame.setVisibility(View.VISIBLE);

        mEditPicture.setImageBitmap(mEditBitmap);

        mEditText.setText(null);
        mEditText.setVisibility(View.INVISIBLE);
        mCountsView.setVisibility(View.INVISIBLE);
        mPosButton.setVisibility(View.VISIBLE);
        mNegButton.setVisibility(View.VISIBLE);
        mPosButton.setText(getContext().getResources().getString(R.string.share));
        mNegButton.setText(getContext().getResources().getString(R.string.delete));

        Information mInformation = new Information();
        mEditPictureWindowFrame.setTag(mInformation);
        mInformation.mUri = uri;
        mInformation.mPath = path;
        showEditPictureDialog();
        mAnimateUtil.startEditPictureFrameShowAnimate(v);

    }

    /**
     * Creates the dialog once on the host's context with a transparent style, fullscreen and
     * centred, then shows it.
     */
    private void showEditPictureDialog() {
        if (mEditDialog == null) {
            mEditDialog = new CustomDialog(getLauncherContext(), R.style.Transparent2);
            mEditDialog.setContentView(mEditPictureWindowFrame);
            WindowManager.LayoutParams lp = mEditDialog.getWindow().getAttributes();

            lp.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                    | WindowManager.LayoutParams.FLAG_FULLSCREEN;
            lp.gravity = Gravity.CENTER;
        }
        // set at each show: dismissDialog takes it away when the widget is detached
        ((CustomDialog) mEditDialog).setDialogWindowFocusChangedListener(this);
        mEditDialog.show();
    }

    public void adjustEditFramePostion() {
        if ((mEditDialog != null) && (mEditPictureFrame != null)
                && (mEditDialog.getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED)) {
        }
    }

    /**
     * Starts closing the edit dialog: clears the caption, hides the buttons and runs the hide
     * animation, whose end calls hideEditPictureDialog(true) to dismiss. A second call while that
     * animation runs does nothing.
     */
    public void hideEditPictureDialog() {
        if (mAnimateUtil.isHideEditPictureAnimation()) {
            return;
        }

        mEditText.setText(null);
        mEditText.setVisibility(View.INVISIBLE);
        mCountsView.setVisibility(View.INVISIBLE);
        mPosButton.setVisibility(View.INVISIBLE);
        mNegButton.setVisibility(View.INVISIBLE);
        mAnimateUtil.startEditPictureHideAnimate();
    }

    /**
     * Dismisses at once, with no animation. It clears the tag, so getUriFromTag returns null
     * afterwards, and drops the shown image. With bLogic true, the full-size mEditBitmap is
     * recycled too.
     */
    private void hideEditPictureDialog(boolean bLogic) {
        if (mEditDialog != null) {
            mEditDialog.dismiss();
        }
        if (mEditPictureWindowFrame != null) {
            mEditPictureWindowFrame.setTag(null);
        }

        if (mEditPicture != null) {
            mEditPicture.setImageBitmap(null);
        }
        if (bLogic) {
            if ((mEditBitmap != null) && !mEditBitmap.isRecycled()) {
                mEditBitmap.recycle();
                mEditBitmap = null;
            }
        }

    }

    /**
     * Removes the picture from the timeline first, then its media-store row and its file. Nothing
     * happens when no timeline adapter exists yet. The DELETE event that the FileObserver then
     * reports finds the path no longer shown, so it triggers no reload of its own.
     */
    private void deletePicture(String path) {

        if (mCameraOppoTimelineAdapter != null) {
            mCameraOppoTimelineAdapter.remove(path, false, getPictureSize(), getForeGroundSize());
            File file = new File(path);
            if (file.isFile() && file.exists()) {
                FileUtils.deleteUriInMediaDB(getContext(), path);
                FileUtils.deleteFile(path);
            }
        }

    }

    @Override
    public void requestChildFocus(View child, View focused) {
        super.requestChildFocus(child, focused);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction,
            Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    /**
     * Asks the input method of the host's context to show the keyboard for the caption box;
     * nothing happens when either is missing.
     */
    protected void showSoftKeyboard(PictureEditText editText) {
        if (editText != null) {
            InputMethodManager m = (InputMethodManager) getLauncherContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            if (m != null) {
                m.showSoftInput(editText, 0);
            }
        }
    }

    /**
     * Hides the keyboard by the caption box's window token.
     */
    private void hideSoftKeyboard(PictureEditText editText) {
        if (editText != null) {
            InputMethodManager m = (InputMethodManager) getLauncherContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            if (m != null) {
                m.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }
        }
    }

    /**
     * Registers mReceiver twice. Storage mount and scan broadcasts carry a file: URI, so their
     * filter must name the "file" scheme to match them. The date and time actions carry no data
     * and need a filter without a scheme. onDetachedFromWindow unregisters the receiver from this
     * context.
     */
    private void installIntentFilter() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        filter.addAction(Intent.ACTION_MEDIA_CHECKING);
        filter.addDataScheme("file");
        getContext().registerReceiver(mReceiver, filter);

        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_DATE_CHANGED);
        intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
        intentFilter.addAction("android.intent.action.OPPO_CALENDAR_DATE_CHANGED_ACTION");
        intentFilter.addAction("com.oppo.launcher.action.DAY_CHANGED");
        getContext().registerReceiver(mReceiver, intentFilter);

    }

    /**
     * Date text placed under pictures, for the current time.
     */
    private CharSequence getCurrentDate(Context context) {
        return OppoPicFile.getDateString(context, System.currentTimeMillis());
    }

    private CharSequence getCurrentDateWithMinute(Context context) {
        String FORMAT = "yyyy.MM.dd kk:mm";
        return DateFormat.format(FORMAT, System.currentTimeMillis());
    }

    /**
     * Handles the camera buttons. Every click is dropped while an open or close animation runs or
     * during the 1 s lock that capture sets. The flash buttons work only on the back camera, and
     * each press shows the other flash button.
     */
    @Override
    public void onClick(View v) {

        if ((mIsAnimating || mIsStoreImage)) {
            Log.e(TAG, "onClick mIsAnimating = " + mIsAnimating);
            Log.e(TAG, "onClick mIsStoreImage = " + mIsStoreImage);
            return;
        }

        if (v == mTakePicture && IsCanTakePicture) {
            capture();
        } else if (v == mCloseCamera) {
            closeCamera();
        } else if (v == mOpenCamera) {
            startCamera();
        } else if (v == mSwithButton && mIsCanSwitchCamera) {
            switchCamera();
        } else if ((v == mLightButtonOn) && !mIsFront) {
            setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            mLightButtonOn.setVisibility(View.INVISIBLE);
            mLightButtonOff.setVisibility(View.VISIBLE);
        } else if ((v == mLightButtonOff) && !mIsFront) {
            String project = SystemProperties.get("ro.product.name", "");
            if (project.equalsIgnoreCase("r1011") || project.equalsIgnoreCase("r1011w")
                    || project.equalsIgnoreCase("a11w")) {
                setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            } else {
                setFlashMode(Camera.Parameters.FLASH_MODE_ON);
            }
            mLightButtonOn.setVisibility(View.VISIBLE);
            mLightButtonOff.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Reads the current parameters, sets the flash mode and writes them back. It does nothing when
     * there is no camera manager, no mode or no parameters.
     */
    public void setFlashMode(String nextFlash) {
        if (mCameraManager != null) {
            Camera.Parameters parameters = mCameraManager.getParameters();
            if (nextFlash != null && parameters != null) {
                parameters.setFlashMode(nextFlash);
                mCameraManager.setParameters(parameters);
            }
        }
    }

    /**
     * Swaps between the back and front camera, and is refused during a snapshot. Switching is
     * disabled, and the button shows its busy image, until SWITCH_CAMERA_TIMER fires 2 s later.
     * Any pending timer is removed first, so only one is ever queued. The camera is closed without
     * animation and the other one is opened on the same surface texture. If opening fails, the UI
     * is reset to closed, a toast is shown and mIsFront is restored.
     */
    private void switchCamera() {
        if (mCameraManager != null) {
            if (mCameraManager.getCameraState() == CameraManager.STATE_SNAPSHOT_IN_PROGRESS) {
                return;
            }
        }
        mIsCanSwitchCamera = false;
        mSwithButton.setImageResource(R.drawable.switch_button_span);
        if (mHandler.hasMessages(SWITCH_CAMERA_TIMER)) {
            mHandler.removeMessages(SWITCH_CAMERA_TIMER);
            sendMessage(SWITCH_CAMERA_TIMER, null, 2000);
        } else {
            sendMessage(SWITCH_CAMERA_TIMER, null, 2000);
        }

        // Passing true keeps the orientation listener running and suppresses the release
        // broadcast, since a camera is reopened at once.
        closeCameraNoAnimation(true);

        // The flash state shown resets to off for the newly opened camera.
        mLightButtonOn.setVisibility(View.INVISIBLE);
        mLightButtonOff.setVisibility(View.VISIBLE);
        if (mCameraManager != null) {
            if (!mIsFront) {
                mIsFront = true;
                if (!mCameraManager.startCamera(mCameraPreview.getSurfaceTexture(), true)) {
                    onCloseCameraAnimationEnd();
                    showToast(R.string.camera_in_use);
                    mIsFront = false;
                    return;
                }
            } else {
                mIsFront = false;
                if (!mCameraManager.startCamera(mCameraPreview.getSurfaceTexture(), false)) {
                    onCloseCameraAnimationEnd();
                    showToast(R.string.camera_in_use);
                    mIsFront = true;
                    return;
                }
            }

        }
    }

    /**
     * Registers for the camera rotate broadcasts on the host's context; onDetachedFromWindow
     * unregisters from that same context under the same feature check.
     */
    private void registCameraReciver() {
        IntentFilter filter = new IntentFilter(CAMERA_ROTATE_FRONT);
        filter.addAction(CAMERA_ROTATE_BACK);
        getLauncherContext().registerReceiver(mReceiver, filter);

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setVisibility(View.VISIBLE);
        // what onDetachedFromWindow released is made again: the widget may be attached again
        // when the launcher moves it, and then the timeline reads the album anew
        Util.initialize(getContext());
        Storage.initializeStoragePath(getContext());
        // The mStop flag tells whether the old worker was finished on detach; a finished worker
        // cannot be restarted, so a new one is created.
        if (mImageNamer.mStop) {
            mImageNamer = new ImageNamer();
        }
        if (mImageSaver.mStop) {
            mImageSaver = new ImageSaver();
        }
        // A new sound player is made on each attach; the old one is destroyed on detach.
        mOppoPlaySound = new OppoPlaySound(getContext());
        installIntentFilter();
        // On the first attach, onLayout schedules the timeline once picture sizes are known. On
        // later attaches the view is already laid out, so the timeline is scheduled here.
        if (!mIsFirstOnLayout) {
            mHandler.removeMessages(SET_TIMELINE_ADAPTER);
            mHandler.sendEmptyMessageDelayed(SET_TIMELINE_ADAPTER, SET_TIMELINE_ADAPTER_DELAY);
        }
        ChangeDate changeData = ChangeDate.getInstance();
        changeData.setDayChangeAlarm(getContext());
        // Mount-state snapshot that onMediaChange compares against to see whether storage really
        // changed.
        mIsRemount = isRemount();
        if (getHasNoFrontCamera()) {
            registCameraReciver();
        }

    }

    /**
     * Creates the orientation listener on first use, then enables or disables it; it runs only
     * while a camera is open.
     */
    private void enableOrientationListener(boolean enable) {
        if (mOrientationListener == null) {
            mOrientationListener = new MyOrientationEventListener(getContext());
        }
        if (enable) {
            mOrientationListener.enable();
        } else {
            mOrientationListener.disable();
        }
    }

    /**
     * Tears down in a fixed order. The saver thread is finished first, which blocks until every
     * queued picture is written. Next, flags and the day-change alarm are reset. The camera is
     * then closed and the UI put back to closed. Bitmaps, the observer, the dialog and the
     * receivers are released, and the static helpers lose their context.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mImageNamer != null) {
            mImageNamer.finish();
        }
        if (mImageSaver != null) {
            mImageSaver.finish();
        }
        // The input gates are reopened so that the next attach starts clean, even if a shot or
        // switch was pending.
        IsCanTakePicture = true;
        mIsCanSwitchCamera = true;
        mCanTouch = false;
        ChangeDate changedate = ChangeDate.getInstance();
        changedate.cancelDayChangeAlarm(getContext());
        closeCameraNoAnimation(false);
        onCloseCameraAnimationEnd();
        clearEditPicture();
        recycleImageView(mPictureAnimate);
        recycleImageView(mEditView);
        unRegisterFileObserver();
        dismissDialog();
        getContext().unregisterReceiver(mReceiver);
        // Mirrors registCameraReciver: the receiver was registered on the host's context only when
        // the feature is present.
        if (getHasNoFrontCamera()) {
            getLauncherContext().unregisterReceiver(mReceiver);
        }
        recycleDrawable(mPictureBgDrawable);
        Util.clearContext();
        Storage.clearContext();
        mOppoPlaySound.destory();

    }

    /**
     * Detaches this frame as focus listener before dismissing, so a dialog that outlives the
     * widget no longer calls back into it.
     */
    private void dismissDialog() {
        if (mEditDialog != null) {
            ((CustomDialog) mEditDialog).setDialogWindowFocusChangedListener(null);
            mEditDialog.dismiss();
        }
    }

    /**
     * Window manager fetched on first use and cached.
     */
    private WindowManager getWindowManager() {
        if (mWindowManager == null) {
            mWindowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        }
        return mWindowManager;
    }

    /**
     * Each layout gives the focus manager the preview size and its position. The x offset is half
     * the width left over beside the preview; the y offset is half of how much taller the preview
     * is than the foreground. Example: a 400 px frame, a 360x480 preview and a foreground 360 high
     * give offsets 20 and 60.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        mCameraPreview.getRight();
        mCameraPreview.getTop();
        mCameraPreview.getBottom();

        int cWidth = mCameraPreview.getWidth();
        int cHeight = mCameraPreview.getHeight();
        int camerframeWidth = getWidth();
        mFocusManager.setPreviewSize(cWidth, cHeight);

        int lHeight = mCameraPreviewFg.getHeight();
        mFocusManager.adjustLocationInPreview((camerframeWidth - cWidth) / 2,
                (cHeight - lHeight) / 2);
        // Only the first layout schedules the timeline, 650 ms later. The adapter uses
        // getPictureSize, which reads mPictureAnimate's laid-out size and would be 0x0 before
        // layout.
        if (mIsFirstOnLayout) {
            mIsFirstOnLayout = false;
            mHandler.sendEmptyMessageDelayed(SET_TIMELINE_ADAPTER, SET_TIMELINE_ADAPTER_DELAY);
        }
    }

    /**
     * Opens the back camera from the closed state. It records the user action, starts the open
     * animation and broadcasts EXIT_BLIND_CAPTURE_SERVICE_ACTION. It then opens the camera on the
     * preview's surface texture. If opening fails, the UI is reset to closed and a toast is shown.
     * Otherwise the orientation listener starts and the storage hint is refreshed. In any other
     * camera state a log line is written instead. mCanTouch is set true either way.
     */
    private void startCamera() {

        addUserAction(USER_ACTION_START_CAMERA);

        if (mCameraManager.getCameraState() == CameraManager.STATE_NOT_OPENED) {
            mAnimateUtil.startOpenCameraAnimate();
            if (mCameraManager != null) {
                Intent serviceInit = new Intent(EXIT_BLIND_CAPTURE_SERVICE_ACTION);
                mContext.sendBroadcast(serviceInit);
                mIsFront = false;
                if (!mCameraManager.startCamera(mCameraPreview.getSurfaceTexture(), false)) {
                    onCloseCameraAnimationEnd();
                    showToast(R.string.camera_in_use);
                    return;
                }
                enableOrientationListener(true);
            }
            checkStorage();
        } else {
            Log.e(TAG,
                    "onClick mCameraManager.getCameraState() = "
                            + mCameraManager.getCameraState());
        }
        mCanTouch = true;
    }

    /**
     * Closes with animation. The buttons vanish now and the camera is released at once. When the
     * close animation ends or is cancelled, onCloseCameraAnimationEnd puts the rest of the UI in
     * the closed state.
     */
    public void closeCamera() {
        mCloseCamera.setVisibility(View.INVISIBLE);
        mLightButtonOn.setVisibility(View.INVISIBLE);
        mLightButtonOff.setVisibility(View.INVISIBLE);
        mAnimateUtil.startCloseCameraAnimate();
        closeCameraNoAnimation(false);
        mCanTouch = false;
    }

    /**
     * Releases the camera and the focus state without touching the buttons. wasCamerOpen is read
     * before closeCamera, so the release broadcast goes out only when a camera was really held.
     * When switching, the orientation listener keeps running and no broadcast is sent, because the
     * other camera opens right after.
     */
    private void closeCameraNoAnimation(boolean isSwitchCamera) {
        boolean wasCamerOpen = false;
        if (mFocusManager != null) {
            mFocusManager.removeMessages();
            mFocusManager.clearFocusIndicator();
        }

        if (mCameraManager != null) {
            mCameraManager.cancelAutoFocus();
            if (mCameraManager.getCamera() != null) {
                wasCamerOpen = true;
            } else {
                wasCamerOpen = false;
            }
            mCameraManager.closeCamera();
            if (!isSwitchCamera) {
                enableOrientationListener(false);
            }
            if (wasCamerOpen && !isSwitchCamera) {
                Intent intent = new Intent(OPPO_ACTION_CAMERA_RELEASED);
                mContext.sendBroadcast(intent);
            }
        }
        // Refreshes the storage hint, which is shown only while a camera is open.
        checkStorage();
    }

    /**
     * Puts the UI in its closed state: the opaque foreground covers the preview, the open button
     * shows, the camera controls are hidden and switching is re-enabled. A running open or close
     * animation is cancelled first. It is called directly when no close animation is wanted.
     */
    private void onCloseCameraAnimationEnd() {
        if (mIsAnimating) {
            mAnimateUtil.cancelAnimate();
        }
        mCameraPreviewFg.setAlpha(OPAQUE);
        mCameraPreviewFg.setVisibility(View.VISIBLE);
        mCanTouch = false;
        mOpenCamera.setVisibility(View.VISIBLE);
        mSwithButton.setImageResource(R.drawable.switch_button);
        mSwithButton.setVisibility(View.INVISIBLE);
        mCloseCamera.setVisibility(View.INVISIBLE);
        mTakePicture.setVisibility(View.INVISIBLE);
        mLightButtonOn.setVisibility(View.INVISIBLE);
        mLightButtonOff.setVisibility(View.INVISIBLE);
        mHandler.removeMessages(SWITCH_CAMERA_TIMER);
        mIsCanSwitchCamera = true;
        mIsAnimating = false;
    }

    /**
     * Closes the camera with no animation, for launcher commands. getUri waits for ImageNamer to
     * finish any pending request and hands its Uri over once. A Uri still unclaimed here belongs
     * to a shot whose picture never arrived, so its empty media row is deleted.
     */
    @Override
    public void onCloseCamera() {
        closeCameraNoAnimation(false);
        onCloseCameraAnimationEnd();
        Uri uri = mImageNamer.getUri();
        if (uri != null) {
            Storage.deleteImage(getContext().getContentResolver(), uri);
        }

    }

    @Override
    public void onShow(boolean fresh) {
    }

    @Override
    public void onHide() {
    }

    @Override
    public void onWidgetAdded() {
    }

    /**
     * A scroll closes the edit dialog at once and cancels any picture fly-in.
     */
    @Override
    public void onScrollBegin() {
        hideEditPictureDialog(true);
        if (mAnimateUtil != null) {
            mAnimateUtil.clearPictureAnimation();
        }
    }

    /**
     * Capturing needs storage status 0; updateStorageHint hides the hint text in that state.
     */
    private boolean canCapture() {
        return Storage.mStorageStatus == 0;
    }

    /**
     * While the new picture flies to the timeline or the 1 s capture lock holds, every touch is
     * consumed here and no child sees it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean flag = true;
        if ((mAnimateUtil.isPictureAnimationRunning()) || (mIsStoreImage)) {
            Log.e(TAG,
                    "dispatchTouchEvent, mAnimateUtil.isPictureAnimationRunning() = "
                            + mAnimateUtil.isPictureAnimationRunning());
            Log.e(TAG, "dispatchTouchEvent, mIsStoreImage = " + mIsStoreImage);
            Log.e(TAG, "dispatchTouchEvent, return true");
            flag = true;

        } else {
            return super.dispatchTouchEvent(event);
        }
        return flag;
    }

    /**
     * Made on each attach and destroyed on detach. ShutterCallback plays it, and capture sets
     * shutter-sound to "0" in the parameters.
     */
    OppoPlaySound mOppoPlaySound = null;

    /**
     * Plays the sound and the flash animation at most once per shot, gated by canPlaySound.
     */
    private final class ShutterCallback implements Camera.ShutterCallback {

        @Override
        public void onShutter() {
            if (canPlaySound) {
                if (mOppoPlaySound != null) {
                    mOppoPlaySound.playSound();
                }
                mAnimateUtil.startTakePhoteAnimate();
                canPlaySound = false;
            }
        }
    }

    /**
     * Receives the JPEG of one shot, together with the location read when that shot was set up.
     */
    private final class JpegPictureCallback implements Camera.PictureCallback {
        Location mLocation;
        private static final String TAG = "JpegPictureCallback";

        public JpegPictureCallback(Location loc) {
            mLocation = loc;
        }

        /**
         * Decodes the JPEG, frames it with creatResizedBitmap and hands it to the saver. If the
         * camera was closed meanwhile, the data is dropped and the shutter re-enabled. getUri may
         * block until ImageNamer has made the media row, and addImage blocks while three saves are
         * queued.
         */
        @Override
        public void onPictureTaken(final byte[] jpegData, final Camera camera) {
            if (!mCameraManager.cameraIsOpened()) {
                Log.e(TAG, "JpegPictureCallback onPictureTaken camera is closed, return.");
                IsCanTakePicture = true;
                return;
            }
            // Rotation read from the JPEG's EXIF data, stored with the picture.
            int orientation = Exif.getOrientation(jpegData);
            int[] size = getPictureSize();
            int width = size[0];
            int height = size[1];
            Bitmap picture = makeBitmap(jpegData, 0);
            Bitmap bitmap = creatResizedBitmap(picture);

            // The framed bitmap is shown in mPictureAnimate for the fly-in and is also queued for
            // saving; its thumbnail width is 0.
            if (bitmap != null) {
                mPictureAnimate.setImageBitmap(bitmap);
                Uri uri = mImageNamer.getUri();
                String title = mImageNamer.getTitle();
                mImageSaver.addImage(bitmap, uri, title, mLocation, width, height, 0, orientation);
                checkStorage();
            } else {
                Log.e(TAG, "JpegPictureCallback onPictureTaken, bitmap = " + bitmap);
                IsCanTakePicture = true;
            }
            // Every shot that gets past the camera check ends with the state set to idle and the
            // preview restarted, since the platform Camera stops its preview when a picture is
            // taken.
            mCameraManager.setCameraState(CameraManager.STATE_IDLE);
            mCameraManager.startPreview(mCameraPreview.getSurfaceTexture(), mIsFront);

        }
    }

    /**
     * Runs takePicture on an AsyncTask so the camera call does not block the view's thread. The
     * task keeps the raw and postview arguments, but the call it makes passes null for both.
     */
    public void takeSlowShutterPicture(final ShutterCallback shutter,
            final Camera.PictureCallback raw,
            Camera.PictureCallback postview, final Camera.PictureCallback jpeg) {
        SlowShutterTask task = new SlowShutterTask(shutter, raw, postview, jpeg);
        task.execute((Void[]) null);

    }

    private class SlowShutterTask extends AsyncTask<Void, Integer, Void> {
        private ShutterCallback mShutterCallback = null;
        private Camera.PictureCallback mRawPictureCallback = null;
        private Camera.PictureCallback mPostviewPictureCallback = null;
        private Camera.PictureCallback mJepgPictureCallback = null;

        public SlowShutterTask(ShutterCallback shutter, final Camera.PictureCallback raw,
                Camera.PictureCallback postview, final Camera.PictureCallback jpeg) {
            mShutterCallback = shutter;
            mRawPictureCallback = raw;
            mPostviewPictureCallback = postview;
            mJepgPictureCallback = jpeg;
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (mCameraManager != null) {
                try {
                    // Armed before the call so that the ShutterCallback reached by this shot plays
                    // the sound.
                    canPlaySound = true;

                    mCameraManager.takePicture(mShutterCallback, null, null,
                            CameraPreviewFrame.this.mJpegPictureCallback);
                } catch (Exception e) {
                    // no picture comes: the camera is idle again and the shutter free
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mCameraManager.setCameraState(CameraManager.STATE_IDLE);
                            IsCanTakePicture = true;
                        }
                    });
                }
            }
            return null;
        }

    }

    /**
     * True when a picture cannot be taken now: no camera manager, camera not opened, a snapshot or
     * preview start in progress, or storage status other than 0.
     */
    public boolean cameraIsUnavailable() {
        boolean flag = false;
        if ((mCameraManager == null)
                || (mCameraManager.getCameraState() == CameraManager.STATE_NOT_OPENED)
                || (mCameraManager.getCameraState() == CameraManager.STATE_SNAPSHOT_IN_PROGRESS)
                || (mCameraManager.getCameraState() == CameraManager.STATE_PREVIEW_STARTING)
                || !canCapture()) {
            flag = true;
        }
        return flag;
    }

    /**
     * Takes one picture and returns false in every case. The 1 s STORE_IMAGE_MSG lock starts
     * first, even when the camera is unavailable, so rapid repeats are absorbed. The parameters
     * get shutter-sound "0", the JPEG rotation, the flip settings for the front camera, and GPS
     * data for JPEG. The shot runs in the background while ImageNamer prepares the media row in
     * parallel. The state becomes SNAPSHOT_IN_PROGRESS, so further captures and switches are
     * refused until the JPEG callback sets it back to idle.
     */
    public boolean capture() {
        if (!mHandler.hasMessages(STORE_IMAGE_MSG)) {
            mIsStoreImage = true;
            sendMessage(STORE_IMAGE_MSG, null, 1000);
        }
        if (cameraIsUnavailable()) {
            Log.e(TAG, "capture mCameraManager.getCameraState() = " + mCameraManager.getCameraState());
            Log.e(TAG, "capture Storage.mStorageStatus = " + Storage.mStorageStatus);

        } else {
            IsCanTakePicture = false;
            Camera.Parameters parameters = mCameraManager.getParameters();
            parameters.set("shutter-sound", "0");
            if (mIsFront) {
                mJpegRotation = Util.getJpegRotation(CameraHolder.instance().getFrontCameraId(), mOrientation);
            } else {
                mJpegRotation = Util.getJpegRotation(CameraHolder.instance().getBackCameraId(), mOrientation);
            }
            parameters.setRotation(mJpegRotation);

            // Front camera: mirror-enable is set only when the parameters have no
            // snapshot-picture-flip value, and the flip value is then set to flip-v in every
            // front-camera case.
            if (mIsFront) {
                String pictureFlip = parameters.get("snapshot-picture-flip");
                if (pictureFlip == null) {
                    parameters.set("mirror-enable", 1);
                }
                parameters.set("snapshot-picture-flip", "flip-v");
            }

            // Location is read only for JPEG pictures. The same value, possibly null, goes to the
            // parameters and to the JPEG callback.
            Location loc = null;
            String pictureFormat = parameters.get(KEY_PICTURE_FORMAT);
            if (pictureFormat != null) {
                if (PIXEL_FORMAT_JPEG.equalsIgnoreCase(pictureFormat)) {
                    loc = mLocationManager.getCurrentLocation();
                }
            }
            Util.setGpsParameters(parameters, loc);
            mCameraManager.setParameters(parameters);
            if (mShutterCallback == null) {
                mShutterCallback = new ShutterCallback();
            }
            mJpegPictureCallback = new JpegPictureCallback(loc);
            takeSlowShutterPicture(mShutterCallback, null, null, mJpegPictureCallback);
            mCaptureStartTime = System.currentTimeMillis();
            final int[] size = getPictureSize();
            // prepareUri returns at once. ImageNamer creates the row on its own thread while the
            // shot is taken, and JpegPictureCallback later collects it with getUri.
            mImageNamer.prepareUri(getContext().getContentResolver(),
                    mCaptureStartTime,
                    size[0], size[1], mJpegRotation);
            mCameraManager.setCameraState(CameraManager.STATE_SNAPSHOT_IN_PROGRESS);
        }
        return false;
    }

    public boolean mIsRemount = false;
    public boolean mIsStoreImage = false;

    /**
     * The display orientation is recomputed on each configuration change.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setDisplayOrientation();
    }

    /**
     * Applies the back camera's orientation, but only for an id from 0 to the number of cameras
     * minus one; any other id is logged and changes nothing.
     */
    private void setDisplayOrientation() {
        int cameraId = CameraHolder.instance().getBackCameraId();
        if ((cameraId >= 0) && (cameraId < Camera.getNumberOfCameras())) {
            setCameraDisplayOrientation(cameraId);
        } else {
            Log.w(TAG, "setDisplayOrientation. Invalid cameraId, cameraId = "
                    + cameraId +
                    " , NumberOfCameras = " + Camera.getNumberOfCameras());
        }
    }

    /**
     * Computes the preview rotation from the camera's mounting orientation. rotation is fixed at 0
     * here, so degrees stays 0. A back camera gets info.orientation, for example 90. A front
     * camera gets (360 - orientation) % 360, so 270 gives 90. The result goes to the camera and
     * focus managers.
     */
    public void setCameraDisplayOrientation(int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int rotation = 0;
        int result;
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                break;
        }

        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;
        } else {
            result = (info.orientation - degrees + 360) % 360;
        }
        if (mCameraManager != null) {
            mCameraManager.chechCameraDisplayOrientation(result);
        }
        if (mFocusManager != null) {
            mFocusManager.setDisplayOrientation(result);
        }
    }

    public FocusManager getmFocusManager() {
        return mFocusManager;
    }

    /**
     * Loads the picture background from an XML resource once. Any failure is swallowed and leaves
     * it null, so pictures are then drawn without a background.
     */
    private void initPictureBg() {
        if (mPictureBgDrawable == null) {
            try {
                XmlPullParser parser = getContext().getResources().getXml(R.xml.ninebg);
                mPictureBgDrawable = Drawable.createFromXml(mContext.getResources(), parser);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Frames a captured photo. The photo is cropped from the centre to the foreground size and
     * drawn at (leftOffset, leftOffset) on a picture-size bitmap, so the top margin equals the
     * side margins. The date is right-aligned in the strip below. Example: a 400x480 picture with
     * a 360x360 foreground puts the photo from (20, 20) to (380, 380), with the strip from 380 to
     * 480. Returns null for a null picture; the cropped copy is recycled here.
     */
    private Bitmap creatResizedBitmap(Bitmap picture) {
        Bitmap bitmap = null;
        if (picture != null) {
            int[] pictureSize = getPictureSize();

            int exactW = mCameraPreviewFg.getWidth();
            int exactH = mCameraPreviewFg.getHeight();
            Bitmap resizebitmap = BitmapUtils
                    .resizeAndCropCenter(picture, exactW, exactH, true);
            CharSequence date = getCurrentDate(getContext());
            date = OppoExpHelper.checkOldStr(getContext(), date.toString());

            Canvas canvas = mTmpCanvas;
            bitmap = Bitmap.createBitmap(pictureSize[0], pictureSize[1], Bitmap.Config.ARGB_8888);
            canvas.setBitmap(bitmap);
            int leftOffset = (pictureSize[0] - exactW) / 2;
            float occupiedH = leftOffset + exactH;

            initPictureBg();
            if (mPictureBgDrawable != null) {
                mPictureBgDrawable.setBounds(0, 0, pictureSize[0], pictureSize[1]);
                mPictureBgDrawable.draw(canvas);
            }
            canvas.save();
            canvas.drawBitmap(resizebitmap, leftOffset, leftOffset, null);
            // Here lineHeight comes from the date paint. The date lands on the second of two line
            // slots centred in the strip, as in saveEditPicture.
            float ascent = -mDatePaint.ascent();
            int lineHeight = (int) (ascent + mDatePaint.descent() + 0.5F);
            int dateWidth = (int) mDatePaint.measureText((String) date);

            float leftPos = pictureSize[0] - dateWidth - leftOffset - 5;
            float topPos = (pictureSize[1] - occupiedH - lineHeight * 2) / 2.0F + occupiedH + ascent
                    + lineHeight + 5.0F;
            canvas.drawText(date, 0, date.length(), leftPos, topPos, mDatePaint);
            canvas.restore();
            resizebitmap.recycle();
        }

        return bitmap;
    }

    /**
     * Size of the mPictureAnimate view, width then height. Every picture the widget writes has
     * exactly this size, and the timeline loader accepts only files of this size. Both values are
     * 0 before the first layout.
     */
    private int[] getPictureSize() {

        int ow = mPictureAnimate.getWidth();
        int oh = mPictureAnimate.getHeight();
        int size[] = new int[2];
        size[0] = ow;
        size[1] = oh;

        return size;
    }

    /**
     * Size of the preview foreground, which is also the size of the photo area inside each
     * picture.
     */
    private int[] getForeGroundSize() {

        int ow = mCameraPreviewFg.getWidth();
        int oh = mCameraPreviewFg.getHeight();
        int size[] = new int[2];
        size[0] = ow;
        size[1] = oh;

        return size;
    }

    /**
     * Decodes a JPEG in two passes. The first reads bounds only, so undecodable data (outWidth or
     * outHeight of -1) or a cancelled decode returns null before any allocation. The second is a
     * full ARGB_8888 decode. An OutOfMemoryError is logged and null is returned.
     */
    public static Bitmap makeBitmap(byte[] jpegData, int maxNumOfPixels) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length, options);
            if (options.mCancel || options.outWidth == -1
                    || options.outHeight == -1) {
                Log.e(TAG, "makeBitmap Got oom exception");
                return null;
            }
            options.inJustDecodeBounds = false;
            options.inDither = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            bitmap = BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length, options);
        } catch (OutOfMemoryError ex) {
            Log.e(TAG, "makeBitmap Got oom exception ", ex);
        }
        return bitmap;
    }

    /**
     * Lets Storage re-check where pictures go, then refreshes the hint.
     */
    private void checkStorage() {
        Storage.updateStoragePlace();
        updateStorageHint();
    }

    /**
     * Context of the nearest AppWidgetHostView above this frame, used to show the dialog, the
     * keyboard and the share chooser. It expects such a host to exist.
     */
    private Context getLauncherContext() {
        AppWidgetHostView hostView = findHostView(this);
        return hostView.getContext();
    }

    private String getString(int resId) {
        return getContext().getString(resId);
    }

    /**
     * Sets the hint text for the current storage status and the one-off override state. The hint
     * is shown only when the status is not 0 and a camera is open. The override state is reset to
     * 0 at the end, so a given override message is chosen only once.
     */
    public void updateStorageHint() {

        switch (Storage.mStorageStatus) {
            case 0:
                if (Storage.mStorageOverrideState == 1) {
                    mDialogHint = getString(R.string.internal_to_external);
                } else if (Storage.mStorageOverrideState == 2) {
                    mDialogHint = getString(R.string.external_to_internal);
                } else if (Storage.mStorageOverrideState == 3) {
                    mDialogHint = getString(R.string.internal_to_external_camera);
                } else if (Storage.mStorageOverrideState == 4) {
                    mDialogHint = getString(R.string.external_to_internal_camera);
                }
                break;
            case 1:
                if (Storage.mStorageOverrideState == 6) {
                    mDialogHint = getString(R.string.internal_no_enough_space);
                } else if (Storage.mStorageOverrideState == 7) {
                    mDialogHint = getString(R.string.internal_no_enough_space);
                }
                break;
            case 2:
                mDialogHint = getString(R.string.no_storage);
                break;
            case 3:
                mDialogHint = getString(R.string.internal_no_enough_space);
                break;
            default:
                break;
        }

        if (Storage.mStorageStatus == 0) {
            mInfo.setText("");
            mInfo.setVisibility(View.INVISIBLE);
        } else {
            mInfo.setText(mDialogHint);

            if (mCameraManager.getCameraState() != CameraManager.STATE_NOT_OPENED) {
                mInfo.setVisibility(View.VISIBLE);
            } else {
                mInfo.setVisibility(View.INVISIBLE);
            }
        }

        Storage.mStorageOverrideState = 0;
    }

    @Override
    public void showGpsOnScreenIndicator(boolean hasSignal) {
    }

    @Override
    public void hideGpsOnScreenIndicator() {
    }

    /**
     * Timeline entry for a picture just saved, stamped with the current time, with a thumbnail
     * made from data without recycling it.
     */
    private OppoTimelineInfo createNewTimeLineInfo(String path, Bitmap data, Uri uri) {
        return new OppoTimelineInfo(System.currentTimeMillis(), createResizeBitmap(data, false), path, uri);

    }

    private OppoTimelineInfo createNewTimeLineInfo(String path, int[] size, Uri uri) {
        OppoTimelineInfo info = null;
        OppoPicFile oppoPicFile = new OppoPicFile(new File(path));
        Bitmap bitmap = BitmapFactory.decodeFile(oppoPicFile.getPath());
        if (bitmap != null && size.length == 2) {
            if (size[0] == bitmap.getWidth() && size[1] == bitmap.getHeight()) {

                info = new OppoTimelineInfo(oppoPicFile.getCreateTime(), createResizeBitmap(bitmap),
                        oppoPicFile.getPath(), uri);
            } else {
                bitmap.recycle();
            }
        }
        return info;
    }

    /**
     * Path of a saved picture in the internal picture directory. Format "raw" gets .raw and
     * anything else, null included, gets .jpg; title T gives <dir>/T.jpg.
     */
    private String getPath(String title, String pictureFormat) {

        String ext = null;
        if ((pictureFormat == null) || pictureFormat.equalsIgnoreCase(PIXEL_FORMAT_JPEG)) {
            ext = ".jpg";
        } else if (pictureFormat.equalsIgnoreCase("raw")) {
            ext = ".raw";
        } else {
            ext = ".jpg";
        }
        return Storage.getInternalSdDirectory() + File.separator + title + ext;
    }

    /**
     * mHandler message codes. Together with STORE_SUS_MSG and SET_TIMELINE_ADAPTER below they must
     * stay distinct, since handleMessage switches on them.
     */
    public static final int ADD_SYNC_MSG = 3;
    public static final int FILE_ADD_MSG = 4;
    public static final int FILE_DEL_MSG = 5;
    /**
     * Delay before a timeline reload after deletions; each new delete pushes it back.
     */
    public static final int FILE_DEL_REFLESH_DELAY = 1000;
    public static final int FILE_DEL_REFLESH_MSG = 6;
    public static final int FILE_MOVE_FROM_MSG = 7;
    public static final int STORE_IMAGE_MSG = 8;
    public static final int SWITCH_CAMERA_TIMER = 9;

    /**
     * Debounces deletions. When the deleted file is shown on the timeline, a reload is scheduled 1
     * s later, replacing any pending one. For a file that is not shown, only a reload already
     * pending is pushed back. Deleting five shown files in quick succession therefore reloads
     * once, 1 s after the last.
     */
    public void onFileDel(String path) {
        if (mCameraOppoTimelineAdapter.isPathShowing(path)) {
            mHandler.removeMessages(FILE_DEL_REFLESH_MSG);
            sendMessage(FILE_DEL_REFLESH_MSG, path, FILE_DEL_REFLESH_DELAY);
        } else {
            if (mHandler.hasMessages(FILE_DEL_REFLESH_MSG)) {
                mHandler.removeMessages(FILE_DEL_REFLESH_MSG);
                sendMessage(FILE_DEL_REFLESH_MSG, path, FILE_DEL_REFLESH_DELAY);
            }
        }

    }

    /**
     * A new file triggers a full reload only when the timeline has room (fewer than SHOW_SIZE
     * items) and does not already show that path, as with the widget's own picture added through
     * STORE_SUS_MSG.
     */
    public void onFileAdd(String path) {
        if (mCameraOppoTimelineAdapter.size() < OppoTimelineAdapter.SHOW_SIZE
                && !mCameraOppoTimelineAdapter.isPathShowing(path)) {
            if (mCameraOppoTimelineAdapter == null) {
                mCameraOppoTimelineAdapter = new CameraOppoTimelineAdapter(Storage.getInternalSdDirectory(),
                        OppoTimelineAdapter.SHOW_SIZE, getPictureSize());
            }
            mCameraOppoTimelineAdapter.removeAll();
            mCameraOppoTimelineAdapter.initWithAsyncTask();
        }
    }

    /**
     * Rebuilds the whole timeline from disk: the list is emptied and reloaded in the background.
     */
    public void onFileDelReflesh() {
        if (mCameraOppoTimelineAdapter == null) {
            mCameraOppoTimelineAdapter = new CameraOppoTimelineAdapter(Storage.getInternalSdDirectory(),
                    OppoTimelineAdapter.SHOW_SIZE, getPictureSize());
        }
        mCameraOppoTimelineAdapter.removeAll();
        mCameraOppoTimelineAdapter.initWithAsyncTask();
    }

    /**
     * A file moved out of the directory is removed from the timeline by its path.
     */
    public void onFileMoveFrom(ExtraInfo info) {
        mCameraOppoTimelineAdapter.remove(info.mPath, info.mIsRemovedFrom, getPictureSize(), getForeGroundSize());
    }

    /**
     * Path and moved-out flag carried by FILE_MOVE_FROM_MSG.
     */
    private class ExtraInfo {
        public boolean mIsRemovedFrom;
        public String mPath;

        ExtraInfo(String path, boolean isRemovedFrom) {
            mPath = path;
            mIsRemovedFrom = isRemovedFrom;
        }
    }

    /**
     * Delay after the first layout before the timeline adapter is created.
     */
    public static final int SET_TIMELINE_ADAPTER = 2;
    public static final int SET_TIMELINE_ADAPTER_DELAY = 650;
    public static final int STORE_SUS_MSG = 1;
    /**
     * Bound to the looper of the thread that constructs the view. The saver thread, the
     * FileObserver and the timeline loader post here, so all view and adapter changes happen on
     * that one thread.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case FILE_DEL_REFLESH_MSG:
                    onFileDelReflesh();
                    break;
                // A picture has been saved: its thumbnail is added to the timeline, then the full
                // picture flies into it.
                case STORE_SUS_MSG:
                    storeSuss((OppoTimelineInfo) msg.obj);
                    mAnimateUtil.startPictureAnimation();
                    break;
                case SET_TIMELINE_ADAPTER:
                    setTimeLineAdapter();
                    break;

                // One picture found by the background loader.
                case ADD_SYNC_MSG:
                    addSync((OppoTimelineInfo) msg.obj);
                    break;

                case FILE_ADD_MSG:
                    onFileAdd((String) msg.obj);
                    break;
                case FILE_DEL_MSG:
                    onFileDel((String) msg.obj);
                    break;

                case FILE_MOVE_FROM_MSG:
                    onFileMoveFrom((ExtraInfo) msg.obj);
                    break;
                // Ends the 1 s lock that capture started.
                case STORE_IMAGE_MSG:
                    mIsStoreImage = false;
                    break;

                // Re-enables switching 2 s after switchCamera and restores the normal button
                // image.
                case SWITCH_CAMERA_TIMER:
                    mIsCanSwitchCamera = true;
                    mSwithButton.setImageResource(R.drawable.switch_button);
                    mSwithButton.setVisibility(View.VISIBLE);
                    break;

                default:
                    break;
            }
        }

    };

    /**
     * Creates the adapter, which starts loading pictures at once, hands it to the timeline
     * container and starts watching the directory.
     */
    private void setTimeLineAdapter() {
        mCameraOppoTimelineAdapter = new CameraOppoTimelineAdapter(Storage.getInternalSdDirectory(),
                OppoTimelineAdapter.SHOW_SIZE, getPictureSize());
        mOppoTimelineContainer.setOppoTimelineAdapter(mCameraOppoTimelineAdapter);
        registerFileObserver();
    }

    /**
     * Adds a freshly saved picture; when the timeline was empty, the directory watch is restarted
     * first.
     */
    public void storeSuss(OppoTimelineInfo oInfo) {
        if (mCameraOppoTimelineAdapter.size() == 0) {
            unRegisterFileObserver();
            registerFileObserver();
        }
        mCameraOppoTimelineAdapter.add(oInfo);
    }

    private String toStringDebug(int flag) {
        String str = null;
        switch (flag) {

            case FileObserver.ACCESS:
                str = "FileObserver.ACCESS";
                break;
            case FileObserver.MODIFY:
                str = "FileObserver.MODIFY";
                break;
            case FileObserver.ATTRIB:
                str = "FileObserver.ATTRIB";
                break;
            case FileObserver.CLOSE_WRITE:
                str = "FileObserver.CLOSE_WRITE";
                break;
            case FileObserver.CLOSE_NOWRITE:
                str = "FileObserver.CLOSE_NOWRITE";
                break;
            case FileObserver.OPEN:
                str = "FileObserver.OPEN";
                break;
            case FileObserver.MOVED_FROM:
                str = "FileObserver.MOVED_FROM";
                break;
            case FileObserver.MOVED_TO:
                str = "FileObserver.MOVED_TO";
                break;
            case FileObserver.CREATE:
                str = "FileObserver.CREATE";
                break;
            case FileObserver.DELETE:
                str = "FileObserver.DELETE";
                break;
            case FileObserver.DELETE_SELF:
                str = "FileObserver.DELETE_SELF";
                break;
            case FileObserver.MOVE_SELF:
                str = "FileObserver.MOVE_SELF";
                break;
            default:
                break;
        }
        return str;
    }

    /**
     * Watches the internal picture directory. It is created once and afterwards only stopped and
     * restarted.
     */
    FileObserver mFileObserver = null;
    /**
     * Target path, without ".tmp", of the last temp file closed after writing; it lets the rename
     * that follows be recognised.
     */
    private String mLastCloseWritePath = null;

    /**
     * Starts watching the internal picture directory, creating the observer on the first call.
     * Events arrive on the observer's own thread and become mHandler messages. DELETE posts
     * FILE_DEL_MSG, and MOVED_FROM posts FILE_MOVE_FROM_MSG after 200 ms. A finished write of a
     * non-temp file posts FILE_ADD_MSG, while a finished write of a.jpg.tmp only stores
     * <dir>/a.jpg for the rename check.
     */
    public void registerFileObserver() {
        if (mFileObserver == null) {
            final String path = Storage.getInternalSdDirectory();
            mFileObserver = new FileObserver(path) {

                @Override
                public void onEvent(int event, String path) {
                    // The event path is relative to the watched directory, so it is joined to that
                    // directory.
                    final String tempPath = Storage.getInternalSdDirectory() + File.separator + path;

                    if (event == FileObserver.DELETE) {
                        sendMessage(FILE_DEL_MSG, tempPath);
                    } else if (event == FileObserver.MOVED_FROM) {
                        sendMessage(FILE_MOVE_FROM_MSG, new ExtraInfo(tempPath, true), 200);
                    } else if (event == FileObserver.MOVED_TO) {
                        // a file renamed from its ".tmp" copy may be the widget's own picture, which
                        // STORE_SUS_MSG puts on the timeline first: it is added a second later
                        if (!tempPath.equals(mLastCloseWritePath)) {
                            sendMessage(FILE_ADD_MSG, tempPath);
                        } else {
                            mLastCloseWritePath = null;
                            sendMessage(FILE_ADD_MSG, tempPath, 1000);
                        }
                    } else if (event == FileObserver.CLOSE_WRITE) {
                        if (tempPath.endsWith(".tmp")) {
                            mLastCloseWritePath = tempPath.substring(0, tempPath.lastIndexOf(".tmp"));
                        } else {
                            sendMessage(FILE_ADD_MSG, tempPath);
                        }
                    }
                }
            };
        }

        mFileObserver.startWatching();
    }

    /**
     * Posts a message with what = flag and obj to mHandler, at once or after delayTime ms.
     */
    public void sendMessage(int flag, Object obj) {
        sendMessage(flag, obj, 0);
    }

    public void sendMessage(int flag, Object obj, int delayTime) {
        Message msg = new Message();
        msg.what = flag;
        msg.obj = obj;
        mHandler.sendMessageDelayed(msg, delayTime);
    }

    /**
     * Stops the watch but keeps the observer, which registerFileObserver restarts.
     */
    public void unRegisterFileObserver() {
        if (mFileObserver != null) {
            mFileObserver.stopWatching();
        }
    }

    /**
     * True when the internal storage reports MEDIA_MOUNTED.
     */
    public boolean isRemount() {
        String sdStatus = OppoEnvironment.getInternalSdState(mContext);
        if (Environment.MEDIA_MOUNTED.equals(sdStatus)) {
            return true;
        }
        return false;
    }

    /**
     * On each mount, unmount or checking broadcast, the picture fly-in is reset. Only a real
     * change from the last snapshot acts further. Mounted reloads the timeline; unmounted closes
     * an open edit dialog at once and empties the timeline.
     */
    public void onMediaChange() {
        if (mAnimateUtil != null) {
            mAnimateUtil.clearPictureFrameParams();
            mAnimateUtil.clearPictureAnimation();
        }
        if (mIsRemount != isRemount()) {
            mIsRemount = isRemount();
            if (mIsRemount) {
                if (mCameraOppoTimelineAdapter != null) {
                    mCameraOppoTimelineAdapter.initWithAsyncTask();
                }
            } else if (mCameraOppoTimelineAdapter != null) {
                if (mEditPictureWindowFrame != null && mEditDialog != null && mEditDialog.isShowing()) {
                    hideEditPictureDialog(true);
                }
                mCameraOppoTimelineAdapter.removeAll();
            }
        }
    }

    /**
     * Timeline adapter that lists up to mNum pictures from mDir whose size equals mSize, the
     * widget's own picture size captured when the adapter was made.
     */
    private class CameraOppoTimelineAdapter extends OppoTimelineAdapter {

        private PrivatePicLoader mPrivatePicLoader;
        private String mDir;
        private int mNum;
        private int[] mSize;

        /**
         * Loads thumbnails in the background. Each file's bounds are read first, so only files of
         * exactly mSize are decoded in full. Each thumbnail is posted to mHandler on its own, so
         * the timeline fills as it goes. Loading stops after mNum matches, and files that fail to
         * decode are skipped.
         */
        class PrivatePicLoader extends AsyncTask<Void, Void, Void> {

            @Override
            protected Void doInBackground(Void... params) {
                if (isCancelled()) {
                    return null;
                }
                final ArrayList<OppoPicFile> list = FileUtils.getAllPicFiles(mDir);
                BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
                bmpFactoryOptions.inJustDecodeBounds = true;
                int size = 0;
                for (OppoPicFile f : list) {
                    BitmapFactory.decodeFile(f.getPath(), bmpFactoryOptions);
                    if (mSize.length == 2
                            && mSize[0] == bmpFactoryOptions.outWidth
                            && mSize[1] == bmpFactoryOptions.outHeight) {
                        Bitmap bitmap = BitmapFactory.decodeFile(f.getPath());
                        if (bitmap == null) {
                            continue;
                        }
                        Uri uri = FileUtils.getUriFromPath(CameraPreviewFrame.this.getContext(), f.getPath());
                        OppoTimelineInfo info = new OppoTimelineInfo(f.getCreateTime(),
                                CameraPreviewFrame.this.createResizeBitmap(bitmap), f.getPath(), uri);
                        sendAddSyncMessage(info);
                        size++;
                        if (size >= mNum) {
                            break;
                        }
                    }
                }
                return null;
            }

            @Override
            protected void onProgressUpdate(Void... values) {
                super.onProgressUpdate(values);

            }

            @Override
            protected void onPostExecute(Void value) {
                super.onPostExecute(value);
            }

            @Override
            protected void onCancelled(Void value) {
                super.onCancelled(value);

            }
        }

        /**
         * Starts a background load only when storage is mounted and no load is running; a request
         * made while one runs is dropped. The directory watch is restarted with each load.
         */
        public void initWithAsyncTask() {
            if (CameraPreviewFrame.this.isRemount()) {
                if (mPrivatePicLoader == null || AsyncTask.Status.RUNNING != mPrivatePicLoader.getStatus()) {
                    CameraPreviewFrame.this.unRegisterFileObserver();
                    CameraPreviewFrame.this.registerFileObserver();
                    mPrivatePicLoader = new PrivatePicLoader();
                    mPrivatePicLoader.execute();
                }

            }
        }

        /**
         * Posts one loaded entry to the frame's handler as ADD_SYNC_MSG.
         */
        public void sendAddSyncMessage(OppoTimelineInfo info) {
            Message msg = new Message();
            msg.what = ADD_SYNC_MSG;
            msg.obj = info;
            CameraPreviewFrame.this.mHandler.sendMessage(msg);
        }

        @Override
        public Bitmap getItem(int position) {
            return null;
        }

        /**
         * Construction starts the first load at once.
         */
        public CameraOppoTimelineAdapter(String dir, int num, int[] size) {
            mDir = dir;
            mNum = num;
            mSize = size;
            initWithAsyncTask();
        }

        /**
         * Also cancels a running load, with interruption.
         */
        @Override
        public void recycle() {
            super.recycle();
            if (mPrivatePicLoader != null && AsyncTask.Status.RUNNING == mPrivatePicLoader.getStatus()) {
                mPrivatePicLoader.cancel(true);
            }
        }
    }

    /**
     * Adds one loaded entry; it is ignored when no adapter exists.
     */
    public void addSync(OppoTimelineInfo info) {
        if (mCameraOppoTimelineAdapter != null) {
            mCameraOppoTimelineAdapter.addSync(info);
        }
    }

    /**
     * Timeline thumbnail; this form recycles pic.
     */
    public Bitmap createResizeBitmap(Bitmap pic) {
        return createResizeBitmap(pic, true);
    }

    /**
     * Crops pic to the foreground size and scales it by the thumbnail size over the foreground
     * size on each axis. Example: a foreground 360 wide and a thumbnail width of 90 give a scale
     * of 0.25. recycle decides whether pic is recycled; callers that still need pic pass false.
     */
    public Bitmap createResizeBitmap(Bitmap pic, boolean recycle) {
        float[] scale = {OppoTimelineContainer.IMAGEVIEW_WIDTH * 1.0F / mCameraPreviewFg.getWidth(),
                OppoTimelineContainer.IMAGEVIEW_HEIGHT * 1.0F / mCameraPreviewFg.getHeight()};
        int[] size = getForeGroundSize();
        return BitmapUtils.resizeBitmapWithScale(BitmapUtils.cropBitmap(pic, size, false), scale, recycle);
    }

    /**
     * Drops the edit picture from its view and recycles the full-size bitmap.
     */
    public void clearEditPicture() {
        if (mEditPicture != null) {
            mEditPicture.setImageBitmap(null);
        }
        if (mEditBitmap != null && !mEditBitmap.isRecycled()) {
            mEditBitmap.recycle();
            mEditBitmap = null;
        }
    }

    /**
     * Builds and runs the widget's animations: opening and closing the camera, the shutter flash,
     * the picture flying to the timeline, and the edit dialog's show and hide. Each is an
     * AnimatorSet of ValueAnimators whose listeners move the frame's views. The sets are kept in
     * fields so that other code can ask whether one is running or cancel it.
     */
    public class AnimateUtil {
        private static final String TAG = "AnimateUtil";
        private static final boolean DEBUG = false;
        private static final int OPEN_CAMERA_ROTATE_DURATION = 300;
        private static final int OPEN_CAMERA_SCALE_DURATION = 150;
        private static final int OPEN_CAMERA_TRANS_DURATION = 150;
        private static final int FOREGROUND_ALPHA_DURATION = 500;
        private static final int TAKEPICTURE_ALPHA_DURATION = 200;
        private static final int TAKEPICTURE_FADEIN_DURATION = 150;
        private static final int TAKEPICTURE_FADEOUT_DURATION = 150;
        private static final int CLOSE_BTN_TRANS_DURATION = 200;
        private static final int HIDE_PICTURE_DURATION = 200;
        private static final float HIDE_PICTURE_SCALE = 0.7F;
        private static final int PICTURE_ROTATE_DURATION = 500;
        public static final int PICTURE_SCALE_DURATION = 400;
        public static final int PICTURE_TRANS_DURATION = 500;
        private static final int EDIT_PICTURE_DURATION = 200;
        private static final int EDITBTN_TRANS_DURATION = 300;
        public static final int IMAGE_VIEW_SHOW_DURATION = 200;
        /**
         * Open or close camera set; its end listener clears it.
         */
        private AnimatorSet mAnimator;
        private AnimatorSet mPictureAnimator;
        private AnimatorSet mEditPictureShowAnimate;
        private AnimatorSet mEditPictureHideAnimate;
        private int mOpenCameraBtnTransOffsetX;
        private int mOpenCameraBtnTransOffsetY;
        private int mSwithButtonBtnTransOffsetX;
        private int mEditPictureTransX;
        private int mEditPictureTransY;
        private int mEditButtonFrameTransOffsetY;

        private float mEditPictureRotate;
        private float mEditPictureScaleX;
        private float mEditPictureScaleY;

        private DecelerateInterpolator mDecelerateInterpolator;
        private AnimatorListenerAdapter mOpenCameraAnimationListener;
        private AnimatorListenerAdapter mRotateAnimationListener;
        private CameraAnimatorUpdateListener mRotateAnimationUpdateListener;
        private AnimatorListenerAdapter mTransAnimationListener;
        private CameraAnimatorUpdateListener mTransAnimationUpdateListener;
        private AnimatorListenerAdapter mScaleAnimationListener;
        private CameraAnimatorUpdateListener mScaleAnimationUpdateListener;
        private AnimatorListenerAdapter mSwithButtonAnimationListener;
        private AnimatorListenerAdapter mFgAlphaAnimationListener;
        private CameraAnimatorUpdateListener mFgAlphaAnimationUpdateListener;
        private AnimatorListenerAdapter mTakePictureAlphaAnimationListener;
        private CameraAnimatorUpdateListener mTakePictureAlphaAnimationUpdateListener;
        private AnimatorListenerAdapter mCloseBtnAnimationListener;
        private CameraAnimatorUpdateListener mCloseBtnAnimationUpdateListener;
        private AnimatorListenerAdapter mEditBtnTransAnimationListener;
        private CameraAnimatorUpdateListener mEditBtnTransAnimationUpdateListener;
        private AnimatorListenerAdapter mShowEditPictureAnimationListener;
        private AnimatorListenerAdapter mShowEditPictureRotateAnimationListener;
        private CameraAnimatorUpdateListener mShowEditPictureRotateAnimationUpdateListener;
        private AnimatorListenerAdapter mShowEditPictureTransAnimationListener;
        private CameraAnimatorUpdateListener mShowEditPictureTransAnimationUpdateListener;
        private AnimatorListenerAdapter mShowEditPictureScaleAnimationListener;
        private CameraAnimatorUpdateListener mShowEditPictureScaleAnimationUpdateListener;
        private AnimatorListenerAdapter mHideEditPictureAnimationListener;
        private AnimatorListenerAdapter mHideEditPictureScaleAnimationListener;
        private CameraAnimatorUpdateListener mHideEditPictureScaleAnimationUpdateListener;
        private AnimatorListenerAdapter mHideEditPictureAphaAnimationListener;
        private CameraAnimatorUpdateListener mHideEditPictureAphaAnimationUpdateListener;
        private AnimatorListenerAdapter mHideEditPictureRotateAnimationListener;
        private CameraAnimatorUpdateListener mHideEditPictureRotateAnimationUpdateListener;
        private AnimatorListenerAdapter mHideEditPictureTransAnimationListener;
        private CameraAnimatorUpdateListener mHideEditPictureTransAnimationUpdateListener;
        private AnimatorListenerAdapter mPictureAnimationListener;
        private AnimatorListenerAdapter mPictureTransAnimationListener;
        private CameraAnimatorUpdateListener mPictureTransAnimationUpdateListener;
        private AnimatorListenerAdapter mPictureRotateAnimationListener;
        private CameraAnimatorUpdateListener mPictureRotateAnimationUpdateListener;
        private AnimatorListenerAdapter mPictureScaleAnimationListener;
        private CameraAnimatorUpdateListener mPictureScaleAnimationUpdateListener;
        private AnimatorListenerAdapter mTakePhoteFadeAnimationListener;
        private AnimatorSet mTakePhotoShineAnimator;
        private AnimatorListenerAdapter mTakePhotoAlphaFadeInAnimationListener = null;
        private CameraAnimatorUpdateListener mTakePhotoAlphaFadeInAnimationUpdateListener = null;
        private AnimatorListenerAdapter mTakePhotoAlphaFadeOutAnimationListener = null;
        private CameraAnimatorUpdateListener mTakePhotoAlphaFadeOutAnimationUpdateListener = null;

        final int PICAURE_ROTATE = 20;
        final int PICAURE_TRANS_X = 100;
        final int PICAURE_TRANS_Y = 100;
        final float PICAURE_SCALE_X = 0.3F;
        final float PICAURE_SCALE_Y = 0.3F;

        /**
         * Cancels the open or close animation, puts the open button back to its resting transform,
         * then stops the shutter flash.
         */
        public void cancelAnimate() {
            if (mAnimator != null) {
                mAnimator.cancel();
                clearOpenCameraBtnAnimateParams();
            }
            clearTakePhotoAnmation();
        }

        private void clearOpenCameraBtnAnimateParams() {
            mOpenCamera.setScaleX(1.0F);
            mOpenCamera.setScaleY(1.0F);
            mOpenCamera.setTranslationY(0.0F);
            mOpenCamera.setTranslationX(0.0F);
            mOpenCamera.setRotationY(0.0F);
        }

        /**
         * Listeners that need no per-run values are made once here.
         */
        public AnimateUtil() {
            initCameraAnimateListener();
            initTakePhoteAnimateListener();
            initPictureAnimateListener();
        }

        /**
         * When the open animation ends, the camera controls show with flash shown as off, the
         * foreground hides so the live preview shows, and shutter and switching reopen. When the
         * close animation ends or is cancelled, both paths call onCloseCameraAnimationEnd, so the
         * UI reaches the closed state either way. mAnimator is cleared first, so the cancelAnimate
         * call inside it finds nothing to cancel and cannot recurse.
         */
        private void initCameraAnimateListener() {
            mOpenCameraAnimationListener = new AnimatorListenerAdapter() {

                @Override
                public void onAnimationStart(Animator animation) {
                    mIsAnimating = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mAnimator = null;
                    mCloseCamera.setVisibility(View.VISIBLE);
                    mTakePicture.setVisibility(View.VISIBLE);
                    mSwithButton.setImageResource(R.drawable.switch_button);
                    mSwithButton.setVisibility(View.VISIBLE);
                    mLightButtonOn.setVisibility(View.INVISIBLE);
                    mLightButtonOff.setVisibility(View.VISIBLE);
                    clearOpenCameraBtnAnimateParams();
                    mCameraPreviewFg.setAlpha(OPAQUE);
                    mCameraPreviewFg.setVisibility(View.INVISIBLE);
                    mOpenCamera.setVisibility(View.INVISIBLE);
                    mIsAnimating = false;
                    IsCanTakePicture = true;
                    mIsCanSwitchCamera = true;
                }
            };
            mSwithButtonAnimationListener = new AnimatorListenerAdapter() {

                @Override
                public void onAnimationStart(Animator animation) {
                    mIsAnimating = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mAnimator = null;
                    clearOpenCameraBtnAnimateParams();
                    onCloseCameraAnimationEnd();

                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    mAnimator = null;
                    clearOpenCameraBtnAnimateParams();
                    onCloseCameraAnimationEnd();
                }

            };
        }

        /**
         * The scale, rotate and trans listeners are built on the first call only, so the scale or
         * rotate value captured then stays in use for later openings. The update scales the open
         * button by scale * reverse + value on both axes.
         */
        private void initScaleAnimateListener(final float scale) {
            if (mScaleAnimationListener == null) {
                mScaleAnimationListener = new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationEnd(Animator animation) {
                    }
                };
            }

            if (mScaleAnimationUpdateListener == null) {
                mScaleAnimationUpdateListener = new CameraAnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(float value, float reverse) {
                        mOpenCamera.setScaleX(scale * reverse + value);
                        mOpenCamera.setScaleY(scale * reverse + value);
                    }
                };
            }
        }

        /**
         * Turns the open button about its Y axis by rotate * reverse.
         */
        private void initRotateAnimateListener(final float rotate) {
            if (mRotateAnimationListener == null) {
                mRotateAnimationListener = new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationEnd(Animator animation) {
                    }
                };
            }

            if (mRotateAnimationUpdateListener == null) {
                mRotateAnimationUpdateListener = new CameraAnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(float value, float reverse) {
                        mOpenCamera.setRotationY(rotate * reverse);
                    }
                };
            }
        }

        /**
         * At start, places the open button so that its scaled top-left meets the shutter button's
         * top-left. X is applied at once and Y is animated. Example: a 120 px button at top 300,
         * scaled by 0.5, is 60 px tall with its top at 300 + 30 = 330, so a shutter top of 500
         * gives an offset of 170.
         */
        private void initTransAnimateListener(final float scale) {
            if (mTransAnimationListener == null) {
                mTransAnimationListener = new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                        int oHeight = mOpenCamera.getHeight();
                        int eHeight = (int) (oHeight * scale);
                        int oTop = mOpenCamera.getTop();
                        int eTop = oTop + (oHeight - eHeight) / 2;
                        int cTop = mTakePicture.getTop();
                        mOpenCameraBtnTransOffsetY = cTop - eTop;

                        int oWidth = mOpenCamera.getWidth();
                        int eWidth = (int) (oWidth * scale);
                        int oLeft = mOpenCamera.getLeft();
                        int eLeft = oLeft + (oWidth - eWidth) / 2;
                        int cLeft = mTakePicture.getLeft();
                        mOpenCameraBtnTransOffsetX = cLeft - eLeft;
                        mOpenCamera.setTranslationX(mOpenCameraBtnTransOffsetX);

                    }

                    // At the end, the open button hides and the camera controls show, with flash
                    // shown as off.
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mOpenCamera.setVisibility(View.INVISIBLE);
                        mTakePicture.setVisibility(View.VISIBLE);
                        mSwithButton.setVisibility(View.VISIBLE);
                        mCloseCamera.setVisibility(View.VISIBLE);
                        mLightButtonOn.setVisibility(View.INVISIBLE);
                        mLightButtonOff.setVisibility(View.VISIBLE);

                    }
                };
            }

            if (mTransAnimationUpdateListener == null) {
                mTransAnimationUpdateListener = new CameraAnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(float value, float reverse) {
                        mOpenCamera.setTranslationY(mOpenCameraBtnTransOffsetY * reverse);
                    }
                };
            }
        }

        /**
         * Rebuilt for every run because alpha differs between runs. An alpha of 0 fades the
         * foreground out while opening and hides it at the end. Above 0, the foreground and open
         * button are shown at start and fade in while closing. Both end back at opaque.
         */
        private void initFgAlphaAnimateListener(boolean isNew, final float alpha) {
            if (isNew) {
                mFgAlphaAnimationListener = null;
                mFgAlphaAnimationUpdateListener = null;
            }
            if (mFgAlphaAnimationListener == null) {
                mFgAlphaAnimationListener = new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                        if (0F < alpha) {
                            mCameraPreviewFg.setVisibility(View.VISIBLE);
                            mOpenCamera.setVisibility(View.VISIBLE);
                        }

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (0F == alpha) {
                            mCameraPreviewFg.setVisibility(View.INVISIBLE);
                        }
                        mCameraPreviewFg.setAlpha(OPAQUE);
                        mOpenCamera.setAlpha(OPAQUE);
                    }
                };
            }

            if (mFgAlphaAnimationUpdateListener == null) {
                mFgAlphaAnimationUpdateListener = new CameraAnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(float value, float reverse) {
                        if (0F == alpha) {
                            mCameraPreviewFg.setAlpha(value * OPAQUE);
                        } else {
                            mCameraPreviewFg.setAlpha(reverse * OPAQUE);
                            mOpenCamera.setAlpha(reverse * OPAQUE);
                        }

                    }
                };
            }
        }

        /**
         * Fades the shutter button with the animated value and hides it at the end, restoring its
         * alpha for the next opening.
         */
        private void initTakePictureAlphaAnimateListener(final float alpha) {
            if (mTakePictureAlphaAnimationListener == null) {
                mTakePictureAlphaAnimationListener = new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mTakePicture.setVisibility(View.INVISIBLE);
                        mTakePicture.setAlpha(OPAQUE);
                    }
                };
            }

            if (mTakePictureAlphaAnimationUpdateListener == null) {
                mTakePictureAlphaAnimationUpdateListener = new CameraAnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(float value, float reverse) {
                        mTakePicture.setAlpha(value * OPAQUE);
                    }
                };
            }
        }

        /**
         * Rebuilt for every run. At start the switch button is shown and the distance from its
         * right edge to the preview's right edge is measured. Each update slides and fades the
         * button by that distance, following value when opening and reverse when closing. At the
         * end it is hidden when closing, and its translation and alpha are reset.
         */
        private void initCloseBtnAnimateListener(boolean isNew, final boolean isOpening) {
            if (isNew) {
                mCloseBtnAnimationListener = null;
                mCloseBtnAnimationUpdateListener = null;
            }
            if (mCloseBtnAnimationListener == null) {
                mCloseBtnAnimationListener = new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                        mSwithButton.setVisibility(View.VISIBLE);
                        int cRight = mCameraPreview.getRight();
                        int sRight = mSwithButton.getRight();
                        mSwithButtonBtnTransOffsetX = cRight - sRight;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (!isOpening) {
                            mSwithButton.setVisibility(View.INVISIBLE);
                        }
                        mSwithButton.setTranslationX(0);
                        mSwithButton.setAlpha(OPAQUE);
                    }
                };
            }

            if (mCloseBtnAnimationUpdateListener == null) {
                mCloseBtnAnimationUpdateListener = new CameraAnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(float value, float reverse) {
                        float trans = mSwithButtonBtnTransOffsetX * (isOpening ? value : reverse);
                        mSwithButton.setTranslationX(trans);
                        mSwithButton.setAlpha(!isOpening ? value : reverse);
                    }
                };
            }
        }

        /**
         * Shrinks the open button to the shutter's width while it turns 180 degrees; a 60 px
         * shutter and a 120 px open button give a scale of 0.5.
         */
        public void startOpenCameraAnimate() {
            int width = mTakePicture.getWidth();
            int oWidth = mOpenCamera.getWidth();
            float scale = (float) width / (float) oWidth;
            final float rotate = 180F;
            startOpenCameraAnimate(scale, rotate);
        }

        /**
         * Plays with start delays: scale from 0 to 150 ms and rotation from 200 to 500 ms. From
         * 500 ms come the move into the shutter's place (150 ms), the switch button slide (200 ms)
         * and the foreground fade (500 ms), ending at about 1 s. mIsAnimating is true throughout.
         */
        public void startOpenCameraAnimate(final float scale, final float rotate) {

            if (mDecelerateInterpolator == null) {
                mDecelerateInterpolator = new DecelerateInterpolator(2);
            }
            mAnimator = new AnimatorSet();
            ValueAnimator scaleAnim = getOpenCameraBtnScaleAnimate(scale);
            ValueAnimator rotationAnim = getOpenCameraBtnRotateAnimate(rotate);
            ValueAnimator transAnim = getOpenCameraBtnTransAnimate(scale);
            ValueAnimator alphaAnim = getCameraPreviewForeGroundAnimate(0F);
            ValueAnimator closeBtnTransAnimator = getCloseBtnTransAnimate(true);
            rotationAnim.setStartDelay(200);
            transAnim.setStartDelay(500);
            alphaAnim.setStartDelay(500);
            closeBtnTransAnimator.setStartDelay(500);
            mAnimator.playTogether(scaleAnim, rotationAnim, transAnim, alphaAnim, closeBtnTransAnimator);
            mAnimator.setStartDelay(0);
            mAnimator.addListener(mOpenCameraAnimationListener);
            mAnimator.start();
        }

        /**
         * Close: the shutter fade and the switch button slide run at once for 200 ms, and the
         * foreground fades back in from 200 ms to 700 ms.
         */
        public void startCloseCameraAnimate() {
            if (mDecelerateInterpolator == null) {
                mDecelerateInterpolator = new DecelerateInterpolator(2);
            }
            mAnimator = new AnimatorSet();
            ValueAnimator fgAlphaAnim = getCameraPreviewForeGroundAnimate(OPAQUE);
            ValueAnimator takePictureAlphaAnim = getTakePictureAlphaAnimate(0F);
            ValueAnimator closeBtnTransAnimator = getCloseBtnTransAnimate(false);
            fgAlphaAnim.setStartDelay(200);
            mAnimator.playTogether(fgAlphaAnim, takePictureAlphaAnim, closeBtnTransAnimator);
            mAnimator.setStartDelay(0);
            mAnimator.addListener(mSwithButtonAnimationListener);
            mAnimator.start();
        }

        public void getTakePictureAnimate() {
        }

        public void getCloseButtonAnimate() {
        }

        /**
         * The six getters from here each return a new ValueAnimator from 0 to 1 with freshly
         * prepared listeners. They use mDecelerateInterpolator, which both start methods create
         * before calling them; a null interpolator would make ValueAnimator run linearly.
         */
        public ValueAnimator getTakePictureAlphaAnimate(float alpha) {
            ValueAnimator alphaAnim = ValueAnimator.ofFloat(0F, OPAQUE).setDuration(
                    TAKEPICTURE_ALPHA_DURATION);
            alphaAnim.setInterpolator(mDecelerateInterpolator);
            initTakePictureAlphaAnimateListener(alpha);
            alphaAnim.addListener(mTakePictureAlphaAnimationListener);
            alphaAnim.addUpdateListener(mTakePictureAlphaAnimationUpdateListener);
            return alphaAnim;
        }

        public ValueAnimator getCameraPreviewForeGroundAnimate(float alpha) {
            ValueAnimator alphaAnim = ValueAnimator.ofFloat(0F, OPAQUE)
                    .setDuration(FOREGROUND_ALPHA_DURATION);
            alphaAnim.setInterpolator(mDecelerateInterpolator);
            initFgAlphaAnimateListener(true, alpha);
            alphaAnim.addListener(mFgAlphaAnimationListener);
            alphaAnim.addUpdateListener(mFgAlphaAnimationUpdateListener);
            return alphaAnim;
        }

        public ValueAnimator getCloseBtnTransAnimate(boolean isOpening) {
            ValueAnimator transAnim = ValueAnimator.ofFloat(0F, OPAQUE).setDuration(
                    CLOSE_BTN_TRANS_DURATION);
            transAnim.setInterpolator(mDecelerateInterpolator);
            initCloseBtnAnimateListener(true, isOpening);
            transAnim.addListener(mCloseBtnAnimationListener);
            transAnim.addUpdateListener(mCloseBtnAnimationUpdateListener);
            return transAnim;
        }

        public ValueAnimator getOpenCameraBtnScaleAnimate(float scale) {
            ValueAnimator scaleAnim = ValueAnimator.ofFloat(0F, OPAQUE).setDuration(
                    OPEN_CAMERA_SCALE_DURATION);
            scaleAnim.setInterpolator(mDecelerateInterpolator);
            initScaleAnimateListener(scale);
            scaleAnim.addListener(mScaleAnimationListener);
            scaleAnim.addUpdateListener(mScaleAnimationUpdateListener);
            return scaleAnim;
        }

        public ValueAnimator getOpenCameraBtnRotateAnimate(float rotate) {
            ValueAnimator rotationAnim = ValueAnimator.ofFloat(0F, OPAQUE).setDuration(
                    OPEN_CAMERA_ROTATE_DURATION);
            rotationAnim.setInterpolator(mDecelerateInterpolator);
            initRotateAnimateListener(rotate);
            rotationAnim.addListener(mRotateAnimationListener);
            rotationAnim.addUpdateListener(mRotateAnimationUpdateListener);
            return rotationAnim;
        }

        public ValueAnimator getOpenCameraBtnTransAnimate(float scale) {
            ValueAnimator transAnim = ValueAnimator.ofFloat(0F, OPAQUE).setDuration(
                    OPEN_CAMERA_TRANS_DURATION);
            transAnim.setInterpolator(mDecelerateInterpolator);
            initTransAnimateListener(scale);
            transAnim.addListener(mTransAnimationListener);
            transAnim.addUpdateListener(mTransAnimationUpdateListener);
            return transAnim;
        }

        private void initTakePhotoFadeInAnimateListener(boolean update, final float alpha) {
            if (update) {
                mTakePhotoAlphaFadeInAnimationListener = null;
                mTakePhotoAlphaFadeInAnimationUpdateListener = null;
            }
            if (mTakePhotoAlphaFadeInAnimationListener == null) {
                mTakePhotoAlphaFadeInAnimationListener = new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mTakePhotoBackground.setAlpha(OPAQUE);
                    }
                };
            }

            if (mTakePhotoAlphaFadeInAnimationUpdateListener == null) {
                mTakePhotoAlphaFadeInAnimationUpdateListener = new CameraAnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(float value, float reverse) {
                        mTakePhotoBackground.setAlpha(reverse);
                    }
                };
            }
        }

        private void initTakePhotoFadeOutAnimateListener(boolean update, final float alpha) {
            if (update) {
                mTakePhotoAlphaFadeOutAnimationListener = null;
                mTakePhotoAlphaFadeOutAnimationUpdateListener = null;
            }
            if (mTakePhotoAlphaFadeOutAnimationListener == null) {
                mTakePhotoAlphaFadeOutAnimationListener = new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                        mTakePhotoBackground.setAlpha(OPAQUE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                    }
                };
            }

            if (mTakePhotoAlphaFadeOutAnimationUpdateListener == null) {
                mTakePhotoAlphaFadeOutAnimationUpdateListener = new CameraAnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(float value, float reverse) {
                        mTakePhotoBackground.setAlpha(reverse);
                    }
                };
            }
        }

        /**
         * Flash: the overlay's alpha rises from 0.2 to 1 in 150 ms, accelerating.
         */
        public ValueAnimator getTakePhoteFadeInAnimate(float apha) {
            ValueAnimator fadeinAnim = ValueAnimator.ofFloat(TAKE_PHOTE_START_APHA, OPAQUE)
                    .setDuration(TAKEPICTURE_FADEIN_DURATION);
            fadeinAnim.setInterpolator(new AccelerateInterpolator());
            initTakePhotoFadeInAnimateListener(true, apha);
            fadeinAnim.addListener(mTakePhotoAlphaFadeInAnimationListener);
            fadeinAnim.addUpdateListener(mTakePhotoAlphaFadeInAnimationUpdateListener);
            return fadeinAnim;
        }

        /**
         * The overlay then drops back to 0.2 in 150 ms. startTakePhoteAnimate delays this by the
         * fade-in time, so the flash lasts 300 ms.
         */
        public ValueAnimator getTakePhoteFadeOutAnimate(float apha) {
            ValueAnimator fadeoutAnim = ValueAnimator.ofFloat(OPAQUE, TAKE_PHOTE_START_APHA)
                    .setDuration(TAKEPICTURE_FADEOUT_DURATION);
            fadeoutAnim.setInterpolator(new AccelerateInterpolator());
            initTakePhotoFadeOutAnimateListener(true, apha);
            fadeoutAnim.addListener(mTakePhotoAlphaFadeOutAnimationListener);
            fadeoutAnim.addUpdateListener(mTakePhotoAlphaFadeOutAnimationUpdateListener);
            return fadeoutAnim;
        }

        public void startTakePhoteAnimate() {
            mTakePhotoShineAnimator = new AnimatorSet();
            ValueAnimator fadeInAnmi = getTakePhoteFadeInAnimate(OPAQUE);
            ValueAnimator fadeOutAnmi = getTakePhoteFadeOutAnimate(OPAQUE);
            fadeOutAnmi.setStartDelay(TAKEPICTURE_FADEIN_DURATION);
            mTakePhotoShineAnimator.playTogether(fadeInAnmi, fadeOutAnmi);
            mTakePhotoShineAnimator.setStartDelay(0);
            mTakePhotoShineAnimator.addListener(mTakePhoteFadeAnimationListener);
            mTakePhotoShineAnimator.start();
        }

        /**
         * The overlay is visible only while a flash runs, and is left at 0.2 alpha and hidden at
         * the end.
         */
        private void initTakePhoteAnimateListener() {
            mTakePhoteFadeAnimationListener = new AnimatorListenerAdapter() {

                @Override
                public void onAnimationStart(Animator animation) {

                    mTakePhotoBackground.setAlpha(TAKE_PHOTE_START_APHA);
                    mTakePhotoBackground.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mTakePhotoBackground.setAlpha(TAKE_PHOTE_START_APHA);
                    mTakePhotoBackground.setVisibility(View.INVISIBLE);
                    mTakePhotoShineAnimator = null;
                }
            };
        }

        /**
         * Stops a running flash and hides the overlay. Cancelling the set also runs its end
         * listener, which clears mTakePhotoShineAnimator.
         */
        public void clearTakePhotoAnmation() {
            if (mTakePhotoShineAnimator != null) {
                mTakePhotoShineAnimator.cancel();
            }
            if (mTakePhotoBackground != null) {
                mTakePhotoBackground.setAlpha(OPAQUE);
                mTakePhotoBackground.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * At start, places the edit picture's animated frame over the tapped thumbnail v. The x
         * offset is their position difference less half the thumbnail width plus the left padding;
         * the y offset is the difference less half the picture height. Scale is the thumbnail size
         * over the picture size, rotation is that of v, and alpha is 0. Before the edit picture is
         * laid out its size is 0, so getPicture_frame_width and getPicture_frame_height stand in
         * for it.
         */
        private void initShowEditPictureAnimateListener(boolean update, final View v) {
            if (update) {
                mShowEditPictureAnimationListener = null;
            }

            mShowEditPictureAnimationListener = new AnimatorListenerAdapter() {

                @Override
                public void onAnimationStart(Animator animation) {
                    mEditPictureWindowFrame.setBackgroundResource(R.drawable.transparent);

                    int[] pictureRect = new int[2];
                    v.getLocationInWindow(pictureRect);
                    int[] nowRect = new int[2];
                    mEditPicture.getLocationOnScreen(nowRect);
                    int baseWidth = mEditPicture.getWidth() == 0
                            ? getPicture_frame_width()
                            : mEditPicture.getWidth();
                    int baseHeigh = mEditPicture.getHeight() == 0
                            ? getPicture_frame_height()
                            : mEditPicture.getHeight();

                    mEditPictureTransX = (pictureRect[0] - nowRect[0])
                            - OppoTimelineContainer.IMAGEVIEW_WIDTH / 2
                            + (int) mEdit_frame_padding_left;
                    mEditPictureTransY = (pictureRect[1] - nowRect[1]) - baseHeigh / 2;
                    mEditPictureScaleX = OppoTimelineContainer.IMAGEVIEW_WIDTH * v.getScaleX()
                            / (float) baseWidth;
                    mEditPictureScaleY = OppoTimelineContainer.IMAGEVIEW_HEIGHT * v.getScaleY()
                            / (float) baseHeigh;
                    mEditPictureRotate = v.getRotation();
                    mEditAniFrame.setTranslationX(mEditPictureTransX);
                    mEditAniFrame.setTranslationY(mEditPictureTransY);
                    mEditAniFrame.setScaleX(mEditPictureScaleX);
                    mEditAniFrame.setScaleY(mEditPictureScaleY);
                    mEditAniFrame.setRotation(mEditPictureRotate);
                    mEditAniFrame.setAlpha(0F);

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                }
            };
        }

        /**
         * Resets the picture frame's tilt, lift and scale after the fly-in.
         */
        private void clearPictureFrameParams() {
            mPictureFrame.setRotationX(0);
            mPictureFrame.setTranslationY(0);
            mPictureFrame.setScaleX(1);
            mPictureFrame.setScaleY(1);
        }

        public boolean isShowEditWindowAnimation() {
            return (mEditPictureShowAnimate == null) ? false : mEditPictureShowAnimate.isRunning();
        }

        /**
         * Maximum tilt about the X axis during the fly-in, in degrees.
         */
        private float mPictureRotateX = 20F;

        /**
         * At the start of the fly-in, the timeline is redrawn and the frame and picture are shown
         * with cleared transforms; at the end, the frame is reset.
         */
        private void initPictureAnimateListener() {
            mPictureAnimationListener = new AnimatorListenerAdapter() {

                @Override
                public void onAnimationStart(Animator animation) {
                    if (mOppoTimelineContainer != null) {
                        mOppoTimelineContainer.invalidate();
                    }
                    mPictureFrame.setVisibility(View.VISIBLE);
                    mPictureAnimate.setVisibility(View.VISIBLE);
                    clearPictureParams();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    clearPictureFrameParams();
                }
            };
        }

        public boolean isPictureAnimationRunning() {
            return (mPictureAnimator == null) ? false : mPictureAnimator.isRunning();
        }

        public void clearPictureAnimation() {
            if (mPictureAnimator != null) {
                mPictureAnimator.cancel();
            }
        }

        public boolean isHideEditPictureAnimation() {
            return (mEditPictureHideAnimate == null) ? false : mEditPictureHideAnimate.isRunning();
        }

        /**
         * isStarted also covers the start delay, so the open animation counts as running from
         * start() on.
         */
        public boolean isOpenCameraAnimation() {
            return mAnimator != null && (mAnimator.isRunning() || mAnimator.isStarted());
        }

        private void clearPictureParams() {
            mPictureAnimate.setTranslationX(0);
            mPictureAnimate.setTranslationY(0);
            mPictureAnimate.setScaleX(OPAQUE);
            mPictureAnimate.setScaleY(OPAQUE);
            mPictureAnimate.setRotation(0);
        }

        /**
         * Fly-in: lift and tilt-shrink run together for 500 ms. Then, from 520 ms, the picture
         * moves, scales and rotates into its timeline slot for 400 ms, about 920 ms in all.
         * Touches are swallowed while it runs.
         */
        public void startPictureAnimation() {
            mPictureAnimator = new AnimatorSet();
            ValueAnimator transAnmi = getPictureTransAnimate();
            ValueAnimator rotateAnmi = getPictureRotateAnimate();
            ValueAnimator scaleAnmi = getPictureScaleAnimate();
            scaleAnmi.setStartDelay(PICTURE_TRANS_DURATION + 20);
            mPictureAnimator.playTogether(transAnmi, rotateAnmi, scaleAnmi);
            mPictureAnimator.setStartDelay(0);
            mPictureAnimator.addListener(mPictureAnimationListener);
            mPictureAnimator.start();
        }

        private int mPictureTransOffsetY;

        /**
         * At start the lift distance is the frame height less the resource adjust; it is read at
         * that point because the height is known only after layout.
         */
        private void initPictureTransAnimateListener(boolean update) {
            if (update) {
                mPictureTransAnimationListener = null;
                mPictureTransAnimationUpdateListener = null;
            }
            if (mPictureTransAnimationListener == null) {
                mPictureTransAnimationListener = new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                        mPictureTransOffsetY = mPictureFrame.getHeight()
                                - mPicture_frame_position_y_adjust;
                        mPictureFrame.setTranslationY(-mPictureTransOffsetY);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                    }
                };
            }

            if (mPictureTransAnimationUpdateListener == null) {
                mPictureTransAnimationUpdateListener = new CameraAnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(float value, float reverse) {
                        mPictureFrame.setTranslationY(-value * mPictureTransOffsetY);
                    }
                };
            }
        }

        /**
         * Tilts the frame by up to 20 degrees and shrinks it through getScale as value grows.
         */
        private void initPictureRotateAnimateListener(boolean update) {
            if (update) {
                mPictureRotateAnimationListener = null;
                mPictureRotateAnimationUpdateListener = null;
            }
            if (mPictureRotateAnimationListener == null) {
                mPictureRotateAnimationListener = new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mPictureFrame.setRotationX(0);
                    }
                };
            }

            if (mPictureRotateAnimationUpdateListener == null) {
                mPictureRotateAnimationUpdateListener = new CameraAnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(float value, float reverse) {
                        mPictureFrame.setRotationX(mPictureRotateX * value);
                        float finalScale = getScale(value);
                        mPictureFrame.setScaleX(finalScale);
                        mPictureFrame.setScaleY(finalScale);
                    }
                };
            }
        }

        /**
         * Linear shrink: a value of 0 gives 1, 0.5 gives 0.925, and 1 gives 0.85.
         */
        public float getScale(float value) {
            float finalScale = 1.0F - 0.15F * value;
            return finalScale;
        }

        public ValueAnimator getPictureTransAnimate() {
            ValueAnimator transAnim = ValueAnimator.ofFloat(0F, OPAQUE)
                    .setDuration(PICTURE_TRANS_DURATION);
            transAnim.setInterpolator(new DecelerateInterpolator());
            initPictureTransAnimateListener(true);
            transAnim.addListener(mPictureTransAnimationListener);
            transAnim.addUpdateListener(mPictureTransAnimationUpdateListener);
            return transAnim;
        }

        public ValueAnimator getPictureRotateAnimate() {
            ValueAnimator rotateAnim = ValueAnimator.ofFloat(0F, OPAQUE)
                    .setDuration(PICTURE_ROTATE_DURATION);
            rotateAnim.setInterpolator(new DecelerateInterpolator());
            initPictureRotateAnimateListener(true);
            rotateAnim.addListener(mPictureRotateAnimationListener);
            rotateAnim.addUpdateListener(mPictureRotateAnimationUpdateListener);
            return rotateAnim;
        }

        /**
         * At start the picture's window position is stored in mOldPos. The container's animatable
         * info turns it into the offset, scale and angle of the new timeline slot.
         */
        private void initPictureScaleAnimateListener(boolean update) {
            if (update) {
                mPictureScaleAnimationListener = null;
                mPictureScaleAnimationUpdateListener = null;
            }
            if (mPictureScaleAnimationListener == null) {
                mPictureScaleAnimationListener = new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                        mPictureAnimate.getLocationInWindow(mOldPos);
                    }

                    // End: the picture snaps to the slot, is hidden and has its bitmap recycled.
                    // The shutter reopens and the real timeline entry is shown. This is where a
                    // normal shot gives the shutter back.
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        OppoTimelineAnimatableInfo info = mOppoTimelineContainer
                                .getOppoTimelineAnimatableInfo();
                        mPictureAnimate.setTranslationX(info.getTranslation(mOldPos,
                                getPictureSize())[0]);
                        mPictureAnimate.setTranslationY(info.getTranslation(mOldPos,
                                getPictureSize())[1]);
                        mPictureAnimate.setScaleX(info.getScale(getPictureSize())[0]);
                        mPictureAnimate.setScaleY(info.getScale(getPictureSize())[1]);
                        mPictureAnimate.setRotation(info.getDegree());
                        mPictureAnimate.setVisibility(View.INVISIBLE);
                        recycleImageView(mPictureAnimate);
                        IsCanTakePicture = true;
                        mOppoTimelineContainer.showAddImageView();
                    }

                };
            }

            // Each update moves, scales and turns the picture by the target amounts times reverse,
            // querying the container on every frame.
            if (mPictureScaleAnimationUpdateListener == null) {
                mPictureScaleAnimationUpdateListener = new CameraAnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(float value, float reverse) {
                        OppoTimelineAnimatableInfo info = mOppoTimelineContainer
                                .getOppoTimelineAnimatableInfo();
                        mPictureAnimate.setTranslationX(info.getTranslation(mOldPos,
                                getPictureSize())[0]
                                * reverse);
                        mPictureAnimate.setTranslationY(info.getTranslation(mOldPos,
                                getPictureSize())[1]
                                * reverse);
                        mPictureAnimate.setScaleX(OPAQUE
                                - (OPAQUE - info.getScale(getPictureSize())[0]) * reverse);
                        mPictureAnimate.setScaleY(OPAQUE
                                - (OPAQUE - info.getScale(getPictureSize())[1]) * reverse);
                        mPictureAnimate.setRotation(info.getDegree() * reverse);
                    }
                };
            }
        }

        public int[] mOldPos = new int[2];

        public ValueAnimator getPictureScaleAnimate() {
            ValueAnimator scaleAnim = ValueAnimator.ofFloat(0F, OPAQUE).setDuration(
                    PICTURE_SCALE_DURATION);
            scaleAnim.setInterpolator(new DecelerateInterpolator());
            initPictureScaleAnimateListener(true);
            scaleAnim.addListener(mPictureScaleAnimationListener);
            scaleAnim.addUpdateListener(mPictureScaleAnimationUpdateListener);
            return scaleAnim;
        }

        public ValueAnimator getShowEditBtnTransAnimate() {
            ValueAnimator transAnim = ValueAnimator.ofFloat(0F, OPAQUE).setDuration(
                    EDITBTN_TRANS_DURATION);
            transAnim.setInterpolator(new LinearInterpolator());
            initEditBtnTransAnimateListener(true);
            transAnim.addListener(mEditBtnTransAnimationListener);
            transAnim.addUpdateListener(mEditBtnTransAnimationUpdateListener);
            return transAnim;
        }

        private void initEditBtnTransAnimateListener(boolean update) {
            if (update) {
                mEditBtnTransAnimationListener = null;
                mEditBtnTransAnimationUpdateListener = null;
            }
            if (mEditBtnTransAnimationListener == null) {
                mEditBtnTransAnimationListener = new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                        mPosButton.setVisibility(View.VISIBLE);
                        mNegButton.setVisibility(View.VISIBLE);
                        mEditButtonFrameTransOffsetY = -mEditButtonFrame.getHeight();
                        mEditButtonFrame.setTranslationY(mEditButtonFrameTransOffsetY);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mEditButtonFrame.setTranslationY(0);
                    }
                };
            }

            if (mEditBtnTransAnimationUpdateListener == null) {
                mEditBtnTransAnimationUpdateListener = new CameraAnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(float value, float reverse) {
                        mEditButtonFrame.setTranslationY(mEditButtonFrameTransOffsetY * value);
                    }
                };
            }
        }

        /**
         * Shows the edit picture: move, turn and scale run together, linearly, for 200 ms. The
         * set's listener, added before start, first puts the frame over the thumbnail.
         */
        public void startEditPictureFrameShowAnimate(View v) {
            mEditPictureShowAnimate = new AnimatorSet();
            ValueAnimator transAnmi = getShowEditPictureTransAnimate();
            ValueAnimator rotateAnmi = getShowEditPictureRotateAnimate(v);
            ValueAnimator scaleAnmi = getShowEditPictureScaleAnimate();
            mEditPictureShowAnimate.playTogether(transAnmi, rotateAnmi, scaleAnmi);
            mEditPictureShowAnimate.setStartDelay(0);
            initShowEditPictureAnimateListener(true, v);
            mEditPictureShowAnimate.addListener(mShowEditPictureAnimationListener);
            mEditPictureShowAnimate.start();
        }

        public ValueAnimator getShowEditPictureTransAnimate() {
            ValueAnimator transAnim = ValueAnimator.ofFloat(0F, 1F).setDuration(
                    IMAGE_VIEW_SHOW_DURATION);
            transAnim.setInterpolator(new LinearInterpolator());
            initEditPictureTransAnimateListener(true);
            transAnim.addListener(mShowEditPictureTransAnimationListener);
            transAnim.addUpdateListener(mShowEditPictureTransAnimationUpdateListener);
            return transAnim;
        }

        public ValueAnimator getShowEditPictureRotateAnimate(View v) {
            ValueAnimator rotateAnim = ValueAnimator.ofFloat(0F, 1F).setDuration(
                    IMAGE_VIEW_SHOW_DURATION);
            rotateAnim.setInterpolator(new LinearInterpolator());
            final float rotate = v.getRotation();
            initEditPictureRotateAnimateListener(true, rotate);
            rotateAnim.addListener(mShowEditPictureRotateAnimationListener);
            rotateAnim.addUpdateListener(mShowEditPictureRotateAnimationUpdateListener);
            return rotateAnim;
        }

        private void initEditPictureTransAnimateListener(boolean update) {
            if (update) {
                mShowEditPictureTransAnimationListener = null;
                mShowEditPictureTransAnimationUpdateListener = null;
            }
            if (mShowEditPictureTransAnimationListener == null) {
                mShowEditPictureTransAnimationListener = new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                    }
                };
            }

            if (mShowEditPictureTransAnimationUpdateListener == null) {
                mShowEditPictureTransAnimationUpdateListener = new CameraAnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(float value, float reverse) {
                        mEditAniFrame.setTranslationX(mEditPictureTransX * value);
                        mEditAniFrame.setTranslationY(mEditPictureTransY * value);
                        mEditAniFrame.setAlpha(1.0F - value);
                    }
                };
            }
        }

        private void initEditPictureRotateAnimateListener(boolean update, final float degree) {
            if (update) {
                mShowEditPictureRotateAnimationListener = null;
                mShowEditPictureRotateAnimationUpdateListener = null;
            }
            if (mShowEditPictureRotateAnimationListener == null) {
                mShowEditPictureRotateAnimationListener = new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                    }
                };
            }

            if (mShowEditPictureRotateAnimationUpdateListener == null) {
                mShowEditPictureRotateAnimationUpdateListener = new CameraAnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(float value, float reverse) {
                        mEditAniFrame.setRotation(degree * value);
                    }
                };
            }
        }

        private void initEditPictureScaleAnimateListener(boolean update) {
            if (update) {
                mShowEditPictureScaleAnimationListener = null;
                mShowEditPictureScaleAnimationUpdateListener = null;
            }
            if (mShowEditPictureScaleAnimationListener == null) {
                mShowEditPictureScaleAnimationListener = new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                    }
                };
            }

            if (mShowEditPictureScaleAnimationUpdateListener == null) {
                mShowEditPictureScaleAnimationUpdateListener = new CameraAnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(float value, float reverse) {
                        mEditAniFrame.setScaleX(mEditPictureScaleX * value + reverse);
                        mEditAniFrame.setScaleY(mEditPictureScaleY * value + reverse);
                    }
                };
            }
        }

        public ValueAnimator getShowEditPictureScaleAnimate() {
            ValueAnimator scaleAnim = ValueAnimator.ofFloat(0F, 1F).setDuration(
                    IMAGE_VIEW_SHOW_DURATION);
            scaleAnim.setInterpolator(new LinearInterpolator());
            initEditPictureScaleAnimateListener(true);
            scaleAnim.addListener(mShowEditPictureScaleAnimationListener);
            scaleAnim.addUpdateListener(mShowEditPictureScaleAnimationUpdateListener);
            return scaleAnim;
        }

        /**
         * Hide: scale and alpha run together. The set's end dismisses the dialog through
         * hideEditPictureDialog(true), which also recycles the edit bitmap.
         */
        public void startEditPictureHideAnimate() {
            mEditPictureHideAnimate = new AnimatorSet();
            ValueAnimator scaleAnmi = getHideEditPictureScaleAnimate();
            ValueAnimator aphaAnmi = getHideEditPictureAphaAnimate();
            mEditPictureHideAnimate.playTogether(scaleAnmi, aphaAnmi);
            mEditPictureHideAnimate.setStartDelay(0);
            initHideEditPictureAnimateListener(true, mEditView);
            mEditPictureHideAnimate.addListener(mHideEditPictureAnimationListener);
            mEditPictureHideAnimate.start();
        }

        private void initHideEditPictureRotateAnimateListener(boolean update, final float degree) {
            if (update) {
                mHideEditPictureRotateAnimationListener = null;
                mHideEditPictureRotateAnimationUpdateListener = null;
            }
            if (mHideEditPictureRotateAnimationListener == null) {
                mHideEditPictureRotateAnimationListener = new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                    }
                };
            }

            if (mHideEditPictureRotateAnimationUpdateListener == null) {
                mHideEditPictureRotateAnimationUpdateListener = new CameraAnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(float value, float reverse) {
                        mEditAniFrame.setRotation(degree - degree * value);
                    }
                };
            }
        }

        /**
         * Scale is 1 - value * 0.7, so a value of 1 gives 0.3 and a value of 0 gives full size;
         * the animator runs from 1 to 0.
         */
        private void initHideEditPictureScaleAnimateListener(boolean update) {
            if (update) {
                mHideEditPictureScaleAnimationListener = null;
                mHideEditPictureScaleAnimationUpdateListener = null;
            }
            if (mHideEditPictureScaleAnimationListener == null) {
                mHideEditPictureScaleAnimationListener = new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                    }
                };
            }

            if (mHideEditPictureScaleAnimationUpdateListener == null) {
                mHideEditPictureScaleAnimationUpdateListener = new CameraAnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(float value, float reverse) {
                        mEditAniFrame.setScaleX(1F - value * HIDE_PICTURE_SCALE);
                        mEditAniFrame.setScaleY(1F - value * HIDE_PICTURE_SCALE);
                    }
                };
            }
        }

        public ValueAnimator getHideEditPictureScaleAnimate() {
            ValueAnimator scaleAnim = ValueAnimator.ofFloat(1F, 0F).setDuration(
                    HIDE_PICTURE_DURATION);
            scaleAnim.setInterpolator(new LinearInterpolator());
            initHideEditPictureScaleAnimateListener(true);
            scaleAnim.addListener(mHideEditPictureScaleAnimationListener);
            scaleAnim.addUpdateListener(mHideEditPictureScaleAnimationUpdateListener);
            return scaleAnim;
        }

        private void initHideEditPictureAnimateListener(boolean update, final View v) {
            if (update) {
                mHideEditPictureAnimationListener = null;
            }

            mHideEditPictureAnimationListener = new AnimatorListenerAdapter() {

                @Override
                public void onAnimationStart(Animator animation) {
                    mEditPictureWindowFrame.setBackgroundDrawable(null);

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    hideEditPictureDialog(true);
                }
            };
        }

        /**
         * Fades out in 150 ms, 50 ms shorter than the scale.
         */
        public ValueAnimator getHideEditPictureAphaAnimate() {
            ValueAnimator aphaAnim = ValueAnimator.ofFloat(OPAQUE, 0F).setDuration(
                    IMAGE_VIEW_SHOW_DURATION - 50);
            aphaAnim.setInterpolator(new LinearInterpolator());
            initHideEditPictureAphaAnimateListener(true);
            aphaAnim.addListener(mHideEditPictureAphaAnimationListener);
            aphaAnim.addUpdateListener(mHideEditPictureAphaAnimationUpdateListener);
            return aphaAnim;
        }

        private void initHideEditPictureAphaAnimateListener(boolean update) {
            if (update) {
                mHideEditPictureAphaAnimationListener = null;
                mHideEditPictureAphaAnimationUpdateListener = null;
            }
            if (mHideEditPictureAphaAnimationListener == null) {
                mHideEditPictureAphaAnimationListener = new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                    }
                };
            }

            if (mHideEditPictureAphaAnimationUpdateListener == null) {
                mHideEditPictureAphaAnimationUpdateListener = new CameraAnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(float value, float reverse) {
                        mEditAniFrame.setAlpha(1 - value);
                    }
                };
            }
        }
    }

    /**
     * Width available to the edit picture: the display width minus the two margins, which are read
     * once and cached. For example, 720 - 40 - 40 = 640.
     */
    public int getPicture_frame_width() {

        if (mPicture_frame_padding_left == 0) {
            mPicture_frame_padding_left = (int) getContext().getResources().getDimension(
                    R.dimen.edit_picture_margin_left);
        }
        if (mPicture_frame_padding_right == 0) {
            mPicture_frame_padding_right = (int) getContext().getResources().getDimension(
                    R.dimen.edit_picture_margin_right);
        }

        WindowManager windowmanager = getWindowManager();

        Display display = windowmanager.getDefaultDisplay();
        return display.getWidth() - mPicture_frame_padding_left - mPicture_frame_padding_right;
    }

    /**
     * Edit picture height from resources, cached after the first read.
     */
    public int getPicture_frame_height() {
        if (mPicture_frame_height == 0) {
            mPicture_frame_height = (int) getContext().getResources().getDimension(
                    R.dimen.picture_frame_height);
        }
        return mPicture_frame_height;
    }

    /**
     * Saves framed pictures on its own thread, one at a time, in arrival order. The queue holds at
     * most three requests, and addImage blocks its caller while the queue is full. Every queue
     * access and the stop flag are guarded by this object's monitor. Each change is followed by
     * notifyAll, so both sides wake.
     */
    private class ImageSaver extends Thread {
        private static final int QUEUE_LIMIT = 3;

        private ArrayList<SaveRequest> mQueue;
        private Thumbnail mPendingThumbnail;
        private Object mUpdateThumbnailLock = new Object();

        private boolean mStop;

        public ImageSaver() {
            mQueue = new ArrayList<SaveRequest>();
            start();
        }

        /**
         * Queues one framed picture. The Location is copied, so later changes to the caller's
         * object do not reach the saved data. The call waits while three requests are queued, and
         * an interrupt only retries the wait.
         */
        public void addImage(final Bitmap data, Uri uri,
                String title, Location loc, int width, int height, int thumbnailWidth,
                int orientation) {
            SaveRequest r = new SaveRequest();
            r.data = data;
            r.uri = uri;
            r.title = title;
            r.loc = (loc == null) ? null : new Location(loc);
            r.width = width;
            r.height = height;
            r.thumbnailWidth = thumbnailWidth;
            r.orientation = orientation;
            synchronized (this) {
                while (mQueue.size() >= QUEUE_LIMIT) {
                    try {
                        wait();
                    } catch (InterruptedException ie) {
                    }
                }
                mQueue.add(r);
                notifyAll();
            }
        }

        /**
         * Takes the head of the queue but removes it only after storeImage returns, so an empty
         * queue means every picture has been written; waitDone relies on this. mStop is checked
         * only when the queue is empty, so queued pictures are still saved before the thread ends.
         */
        @Override
        public void run() {
            while (true) {
                SaveRequest r;
                synchronized (this) {
                    if (mQueue.isEmpty()) {
                        notifyAll();

                        if (mStop) {
                            Log.i(TAG, "ImageSaver: run mStop = " + mStop);
                            break;
                        }
                        try {
                            wait();
                        } catch (InterruptedException ie) {
                        }
                        continue;
                    }
                    r = mQueue.get(0);
                }
                storeImage(r.data, r.uri, r.title, r.loc, r.width, r.height, r.thumbnailWidth, r.orientation);
                synchronized (this) {
                    mQueue.remove(0);
                    notifyAll();
                }
            }
        }

        /**
         * Blocks until every queued picture has been written.
         */
        public void waitDone() {
            synchronized (this) {
                while (!mQueue.isEmpty()) {
                    try {
                        wait();
                    } catch (InterruptedException ex) {
                    }
                }
            }
        }

        /**
         * Waits for the queue to drain, sets mStop, wakes the thread and joins it, so its caller
         * is blocked until the thread has ended.
         */
        public void finish() {
            waitDone();
            synchronized (this) {
                mStop = true;
                notifyAll();
            }
            try {
                join();
            } catch (InterruptedException ex) {
            }
        }

        private void storeImage(final byte[] data, Uri uri,
                String title, Location loc, int width, int height, int thumbnailWidth, int orientation) {
            if (data == null) {
                Log.w(TAG, "storeImage, image data null");
            } else {
                String pictureFormat = PIXEL_FORMAT_JPEG;
                if (mCameraManager.cameraIsOpened()) {
                    Camera.Parameters parameters = mCameraManager.getParameters();
                    if (parameters != null) {
                        pictureFormat = parameters.get(KEY_PICTURE_FORMAT);
                    } else {
                        Log.w(TAG, "ImageSaver: parameters = null");
                    }
                } else {
                    Log.w(TAG, "ImageSaver: camera is closed");
                }

                boolean ok = Storage.updateImage(getContext().getContentResolver(), uri, title, loc, orientation, data,
                        width, height, pictureFormat);
                if (ok) {
                    Message msg = new Message();
                    msg.what = STORE_SUS_MSG;
                    msg.obj = createNewTimeLineInfo(getPath(title, pictureFormat),
                            BitmapFactory.decodeByteArray(data, 0, data.length), uri);
                    mHandler.sendMessage(msg);

                } else {
                    Log.e(TAG, "ImageSaver: deleteImage uri.getPath() = " + uri.getPath());
                    Storage.deleteImage(getContext().getContentResolver(), uri);
                    IsCanTakePicture = true;
                }

                if (ok) {
                    Util.broadcastNewPicture(getContext(), uri);
                }
            }
        }

        /**
         * Writes one framed bitmap into the media row prepared for it. The format comes from the
         * open camera's parameters, or is JPEG when no camera is open. On success, a timeline
         * entry is built here and sent as STORE_SUS_MSG, and the new picture is broadcast. On
         * failure, the bitmap is recycled, the shutter reopened, and the row and any file at the
         * expected path are deleted.
         */
        private void storeImage(Bitmap data, Uri uri,
                String title, Location loc, int width, int height, int thumbnailWidth, int orientation) {
            if (data == null) {
                Log.w(TAG, "storeImage, image data null");
            } else {
                String pictureFormat = PIXEL_FORMAT_JPEG;
                if (mCameraManager.cameraIsOpened()) {
                    Camera.Parameters parameters = mCameraManager.getParameters();
                    if (parameters != null) {
                        pictureFormat = parameters.get(KEY_PICTURE_FORMAT);
                    } else {
                        Log.w(TAG, "ImageSaver: parameters = null");
                    }
                } else {
                    Log.w(TAG, "ImageSaver: camera is closed");
                }

                boolean ok = Storage.updateImage(getContext().getContentResolver(), uri, title, loc, orientation, data,
                        width, height, pictureFormat);
                if (ok) {
                    Message msg = new Message();
                    msg.what = STORE_SUS_MSG;
                    msg.obj = createNewTimeLineInfo(getPath(title, pictureFormat), data, uri);
                    mHandler.sendMessage(msg);
                } else {
                    if (data != null) {
                        data.recycle();
                    }
                    IsCanTakePicture = true;
                    Log.e(TAG, "ImageSaver: deleteImage uri.getPath() = " + (uri == null ? null : uri.getPath()));
                    Storage.deleteImage(getContext().getContentResolver(), uri);
                    FileUtils.deleteFile(getPath(title, pictureFormat));
                }

                if (ok) {
                    Util.broadcastNewPicture(getContext(), uri);
                }
            }
        }
    }

    /**
     * One pending save, copied field by field from addImage's arguments.
     */
    private static class SaveRequest {
        Bitmap data;
        Uri uri;
        String title;
        Location loc;
        int width, height;
        int thumbnailWidth;
        int orientation;
    }

    /**
     * Path and Uri of the picture open in the edit dialog, stored as the edit frame's tag.
     */
    class Information {
        Uri mUri;
        String mPath;
    }

    /**
     * Creates the media row for the next picture on its own thread while the shot is taken,
     * holding one request at a time. prepareUri fills the request and wakes the thread, run makes
     * the row, and getUri waits for it and hands the Uri over. Its public methods and run are
     * synchronized on this object; wait releases the monitor so the others can enter.
     */
    private class ImageNamer extends Thread {
        private boolean mRequestPending;
        private long mDateTaken;
        private int mWidth, mHeight;
        private boolean mStop;
        private Uri mUri;
        private String mTitle;
        private ContentResolver mResolver;
        private Camera.Parameters mParams;
        private String mPictureFormat;

        public ImageNamer() {
            start();
        }

        /**
         * Records a request and wakes the thread, then returns at once; rotation is not stored.
         */
        public synchronized void prepareUri(ContentResolver resolver,
                long dateTaken, int width, int height, int rotation) {
            mRequestPending = true;
            mResolver = resolver;
            mDateTaken = dateTaken;
            mWidth = width;
            mHeight = height;
            notifyAll();
        }

        /**
         * Waits until a pending request is done, then hands its Uri over once. Later calls return
         * null until the next request, so cleanOldUri never deletes a row that has been claimed.
         */
        public synchronized Uri getUri() {
            while (mRequestPending) {
                try {
                    wait();
                } catch (InterruptedException ie) {
                }
            }
            Uri uri = mUri;
            mUri = null;
            return uri;
        }

        /**
         * Title of the last row made; getUri does not clear it.
         */
        public synchronized String getTitle() {
            return mTitle;
        }

        /**
         * Loops until finish. It waits for a request, deletes any previous Uri nobody claimed,
         * creates the new row and wakes the waiters. On stop, an unclaimed row is deleted too.
         */
        @Override
        public synchronized void run() {
            while (true) {
                if (mStop) {
                    break;
                }
                if (!mRequestPending) {
                    try {
                        wait();
                    } catch (InterruptedException ie) {
                    }
                    continue;
                }
                cleanOldUri();
                generateUri();
                mRequestPending = false;
                notifyAll();
            }
            Log.i(TAG, "ImageNamer run stop!");
            cleanOldUri();
        }

        /**
         * Asks the thread to stop at its next loop check; it does not wait for the thread.
         */
        public synchronized void finish() {
            mStop = true;
            notifyAll();
        }

        /**
         * Names the picture from its date taken and creates the media row in the open camera's
         * picture format, or JPEG when no camera is open.
         */
        private void generateUri() {
            mTitle = Util.createJpegName(mDateTaken);

            String pictureFormat = PIXEL_FORMAT_JPEG;
            if (mCameraManager.cameraIsOpened()) {
                mParams = mCameraManager.getParameters();
                if (mParams != null) {
                    pictureFormat = mParams.get(KEY_PICTURE_FORMAT);
                }
            }
            mUri = Storage.newImage(mResolver, mTitle, mDateTaken, mWidth, mHeight, pictureFormat);
        }

        private void cleanOldUri() {
            if (mUri == null) {
                return;
            }
            Storage.deleteImage(mResolver, mUri);
            mUri = null;
        }
    }

    /**
     * Forwards continuous-focus movement to the focus manager.
     */
    private final class AutoFocusMoveCallback implements Camera.AutoFocusMoveCallback {

        @Override
        public void onAutoFocusMoving(boolean start, Camera camera) {
            mFocusManager.onAutoFocusMoving(start, true);
            Camera.Parameters params = mCameraManager.getParameters();
            if (params != null) {
                params.setMeteringAreas(null);
            }

        }
    }

    /**
     * After a tap-to-focus run finishes, the camera returns to continuous-picture focus and its
     * state to idle, and the result goes to the focus manager.
     */
    private final class AutoFocusCallback implements Camera.AutoFocusCallback {
        @Override
        public void onAutoFocus(boolean focused, Camera camera) {
            Camera.Parameters params = null;
            if (mCameraManager != null) {
                params = mCameraManager.getParameters();
            }
            if (params != null) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                mCameraManager.setParameters(params);
            }
            mCameraManager.setCameraState(CameraManager.STATE_IDLE);
            mFocusManager.onAutoFocus(focused);
        }
    }

    /**
     * Called by the focus manager to start a focus run with the shared callback.
     */
    @Override
    public void autoFocus() {
        if (mCameraManager != null) {
            mCameraManager.autoFocus(mAutoFocusCallback);
        }
    }

    /**
     * Called by the focus manager; here only the camera state is set back to idle.
     */
    @Override
    public void cancelAutoFocus() {
        if (mCameraManager != null) {
            mCameraManager.setCameraState(CameraManager.STATE_IDLE);
        }
    }

    /**
     * Registers the callback that reports continuous-focus movement.
     */
    @Override
    public void antoFocusMove() {
        if (mCameraManager != null) {
            mCameraManager.setAutoFocusMoveCallback(mAutoFocusMoveCallback);
        }
    }

    @Override
    public void setFocusParameters() {
        setCameraParameters();
    }

    /**
     * Applies the focus manager's focus and metering areas with single auto focus for a tap;
     * AutoFocusCallback restores continuous focus afterwards.
     */
    private void setCameraParameters() {
        Camera.Parameters parameters = null;
        if (mCameraManager != null) {
            parameters = mCameraManager.getParameters();
        }

        if (parameters != null) {

            parameters.setFocusAreas(mFocusManager.getFocusAreas());
            parameters.setMeteringAreas(mFocusManager.getMeteringAreas());
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            mCameraManager.setParameters(parameters);
        }
    }

    public void showToast(int stringId) {
        Toast.makeText(getContext(), stringId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Recycles the bitmap inside an ImageView's drawable but leaves the drawable set, so the view
     * must not be drawn with it again. The drawable is cast to BitmapDrawable.
     */
    private void recycleImageView(ImageView imageView) {
        if (imageView != null) {
            BitmapDrawable drawable = (BitmapDrawable) imageView.getDrawable();
            if (drawable != null) {
                Bitmap bmp = drawable.getBitmap();
                if ((bmp != null) && !bmp.isRecycled()) {
                    bmp.recycle();
                    bmp = null;
                }
            }
        }
    }

    /**
     * Recycles the bitmap of a BitmapDrawable; other drawables are left alone.
     */
    private void recycleDrawable(Drawable drawable) {
        if (drawable != null) {
            if (drawable instanceof BitmapDrawable) {
                BitmapDrawable bmDrawable = (BitmapDrawable) drawable;
                if (bmDrawable != null) {
                    Bitmap bmp = bmDrawable.getBitmap();
                    if (bmp != null && !bmp.isRecycled()) {
                        bmp.recycle();
                        bmp = null;
                    }
                }
            }
        }
    }

    @Override
    public void onDialogWindowFocusChanged(boolean hasFocus) {
    }

    /**
     * Cancelling the dialog saves a typed caption the way a tap outside does, then starts the hide
     * animation.
     */
    @Override
    public void onDialogCancel() {
        if (mEditText != null && mEditText.length() != 0) {
            Bitmap bitmap = saveEditPicture();
            Bitmap bitmap2 = createResizeBitmap(bitmap, false);
            mEditView.setImageBitmap(bitmap2);
            OppoTimelineComposition composition = (OppoTimelineComposition) mEditView.getTag();
            String path = composition.getPath();
            Storage.updatePictureFile(getContext().getContentResolver(), getUriFromTag(), path, bitmap, false);
            composition.updateBitmap(bitmap2);
            hideSoftKeyboard(mEditText);
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }
            mEditView = null;
        }
        hideEditPictureDialog();

    }

    /**
     * Timeline tap, ignored during the open animation. The tapped view is kept as mEditView so
     * that a saved caption can update its thumbnail. The full file is decoded into mEditBitmap; if
     * that fails, a toast says the picture no longer exists.
     */
    OnClickListener mTimeLineClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {

            if (mAnimateUtil.isOpenCameraAnimation()) {
                return;
            }
            mEditView = (ImageView) v;
            OppoTimelineComposition composition = (OppoTimelineComposition) v.getTag();
            mEditBitmap = BitmapFactory.decodeFile(composition.getOppoTimelineInfo().getPath());
            if (mEditBitmap == null) {
                showToast(R.string.picture_not_exist);
            } else {
                showEditPictureDialogInner(composition.getOppoTimelineInfo().getPath(), composition.getOppoTimelineInfo()
                        .getUri(), v);
            }

        }
    };

    /**
     * Shared by the storage, date and camera rotate filters. Mount changes refresh the timeline
     * and the hint, and a finished scan refreshes the hint. Date and time changes reformat the
     * timeline dates and set the next day-change alarm. If the front rotate action arrives while
     * this widget is on screen with a flash button shown, flash is turned off and shown as off.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_MEDIA_MOUNTED) || action.equals(Intent.ACTION_MEDIA_UNMOUNTED)
                    || action.equals(Intent.ACTION_MEDIA_CHECKING)) {
                onMediaChange();
                checkStorage();
            } else if (action.equals(Intent.ACTION_MEDIA_SCANNER_FINISHED)) {
                checkStorage();
            } else if (action.equals(Intent.ACTION_DATE_CHANGED) || action.equals(Intent.ACTION_TIME_CHANGED)
                    || action.equals(ChangeDate.OPPO_CALENDAR_DATE_CHANGED_ACTION)
                    || action.equals(ChangeDate.ACTION_DAY_CHANGED)) {
                mOppoTimelineContainer.updateDateFormat();
                ChangeDate.getInstance().setDayChangeAlarm(getContext());
            } else if (action.equals(CAMERA_ROTATE_FRONT)) {
                if (mLightButtonOn != null && mLightButtonOff != null && isInCurrentScreen()
                        && (mLightButtonOn.getVisibility() == View.VISIBLE
                                || mLightButtonOff.getVisibility() == View.VISIBLE)) {
                    setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    mLightButtonOn.setVisibility(View.INVISIBLE);
                    mLightButtonOff.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    /**
     * Edge fading is on only while scrolling is idle.
     */
    @Override
    public void onScrollChange(boolean isScrollIdle) {
        setFadingEnabled(isScrollIdle);

    }

    public void setFadingEnabled(boolean fadingEnabled) {
        if (mOppoTimelineContainer == null) {
            return;
        }
        mOppoTimelineContainer.setFadingEdgeEnabled(fadingEnabled);
    }

    @Override
    public void onDoubleTapUp() {
    }

    /**
     * Tap-to-focus works only with the back camera open.
     */
    @Override
    public void onSingleTapUp(int x, int y) {
        if (mCanTouch && !mIsFront && mFocusManager != null) {
            mFocusManager.onSingleTapUp(x, y);
        }
    }

    /**
     * mMoved is set at a screen-change begin and makes the following end call onShow(false).
     * mStart is set by command 100 and makes the next resume call onShow(true) once.
     */
    private boolean mMoved;
    private boolean mStart;
    /**
     * Touch slop read once, on the first isInCurrentScreen call; -1 means it has not been read
     * yet.
     */
    private int mTouchSlop = -1;

    /**
     * Keeps mOrientation updated with Util.roundOrientation from the new reading and the previous
     * value; unknown readings are ignored.
     */
    private class MyOrientationEventListener extends OrientationEventListener {
        public MyOrientationEventListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            if (orientation == ORIENTATION_UNKNOWN) {
                return;
            }
            mOrientation = Util.roundOrientation(orientation, mOrientation);
        }
    }

    /**
     * Uptime of the last down event of key 506, or -1 when none is pending.
     */
    private long mBackDownTime = -1;

    /**
     * Handles launcher commands; printCommandAction gives the names used in logs. Commands that
     * take the widget off screen close the camera without animation. Commands 4 and 14 fall
     * through: 4 also runs onWidgetAdded, then both close the camera and run the show check of 7,
     * 16 and 18. Always returns null.
     */
    public Object onCommand(int command, int[] data, Object result) {
        switch (command) {
            case 2:
            case 10:
                onCloseCamera();
                break;
            case 4:
                onWidgetAdded();
                // falls through
            case 14:
                onCloseCamera();
                // falls through
            case 7:
            case 16:
            case 18:
                if (isInCurrentScreen()) {
                    onShow(true);
                }
                break;
            case 6:
            case 11:
            case 13:
            case 15:
            case 17:
                mMoved = false;
                onHide();
                if (isInCurrentScreen()) {
                    onCloseCamera();
                }
                break;
            case 8:
                mMoved = true;
                onHide();
                onScrollBegin();
                onScrollChange(false);
                break;
            // Screen-change end: a camera left open on a screen that is no longer current is
            // closed. Edge fading follows whether this screen is current, and onShow gets fresh
            // only when no screen-change begin was seen.
            case 9:
                if (mCameraManager == null) {
                    mCameraManager = CameraManager.instance();
                }
                if (!isInCurrentScreen() && mCameraManager.cameraIsOpened()) {
                    onCloseCamera();
                }
                if (!isInCurrentScreen()) {
                    onScrollChange(false);
                } else {
                    onScrollChange(true);
                }
                if (isInCurrentScreen()) {
                    onShow(mMoved ? false : true);
                }
                mMoved = false;
                break;
            // Resume with data[0] == 1: only a visible, unlocked widget gets onShow, with fresh
            // set once after command 100.
            case 12:
                if (data[0] == 1) {
                    if (isInCurrentScreen() && !isScreenLocked()) {
                        if (mStart) {
                            mStart = false;
                            onShow(true);
                        } else {
                            onShow(false);
                        }

                    }
                }
                break;
            case 100:
                mStart = true;
                break;
            case 102:
                // key event dispatched by the launcher: data[0] is the key code, data[1] the key state
                if (isInCurrentScreen()) {
                    KeyEvent keyEvent = (KeyEvent) result;
                    int keyCode = data[0];
                    int type = data[1];
                    // Key 504 gives haptic feedback and opens the camera.
                    if (keyCode == 504) {
                        performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP,
                                HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING);
                        startCamera();
                    } else if (keyCode == 506) {
                        if (!mIsAnimating && !mIsStoreImage && !mAnimateUtil.isPictureAnimationRunning()
                                && !cameraIsUnavailable()) {
                            if (1 == type) {
                                mBackDownTime = SystemClock.uptimeMillis();
                                Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
                                vibrator.vibrate(50);
                            } else if (-1 == type) {
                                if (SystemClock.uptimeMillis() - mBackDownTime <= 2000) {
                                    capture();
                                }
                                mBackDownTime = -1;
                            }
                        }
                    }
                }
                break;
            case 103:
                if (isInCurrentScreen()) {
                    onCloseCamera();
                }
                break;
            default:
                break;
        }
        return null;
    }

    /**
     * Sets a Boolean tag on the view two levels above the host view; nothing happens when the host
     * or either parent is missing.
     */
    public void setWidgetIntercept(boolean enable) {
        ViewGroup v = null;
        ViewGroup view = null;
        AppWidgetHostView mHostView = findHostView(this);
        if (mHostView != null) {
            try {
                v = (ViewGroup) mHostView.getParent();
            } catch (Exception e) {
            }
            if (v != null) {
                view = (ViewGroup) v.getParent();
            }
        }

        if ((v != null) && (view != null)) {
            view.setTag(enable);
        }
    }

    /**
     * Walks up the parents to the nearest AppWidgetHostView, returning null when there is none.
     */
    private AppWidgetHostView findHostView(View child) {
        AppWidgetHostView view = null;
        if (child != null) {
            ViewParent parent = child.getParent();
            while (parent != null) {
                if (parent instanceof AppWidgetHostView) {
                    view = (AppWidgetHostView) parent;
                    break;
                }
                parent = parent.getParent();
            }
        }
        return view;
    }

    /**
     * True when the host's parent starts within the touch slop of the grandparent's horizontal
     * scroll, so its page is the one scrolled into view. Example: with slop 16, left 1440 and
     * scrollX 1432, |8| <= 16, so the result is true. False when the host or a parent is missing.
     */
    public boolean isInCurrentScreen() {
        if (-1 == mTouchSlop) {
            ViewConfiguration configuration = ViewConfiguration.get(mContext);
            mTouchSlop = configuration.getScaledTouchSlop();
        }
        ViewGroup v = null;
        ViewGroup workSpace = null;
        AppWidgetHostView mHostView = findHostView(this);
        if (mHostView != null) {
            try {
                v = (ViewGroup) mHostView.getParent();
            } catch (Exception e) {
            }
            if (v != null) {
                workSpace = (ViewGroup) v.getParent();
            }
        }
        if ((v != null) && (workSpace != null)) {
            int cellLayoutLeft = v.getLeft();
            int workSpaceScrollX = workSpace.getScrollX();
            if (Math.abs(cellLayoutLeft - workSpaceScrollX) <= mTouchSlop) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether the host view is shown; true when there is no host.
     */
    public boolean isHostViewShowing() {
        AppWidgetHostView mHostView = findHostView(this);
        if (mHostView != null) {
            return mHostView.isShown();
        }
        return true;
    }

    /**
     * True while the keyguard restricts input; false when the service is missing.
     */
    public boolean isScreenLocked() {
        KeyguardManager mKeyguardManager = (KeyguardManager) getContext().getSystemService(Context.KEYGUARD_SERVICE);
        return mKeyguardManager == null ? false : mKeyguardManager.inKeyguardRestrictedInputMode();
    }

    /**
     * Builds a log label for a launcher command and logs it when debug is set.
     */
    private String printCommandAction(boolean debug, int action) {
        String s = "command , action = ";
        switch (action) {
            case 2:
                s += "AppWidgetHostViewUtil.COMMAND_LAUNCHER_RECYCLEWIDGET_BITMAP";
                break;
            case 4:
                s += "AppWidgetHostViewUtil.COMMAND_LAUNCHER_ADDWIDGET";
                break;
            case 5:
                s += "AppWidgetHostViewUtil.COMMAND_LAUNCHER_UPDATEWIDGET_POS";
                break;
            case 6:
                s += "AppWidgetHostViewUtil.COMMAND_LAUNCHER_ENTER_MINI_STATE";
                break;
            case 7:
                s += "AppWidgetHostViewUtil.COMMAND_LAUNCHER_EXIT_MINI_STATE";
                break;
            case 8:
                s += "AppWidgetHostViewUtil.COMMAND_LAUNCHER_SCREENCHANGE_BEGIN";
                break;
            case 9:
                s += "AppWidgetHostViewUtil.COMMAND_LAUNCHER_SCREENCHANGE_END";
                break;
            case 10:
                s += "AppWidgetHostViewUtil.COMMAND_LAUNCHER_LONGCLICK_WIDGET";
                break;
            case 11:
                s += "AppWidgetHostViewUtil.COMMAND_LAUNCHER_PAUSE";
                break;
            case 12:
                s += "AppWidgetHostViewUtil.COMMAND_LAUNCHER_RESUME";
                break;
            case 13:
                s += "AppWidgetHostViewUtil.COMMAND_LAUNCHER_SHOW_ALLAPPS";
                break;
            case 14:
                s += "AppWidgetHostViewUtil.COMMAND_LAUNCHER_HIDE_ALLAPPS";
                break;
            case 15:
                s += "AppWidgetHostViewUtil.COMMAND_LAUNCHER_SHOW_3D_PREVIEW";
                break;
            case 16:
                s += "AppWidgetHostViewUtil.COMMAND_LAUNCHER_HIDE_3D_PREVIEW";
                break;
            case 17:
                s += "AppWidgetHostViewUtil.COMMAND_LAUNCHER_OPEN_FOLDER";
                break;
            case 18:
                s += "AppWidgetHostViewUtil.COMMAND_LAUNCHER_CLOSE_FOLDER";
                break;
            case 100:
                s += "AppWidgetHostViewUtil.COMMAND_LAUNCHER_START";
                break;
            default:
                s += "NOTHING !!!!";
        }
        if (debug) {
            Log.d(TAG, s);
        }
        return s;
    }

    /**
     * True when the package manager reports the feature named in mFrontCameraFeature.
     */
    private boolean getHasNoFrontCamera() {
        return mContext.getPackageManager().hasSystemFeature(mFrontCameraFeature);
    }

    /**
     * Calls a method addUserAction(int) declared on the workspace view two levels above the host,
     * by reflection. getDeclaredMethod finds only methods declared on that exact class. Any
     * failure is printed and ignored.
     */
    public void addUserAction(int actionId) {
        ViewGroup v = null;
        ViewGroup workSpace = null;
        AppWidgetHostView mHostView = findHostView(this);
        if (mHostView != null) {
            try {
                v = (ViewGroup) mHostView.getParent();
            } catch (Exception e) {
            }
            if (v != null) {
                workSpace = (ViewGroup) v.getParent();
            }
        }
        if ((v != null) && (workSpace != null)) {
            Class<?> workSpaceClass = workSpace.getClass();
            try {
                @SuppressWarnings("rawtypes")
                Class[] args = new Class[1];
                args[0] = int.class;
                Method addUserActionMethod = workSpaceClass.getDeclaredMethod("addUserAction",
                        args);
                addUserActionMethod.setAccessible(true);
                addUserActionMethod.invoke(workSpace, actionId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Records that the album was opened from the widget.
     */
    @Override
    public void enterAlbum() {
        addUserAction(USER_ACTION_ENTER_APP_FROM_MOODALBUM);
    }

}
