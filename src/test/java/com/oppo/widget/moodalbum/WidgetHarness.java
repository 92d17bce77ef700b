package com.oppo.widget.moodalbum;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.oppo.widget.moodalbum.camera.CameraManager;
import com.oppo.widget.moodalbum.host.Launcher;
import com.oppo.widget.moodalbum.host.ShadowCameraDevice;
import com.oppo.widget.moodalbum.host.StartHome;
import com.oppo.widget.moodalbum.view.CameraPreviewFrame;
import com.oppo.widget.moodalbum.view.timeline.OppoTimelineContainer;

import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/**
 * The widget as the launcher stand-in hosts it, on fresh storage: the launcher is started in
 * before() and the widget's first layout has loaded the album; after() closes the launcher.
 */
public class WidgetHarness extends TemporaryFolder {
    public ActivityController<Launcher> controller;
    public Launcher launcher;
    public File storage;

    @Override
    protected void before() throws Throwable {
        super.before();
        storage = newFolder("storage");
        System.setProperty(Launcher.STORAGE_PROPERTY, storage.getPath());
        System.clearProperty(ShadowCameraDevice.SCENE_PROPERTY);
    }

    /** Starts the launcher with the widget added and lets the widget load its album. */
    public CameraPreviewFrame start() throws InterruptedException {
        controller = Robolectric.buildActivity(Launcher.class).setup();
        launcher = controller.get();
        shadowOf(Looper.getMainLooper()).idleFor(
                Duration.ofMillis(CameraPreviewFrame.SET_TIMELINE_ADAPTER_DELAY));
        settle();
        return widget();
    }

    @Override
    protected void after() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        CameraManager.instance().closeCamera();
        System.clearProperty(ShadowCameraDevice.SCENE_PROPERTY);
        System.clearProperty(Launcher.STORAGE_PROPERTY);
        super.after();
    }

    public CameraPreviewFrame widget() {
        return (CameraPreviewFrame) launcher.getWidget();
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T view(int id) {
        return (T) widget().findViewById(id);
    }

    public OppoTimelineContainer timeline() {
        return view(R.id.time_line_container);
    }

    /** Clicks the view and lets what it started run to its end. */
    public void click(View v) throws InterruptedException {
        v.performClick();
        settle();
    }

    /** The launcher moves the widget: its host view is detached, attached again and laid out. */
    public void move() throws InterruptedException {
        View host = launcher.getHostView();
        ViewGroup.LayoutParams params = host.getLayoutParams();
        launcher.getCellLayout().removeView(host);
        launcher.getCellLayout().addView(host, params);
        shadowOf(Looper.getMainLooper()).idleFor(
                Duration.ofMillis(CameraPreviewFrame.SET_TIMELINE_ADAPTER_DELAY));
        settle();
    }

    public void settle() throws InterruptedException {
        StartHome.settle();
    }

    /** The album directory: internal storage + IMAGE_BUCKET_NAME. */
    public File album() {
        File album = new File(storage, launcher.getString(R.string.IMAGE_BUCKET_NAME));
        album.mkdirs();
        return album;
    }

    /** A JPEG of one colour that the camera stand-in delivers on the next capture. */
    public File scene(int width, int height, int color) throws IOException {
        File file = new File(getRoot(), "scene.jpg");
        writeJpeg(file, width, height, color);
        System.setProperty(ShadowCameraDevice.SCENE_PROPERTY, file.getPath());
        return file;
    }

    /** A picture of the framed picture's size in the album, taken at the given time. */
    public File albumPicture(String name, long time, int color) throws IOException {
        View picture = view(R.id.picture_animate);
        File file = new File(album(), name);
        writeJpeg(file, picture.getWidth(), picture.getHeight(), color);
        file.setLastModified(time);
        return file;
    }

    public static void writeJpeg(File file, int width, int height, int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(color);
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } finally {
            out.close();
        }
    }

    /** The colour at the centre of the bitmap, to tell pictures apart. */
    public static int centreColour(Bitmap bitmap) {
        int c = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        return Color.rgb(Color.red(c), Color.green(c), Color.blue(c));
    }
}
