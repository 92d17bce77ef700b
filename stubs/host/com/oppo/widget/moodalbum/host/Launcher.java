/*
 * Launcher stand-in, written for this project: the phone's home screen hosting the widget under
 * Robolectric. Its workspace holds a cell layout holding an AppWidgetHostView made with this
 * Activity's context; the widget's layout is found as a launcher finds it, from the provider's
 * android.appwidget.provider meta-data (xml/widget_info: initialLayout, minWidth, minHeight), and
 * inflated into the host view. Launcher events reach the widget's root through its
 * onCommand(int, int[], Object). setUpDevice gives the device what a phone has.
 */
package com.oppo.widget.moodalbum.host;

import android.app.Activity;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Xml;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

public class Launcher extends Activity {
    private static final String TAG = "Launcher";
    public static final String STORAGE_PROPERTY = "storage.dir";
    public static final String DEFAULT_STORAGE_DIR = "target/storage";
    private static final String WIDGET_PROVIDER = "com.oppo.widget.moodalbum.MoodalbumWidgetProvider";
    public static final int COMMAND_ADD_WIDGET = 4;
    public static final int COMMAND_RESUME = 12;
    public static final int COMMAND_START = 100;

    private Workspace mWorkspace;
    private FrameLayout mCellLayout;
    private AppWidgetHostView mHostView;

    // Shared storage mounted at -Dstorage.dir (default target/storage) with the free space of
    // that directory, a back camera 0 and a front camera 1, and the media provider.
    public static void setUpDevice() {
        File storage = new File(System.getProperty(STORAGE_PROPERTY, DEFAULT_STORAGE_DIR)).getAbsoluteFile();
        storage.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        ShadowEnvironment.setExternalStoragePublicDirectory(storage.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(storage, blocks(storage.getTotalSpace()),
                blocks(storage.getFreeSpace()), blocks(storage.getUsableSpace()));
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        // in place of Robolectric's own media provider, which refuses _data as Android 10 does
        if (!(ShadowContentResolver.getProvider(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                instanceof MediaProvider)) {
            Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        }
    }

    private static int blocks(long bytes) {
        return (int) Math.min(bytes / ShadowStatFs.BLOCK_SIZE, Integer.MAX_VALUE);
    }

    private static void addCamera(int cameraId, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(cameraId, info);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(android.R.style.Theme_Material_NoActionBar);
        super.onCreate(savedInstanceState);
        setUpDevice();
        mWorkspace = new Workspace(this);
        mCellLayout = new FrameLayout(this);
        mWorkspace.addView(mCellLayout, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mHostView = new AppWidgetHostView(this);
        addWidget();
        setContentView(mWorkspace);
        sendCommand(COMMAND_START, null, null);
        sendCommand(COMMAND_ADD_WIDGET, null, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        sendCommand(COMMAND_RESUME, new int[] {1}, null);
    }

    // Reads the provider's xml/widget_info, inflates its initial layout into the host view and
    // puts the host view, at the minimum size, on the cell layout.
    private void addWidget() {
        int[] attrs = {android.R.attr.minWidth, android.R.attr.minHeight, android.R.attr.initialLayout};
        int minWidth;
        int minHeight;
        int initialLayout;
        try {
            PackageManager pm = getPackageManager();
            ActivityInfo receiver = pm.getReceiverInfo(new ComponentName(getPackageName(), WIDGET_PROVIDER),
                    PackageManager.GET_META_DATA);
            XmlResourceParser parser = receiver.loadXmlMetaData(pm, AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
            int type;
            while ((type = parser.next()) != XmlPullParser.START_TAG
                    && type != XmlPullParser.END_DOCUMENT) {
            }
            TypedArray a = getResources().obtainAttributes(Xml.asAttributeSet(parser), attrs);
            minWidth = a.getDimensionPixelSize(0, 0);
            minHeight = a.getDimensionPixelSize(1, 0);
            initialLayout = a.getResourceId(2, 0);
            a.recycle();
            parser.close();
        } catch (Exception e) {
            throw new IllegalStateException("no widget info for " + WIDGET_PROVIDER, e);
        }
        View widget = LayoutInflater.from(this).inflate(initialLayout, mHostView, false);
        mHostView.addView(widget);
        mCellLayout.addView(mHostView, new FrameLayout.LayoutParams(minWidth, minHeight,
                Gravity.CENTER_HORIZONTAL | Gravity.TOP));
    }

    // Hands a launcher event to the widget's root, as the phone's launcher does.
    public Object sendCommand(int command, int[] data, Object result) {
        View widget = getWidget();
        try {
            return widget.getClass().getMethod("onCommand", int.class, int[].class, Object.class)
                    .invoke(widget, command, data, result);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException) e.getCause();
            }
            if (e.getCause() instanceof Error) {
                throw (Error) e.getCause();
            }
            throw new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("the widget takes no onCommand", e);
        }
    }

    public Workspace getWorkspace() {
        return mWorkspace;
    }

    public FrameLayout getCellLayout() {
        return mCellLayout;
    }

    public AppWidgetHostView getHostView() {
        return mHostView;
    }

    public View getWidget() {
        return mHostView.getChildAt(0);
    }
}
