/*
 * The start, written for this project (not a test): brings up the launcher stand-in with the
 * widget added on a phone's screen under Robolectric, lets the widget's first layout load the
 * album, draws the home screen into a PNG under target/ and prints its path. Run it as
 *   mvn -q test -Dtest=StartHome -Dsurefire.failIfNoSpecifiedTests=false
 *       [-Dstorage.dir=DIR] [-Dcamera.scene=JPEG]
 */
package com.oppo.widget.moodalbum.host;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;

import com.oppo.widget.moodalbum.view.CameraPreviewFrame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

@RunWith(RobolectricTestRunner.class)
public class StartHome {
    private static final String TAG = "StartHome";
    private static final String HOME_PNG = "target/home.png";

    @Test
    public void start() throws Exception {
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        // the widget loads the album SET_TIMELINE_ADAPTER_DELAY after its first layout
        shadowOf(Looper.getMainLooper()).idleFor(
                Duration.ofMillis(CameraPreviewFrame.SET_TIMELINE_ADAPTER_DELAY));
        settle();
        View home = launcher.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(home.getWidth(), home.getHeight(), Bitmap.Config.ARGB_8888);
        // Robolectric draws no frames of its own: a first frame lets the views update what they
        // show (the timeline hands the solid timeline its time while it draws), the second is kept
        home.draw(new Canvas(bitmap));
        shadowOf(Looper.getMainLooper()).idle();
        bitmap.eraseColor(0);
        home.draw(new Canvas(bitmap));
        File png = new File(HOME_PNG).getAbsoluteFile();
        png.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(png);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        System.out.println(png.getAbsolutePath());
    }

    // Runs the main looper until the AsyncTasks are done and what they posted has run, then lets
    // the animations they started end.
    public static void settle() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        int quiet = 0;
        while (quiet < 2) {
            shadowOf(Looper.getMainLooper()).idle();
            if (pool.getTaskCount() == pool.getCompletedTaskCount()) {
                quiet++;
            } else {
                quiet = 0;
            }
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}
