/*
 * Robolectric tests that drive the widget through the harness's launcher and check what it does
 * with the camera, its pictures, the timeline and its alarms. Each test calls harness.start(), and
 * most then call open() to give the harness a blue 640x480 scene and press the open button. The
 * tests then act through clicks, launcher commands sent with sendCommand, key commands, broadcasts
 * or sensor events. They check the CameraManager singleton, Robolectric's shadows and the
 * visibility of the widget's views. Main-looper work runs only when idle, idleFor, settle or until
 * advances it, and until also sleeps so that background saving can finish.
 */
package com.oppo.widget.moodalbum.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.oppo.widget.moodalbum.R;
import com.oppo.widget.moodalbum.WidgetHarness;
import com.oppo.widget.moodalbum.camera.CameraManager;
import com.oppo.widget.moodalbum.datechange.ChangeDate;
import com.oppo.widget.moodalbum.view.timeline.OppoTimelineComposition;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.function.BooleanSupplier;

/** The camera's jobs and the launcher's events, as the launcher stand-in hosts the widget. */
@RunWith(RobolectricTestRunner.class)
public class CameraJobsTest {
    /**
     * BACK and FRONT are camera ids: open() and Camera.open use them, and assertCamera compares
     * them with ShadowCamera.getLastOpenedCameraId.
     */
    private static final int BACK = 0;
    private static final int FRONT = 1;
    /**
     * Key codes that key() wraps into launcher command 102.
     */
    private static final int KEY_CAMERA = 504;
    private static final int KEY_SHUTTER = 506;

    /**
     * JUnit makes a new test instance for each test method, so each test gets its own harness;
     * every helper below reaches the launcher, views, album and timeline through it.
     */
    @Rule
    public WidgetHarness harness = new WidgetHarness();

    // The open button, or the launcher's key 504, opens the back camera with its controls
    @Test
    public void openCamera() throws Exception {
        // start() must come before any view lookup, because the widget's views exist only once the
        // launcher hosts it.
        harness.start();
        open();
        assertCamera(BACK);
        assertShown(R.id.shutter_button, R.id.close_button, R.id.switch_button, R.id.light_button_off);
        assertHidden(R.id.open_button, R.id.light_button, R.id.info);
        // Opening from the button must also be recorded as a user action on the launcher's
        // workspace.
        assertTrue(harness.launcher.getWorkspace().getUserActions()
                .contains(CameraPreviewFrame.USER_ACTION_START_CAMERA));

        // Close first, so that the key press below has to open the camera again by itself; type 1
        // is a press, and settle lets the reopening finish.
        harness.click(harness.view(R.id.close_button));
        key(KEY_CAMERA, 1);
        harness.settle();
        assertCamera(BACK);
        assertShown(R.id.shutter_button, R.id.close_button);
    }

    // The shutter saves a framed picture of the scene with today's date, its MediaStore row,
    // broadcasts it and flies it into the timeline
    @Test
    public void takePicture() throws Exception {
        harness.start();
        open();
        // Taken before the capture, so that a capture running past midnight still matches one of
        // the two date prefixes checked below.
        String before = new SimpleDateFormat("yyyyMMdd").format(new Date());
        shoot(() -> harness.view(R.id.shutter_button).performClick());

        File[] files = harness.album().listFiles();
        assertEquals(1, files.length);
        File file = files[0];
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        assertTrue(file.getName(), file.getName().startsWith("IMG_" + today + "_")
                || file.getName().startsWith("IMG_" + before + "_"));
        Bitmap picture = BitmapFactory.decodeFile(file.getPath());
        View frame = harness.view(R.id.picture_animate);
        // The saved picture has the size of the animated frame view, not of the 640x480 scene.
        assertEquals(frame.getWidth(), picture.getWidth());
        assertEquals(frame.getHeight(), picture.getHeight());
        // near() maps the centre pixel to BLUE when it is within JPEG error of it, so the scene
        // from open() must show through in the middle.
        assertEquals(Color.BLUE, near(WidgetHarness.centreColour(picture), Color.BLUE));
        // The pixel at (2, 2) lies in the border around the photo and must match this fixed colour
        // within JPEG error.
        assertEquals(0xFFF6F0E4, near(picture.getPixel(2, 2), 0xFFF6F0E4));
        assertTrue("no date drawn under the photo", hasDateColour(picture));

        // rowOf builds the content Uri from the row id, and the new-picture broadcast must carry
        // exactly that Uri as its data.
        Uri uri = rowOf(file);
        assertNotNull(uri);
        assertTrue(broadcast(Camera.ACTION_NEW_PICTURE, uri));

        // the framed picture flew down and shrank into the timeline, where it now shows
        assertTrue(frame.getTranslationY() > 0F);
        assertTrue(frame.getScaleX() < 0.5F);
        assertEquals(View.INVISIBLE, frame.getVisibility());
        assertEquals(1, harness.timeline().getChildCount());
        View top = harness.timeline().getChildAt(0);
        // The timeline child's tag holds the composition, whose path must be the saved file.
        assertEquals(file.getPath(), ((OppoTimelineComposition) top.getTag()).getPath());
        assertEquals(View.VISIBLE, top.getVisibility());
    }

    // Each picture's row gets the last known location at its own capture
    @Test
    public void pictureLocation() throws Exception {
        harness.start();
        open();
        // The first shot is taken before any location is known, so its row must have a null
        // latitude.
        shoot(() -> harness.view(R.id.shutter_button).performClick());
        Location gps = new Location(LocationManager.GPS_PROVIDER);
        gps.setLatitude(48.5);
        gps.setLongitude(2.25);
        gps.setTime(System.currentTimeMillis());
        // The shadow LocationManager now returns this fix as the last known GPS location, which
        // the second capture should read.
        shadowOf(harness.launcher.getSystemService(LocationManager.class))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, gps);
        shoot(() -> harness.view(R.id.shutter_button).performClick());

        // Sorting by _ID puts the rows in capture order, so row 0 is the first shot (null) and row
        // 1 is the second (48.5, compared exactly).
        Cursor c = harness.launcher.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Images.Media.LATITUDE}, null, null, MediaStore.Images.Media._ID);
        try {
            assertEquals(2, c.getCount());
            c.moveToFirst();
            assertTrue(c.isNull(0));
            c.moveToNext();
            assertEquals(48.5, c.getDouble(0), 0.0);
        } finally {
            c.close();
        }
    }

    // Key 506 pressed and released within 2 s takes a picture; held longer it takes none
    @Test
    public void shutterKey() throws Exception {
        harness.start();
        open();
        shoot(() -> {
            // Press, 500 ms of looper time, release: well under the 2 s limit, so shoot sees a new
            // timeline child.
            key(KEY_SHUTTER, 1);
            idleFor(500);
            key(KEY_SHUTTER, -1);
        });
        assertEquals(1, harness.album().list().length);

        // A 2500 ms hold is over the limit; settle replaces shoot here because shoot would wait
        // for a timeline child that never comes.
        key(KEY_SHUTTER, 1);
        idleFor(2500);
        key(KEY_SHUTTER, -1);
        harness.settle();
        assertEquals(1, harness.album().list().length);
    }

    // With storage short the hint shows and the shutter takes nothing
    @Test
    public void storageShort() throws Exception {
        harness.start();
        // Registered before open() so the space check sees it: 100000 blocks with only one free
        // and one available.
        ShadowStatFs.registerStats(harness.storage.getAbsoluteFile(), 100000, 1, 1);
        open();
        TextView info = harness.view(R.id.info);
        assertEquals(View.VISIBLE, info.getVisibility());
        assertEquals(harness.launcher.getString(R.string.internal_no_enough_space), info.getText().toString());

        harness.click(harness.view(R.id.shutter_button));
        assertEquals(0, harness.album().list().length);
        assertEquals(0, harness.timeline().getChildCount());
        // Short storage blocks only the capture; the camera stays open and previewing.
        assertCamera(BACK);
    }

    // A camera held by another client gives the toast and the open button back
    @Test
    public void cameraInUse() throws Exception {
        harness.start();
        // Here, with the back camera already held by this test, the widget's open has to fail.
        Camera other = Camera.open(BACK);
        try {
            harness.click(harness.view(R.id.open_button));
            assertFalse(CameraManager.instance().cameraIsOpened());
            assertEquals(harness.launcher.getString(R.string.camera_in_use), ShadowToast.getTextOfLatestToast());
            assertShown(R.id.open_button);
            assertHidden(R.id.shutter_button, R.id.close_button);
        } finally {
            other.release();
        }
    }

    // Front camera, then back; the flash buttons reset; switching is locked for 2 s
    @Test
    public void switchCamera() throws Exception {
        harness.start();
        open();
        // The flash is turned on first, so the switch can be seen resetting the buttons to the off
        // state.
        harness.click(harness.view(R.id.light_button_off));
        View switchButton = harness.view(R.id.switch_button);

        switchButton.performClick();
        idle();
        assertCamera(FRONT);
        assertShown(R.id.light_button_off);
        assertHidden(R.id.light_button);
        Camera front = camera();

        // A second click inside the 2 s lock must leave the very same Camera object in place.
        switchButton.performClick();
        idle();
        assertSame(front, camera());

        // Moving the clock 2000 ms past the first switch ends the lock, so this click switches
        // back to BACK.
        idleFor(2000);
        switchButton.performClick();
        idle();
        assertCamera(BACK);
    }

    // Flash on and off on the camera's parameters; torch on the r1011 products
    @Test
    public void flash() throws Exception {
        harness.start();
        open();
        harness.click(harness.view(R.id.light_button_off));
        assertEquals(Camera.Parameters.FLASH_MODE_ON, camera().getParameters().getFlashMode());
        assertShown(R.id.light_button);
        assertHidden(R.id.light_button_off);

        harness.click(harness.view(R.id.light_button));
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera().getParameters().getFlashMode());
        assertShown(R.id.light_button_off);

        // With this product name, turning the flash on must use torch mode instead of on.
        ShadowSystemProperties.override("ro.product.name", "r1011");
        harness.click(harness.view(R.id.light_button_off));
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera().getParameters().getFlashMode());
    }

    // No flash on the front camera
    @Test
    public void noFlashOnFrontCamera() throws Exception {
        harness.start();
        open();
        harness.click(harness.view(R.id.switch_button));
        assertCamera(FRONT);
        harness.click(harness.view(R.id.light_button_off));
        // On the front camera the click sets no flash mode, and the buttons stay as they were.
        assertNull(camera().getParameters().getFlashMode());
        assertShown(R.id.light_button_off);
        assertHidden(R.id.light_button);
    }

    // A tap on the preview sets focus and metering areas, focuses, and the indicator shows
    // focusing there, then success, then resets
    @Test
    public void tapToFocus() throws Exception {
        CameraPreviewFrame widget = harness.start();
        open();
        View preview = harness.view(R.id.camera_preview);
        View indicator = harness.view(R.id.focus_indicator_rotate_layout);
        // Before any tap, the indicator sits centred on the preview.
        assertArrayEquals(centre(preview), centre(indicator));
        // The point is in the widget's coordinates, because tap() dispatches to the widget itself:
        // for example, a preview at left 10 and top 20, sized 400x300, gives (110, 120).
        int x = preview.getLeft() + preview.getWidth() / 4;
        int y = preview.getTop() + preview.getHeight() / 3;
        tap(widget, x, y);

        Camera.Parameters parameters = camera().getParameters();
        assertEquals(1, parameters.getFocusAreas().size());
        // The area set on the camera must be the one the focus manager computed from the tap.
        assertEquals(widget.getmFocusManager().getFocusAreas().get(0).rect, parameters.getFocusAreas().get(0).rect);
        assertEquals(1, parameters.getMeteringAreas().size());
        assertTrue(((ShadowCamera) Shadow.extract(camera())).hasRequestedAutoFocus());
        // Before the looper runs, the indicator shows focusing; idle() then delivers the autofocus
        // result.
        assertEquals(R.drawable.ic_focus_focusing, focusDrawable());
        idle();
        int[] tapped = new int[2];
        widget.getLocationInWindow(tapped);
        // Adding the widget's window position turns the tap point into window coordinates, which
        // is what centre() returns.
        tapped[0] += x;
        tapped[1] += y;
        assertArrayEquals(tapped, centre(indicator));
        assertEquals(R.drawable.ic_focus_focused, focusDrawable());
        assertEquals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE, camera().getParameters().getFocusMode());

        // After 1000 ms the indicator's background and the focus areas are cleared, and one more
        // idle() puts the indicator back at the preview centre.
        idleFor(1000);
        assertNull(harness.view(R.id.focus_indicator).getBackground());
        assertNull(widget.getmFocusManager().getFocusAreas());
        idle();
        assertArrayEquals(centre(preview), centre(indicator));
    }

    // The close button releases the camera, tells the others and brings the open button back
    @Test
    public void closeCamera() throws Exception {
        harness.start();
        open();
        Camera camera = camera();
        harness.click(harness.view(R.id.close_button));
        assertClosed(camera);
        // Exactly one release broadcast, so a close does not send it twice.
        assertEquals(1, broadcasts(CameraPreviewFrame.OPPO_ACTION_CAMERA_RELEASED));
    }

    // The launcher's commands close the camera
    @Test
    public void launcherClosesCamera() throws Exception {
        harness.start();
        // The camera is reopened before each code, so every code is tested on its own against an
        // open camera.
        int[] commands = {2, 10, 14, 4, 6, 11, 13, 15, 17, 103};
        for (int command : commands) {
            open();
            Camera camera = camera();
            harness.launcher.sendCommand(command, null, null);
            harness.settle();
            assertClosed(camera);
        }
        // The broadcasts are counted over the whole loop, so each command must send exactly one
        // release.
        assertEquals(commands.length, broadcasts(CameraPreviewFrame.OPPO_ACTION_CAMERA_RELEASED));
    }

    // On the current screen 9, 12 and 100 keep the camera; off screen 6, 103 and key 504
    // do nothing and 9 closes it
    @Test
    public void screenChangeEnd() throws Exception {
        harness.start();
        open();
        harness.launcher.sendCommand(9, null, null);
        harness.launcher.sendCommand(100, null, null);
        // Command 12 is sent with the int array {1} as its argument.
        harness.launcher.sendCommand(12, new int[] {1}, null);
        harness.settle();
        assertCamera(BACK);

        // Scrolling the workspace one cell layout's width takes the widget off the current screen.
        harness.launcher.getWorkspace().scrollTo(harness.launcher.getCellLayout().getWidth(), 0);
        harness.launcher.sendCommand(6, null, null);
        harness.launcher.sendCommand(103, null, null);
        harness.settle();
        assertCamera(BACK);
        Camera camera = camera();
        harness.launcher.sendCommand(9, null, null);
        harness.settle();
        assertClosed(camera);
        // While off screen, the camera key must not open the camera again.
        key(KEY_CAMERA, 1);
        harness.settle();
        assertFalse(CameraManager.instance().cameraIsOpened());
    }

    // 8 closes the edit dialog and turns the fading edge off; 9 turns it back on
    @Test
    public void screenChangeBegin() throws Exception {
        harness.start();
        open();
        shoot(() -> harness.view(R.id.shutter_button).performClick());
        // A click on the timeline's picture opens the edit dialog.
        harness.click(harness.timeline().getChildAt(0));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(harness.timeline().isVerticalFadingEdgeEnabled());

        harness.launcher.sendCommand(8, null, null);
        // The dialog's dismissal is posted, so the looper must run before it is checked.
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(harness.timeline().isVerticalFadingEdgeEnabled());
        harness.launcher.sendCommand(9, null, null);
        // No idle here: command 9 turns the fading edge back on at once.
        assertTrue(harness.timeline().isVerticalFadingEdgeEnabled());
    }

    // 8 stops the picture flying into the timeline
    @Test
    public void screenChangeBeginStopsPictureAnimation() throws Exception {
        harness.start();
        open();
        // frames only as the clock is moved, to catch the picture in flight
        ShadowChoreographer.setPaused(true);
        // This is picture_animate_frame, not picture_animate, which takePicture checks.
        final View frame = harness.view(R.id.picture_animate_frame);
        // Clicked directly rather than through shoot, because shoot would wait for the flight to
        // end.
        harness.view(R.id.shutter_button).performClick();
        // until moves the clock in 10 ms steps until the frame has started shrinking, that is,
        // while it is in flight.
        until(() -> frame.getScaleX() < 1F);
        harness.launcher.sendCommand(8, null, null);
        // Command 8 must put scale and translation back at once.
        assertEquals(1F, frame.getScaleX(), 0F);
        assertEquals(0F, frame.getTranslationY(), 0F);
        // Another 100 ms must not move the frame again, so the animation has not carried on.
        idleFor(100);
        assertEquals(1F, frame.getScaleX(), 0F);
    }

    // On a rotating-camera device the camera turning to the front turns the flash off
    @Test
    public void rotateFrontTurnsFlashOff() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Set before start() so that the widget sees the feature when it is attached.
        shadowOf(app.getPackageManager()).setSystemFeature("oppo.is.rotate.camera.supported", true);
        harness.start();
        open();
        harness.click(harness.view(R.id.light_button_off));
        assertEquals(Camera.Parameters.FLASH_MODE_ON, camera().getParameters().getFlashMode());

        // Sent through the application context; idle() delivers the broadcast to the widget's
        // receiver.
        app.sendBroadcast(new Intent(CameraPreviewFrame.CAMERA_ROTATE_FRONT));
        idle();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera().getParameters().getFlashMode());
        assertShown(R.id.light_button_off);
        assertHidden(R.id.light_button);
        // Robolectric keeps one registration list for every context, so the widget's detach, which
        // unregisters the receiver from its own and then from the launcher's context, would find
        // it gone the second time; a phone keeps each context's apart.
        shadowOf(app.getPackageManager()).setSystemFeature("oppo.is.rotate.camera.supported", false);
    }

    // The midnight alarm is set on attach and cancelled on detach
    @Test
    public void midnightAlarm() throws Exception {
        harness.start();
        ShadowAlarmManager alarms = shadowOf(alarmManager());
        // Attaching the widget sets exactly one alarm.
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.getType());
        // The trigger must be the next local midnight, as nextMidnight computes it.
        assertEquals(nextMidnight(), alarm.getTriggerAtMs());
        // The alarm's PendingIntent must carry the day-changed action.
        assertEquals(ChangeDate.ACTION_DAY_CHANGED, shadowOf(alarm.operation).getSavedIntent().getAction());

        // Removing the host view detaches the widget, which must cancel its alarm.
        harness.launcher.getCellLayout().removeView(harness.launcher.getHostView());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        // set again when attached again; a ChangeDate that set none, as after the process
        // restarted, cancels it all the same
        harness.launcher.getCellLayout().addView(harness.launcher.getHostView());
        assertEquals(1, alarms.getScheduledAlarms().size());
        new ChangeDate().cancelDayChangeAlarm(harness.launcher);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    // Moved by the launcher, the widget is detached and attached again: it reads the
    // album anew, draws, takes a picture and can be detached again
    @Test
    public void movedWidget() throws Exception {
        harness.start();
        // The picture is one minute old and added before the move, so the widget must read it in
        // when it is attached again.
        harness.albumPicture("p.jpg", System.currentTimeMillis() - 60000, Color.RED);
        harness.move();
        assertEquals(1, harness.timeline().getChildCount());
        View home = harness.launcher.getWindow().getDecorView();
        // Draws the whole home window into a bitmap, which makes the widget draw after the move.
        home.draw(new Canvas(Bitmap.createBitmap(home.getWidth(), home.getHeight(), Bitmap.Config.ARGB_8888)));
        // the host shows an error in place of a widget that fails to draw
        assertTrue(harness.launcher.getWidget() instanceof CameraPreviewFrame);
        open();
        shoot(() -> harness.view(R.id.shutter_button).performClick());
        // Two files: the one added before the move and the new capture.
        assertEquals(2, harness.album().listFiles().length);
        assertEquals(2, harness.timeline().getChildCount());
        // Detaching again after the move must not throw.
        harness.launcher.getCellLayout().removeView(harness.launcher.getHostView());
    }

    // The midnight alarm and the date and time broadcasts refresh the dates and set the
    // next midnight's alarm again
    @Test
    public void dayChange() throws Exception {
        harness.start();
        Application app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf(alarmManager());
        // null stands for firing the alarm itself; the other entries are broadcast.
        String[] actions = {null, Intent.ACTION_DATE_CHANGED, Intent.ACTION_TIME_CHANGED,
                ChangeDate.OPPO_CALENDAR_DATE_CHANGED_ACTION};
        for (String action : actions) {
            ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
            // The flag is cleared each round, so each action must cause its own invalidation.
            shadowOf(harness.timeline()).clearWasInvalidated();
            if (action == null) {
                alarms.fireAlarm(alarm);
            } else {
                // The pending alarm is cancelled first, so the empty check below shows that the
                // broadcast itself has not yet set a new alarm.
                alarmManager().cancel(alarm.operation);
                app.sendBroadcast(new Intent(action));
            }
            // The new alarm must not exist before idle(); only the handler, run by idle(), may set
            // it.
            assertTrue(alarms.getScheduledAlarms().isEmpty());
            idle();
            assertTrue(action, shadowOf(harness.timeline()).wasInvalidated());
            // The action is the failure message; the new alarm is again the next midnight.
            assertEquals(action, nextMidnight(), alarms.peekNextScheduledAlarm().getTriggerAtMs());
        }
    }

    // the orientation listener runs while the camera is open: a picture taken with the phone
    // turned gets the rotation of the turn
    @Test
    public void pictureRotation() throws Exception {
        // the phone's accelerometer, there before the widget makes its orientation listener
        SensorManager sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        harness.start();
        open();
        // gravity along -x: the phone turned 90 degrees
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[] {-9.8F, 0F, 0F})
                .setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
        shoot(() -> harness.view(R.id.shutter_button).performClick());
        // The rotation parameter is read after the capture has gone through.
        assertEquals(180, camera().getParameters().getInt("rotation"));

        harness.click(harness.view(R.id.close_button));
        // Closing the camera must unregister every sensor listener.
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    /**
     * Every test that uses the camera gets this scene, which is where takePicture's blue centre
     * comes from.
     */
    private void open() throws Exception {
        harness.scene(640, 480, Color.BLUE);
        harness.click(harness.view(R.id.open_button));
    }

    // Runs the capture, waits for the saved picture to reach the timeline, then lets it fly there.
    private void shoot(Runnable capture) throws Exception {
        // Counted before the capture, so a timeline that already holds pictures still waits for a
        // new one.
        final int before = harness.timeline().getChildCount();
        capture.run();
        until(() -> harness.timeline().getChildCount() > before);
        // settle lets the picture finish flying into the timeline.
        harness.settle();
    }

    /**
     * Up to 500 rounds, each moving the looper 10 ms and sleeping 10 ms of real time, about 5 s of
     * each; the sleep gives background threads time to post their results to the main looper.
     */
    private void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            idleFor(10);
            Thread.sleep(10);
        }
        // The condition is checked once more, so it passes when it became true in the last round.
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * type 1 makes ACTION_DOWN and any other value makes ACTION_UP; the tests pass -1 for a
     * release.
     */
    private void key(int keyCode, int type) {
        KeyEvent event = new KeyEvent((type == 1) ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP, keyCode);
        // The key reaches the widget as launcher command 102, with the key code and type in the
        // int array.
        harness.launcher.sendCommand(102, new int[] {keyCode, type}, event);
    }

    /**
     * Down, then up 50 ms later at the same point, with no meta state; x and y are in root's own
     * coordinates.
     */
    private static void tap(View root, int x, int y) {
        long now = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    // the view's centre in the launcher's window
    private static int[] centre(View v) {
        int[] centre = new int[2];
        v.getLocationInWindow(centre);
        centre[0] += v.getWidth() / 2;
        centre[1] += v.getHeight() / 2;
        return centre;
    }

    /**
     * Gives the resource id that the indicator's background was made from; call it only while a
     * background is set, because tapToFocus checks the cleared state with assertNull instead.
     */
    private int focusDrawable() {
        return shadowOf(harness.view(R.id.focus_indicator).getBackground()).getCreatedFromResId();
    }

    /**
     * Asked for again on each call, because switching cameras puts a new Camera object in the
     * singleton.
     */
    private static Camera camera() {
        return CameraManager.instance().getCamera();
    }

    private static void assertCamera(int cameraId) {
        assertTrue(CameraManager.instance().cameraIsOpened());
        assertEquals(cameraId, ShadowCamera.getLastOpenedCameraId());
        // An open camera is not enough; its preview must also be running.
        assertTrue(((ShadowCamera) Shadow.extract(camera())).isPreviewing());
    }

    /**
     * Takes the Camera captured before the close, because camera() may no longer return it
     * afterwards.
     */
    private void assertClosed(Camera camera) {
        assertFalse(CameraManager.instance().cameraIsOpened());
        assertTrue(((ShadowCamera) Shadow.extract(camera)).isReleased());
        assertShown(R.id.open_button);
        assertHidden(R.id.shutter_button, R.id.close_button, R.id.switch_button);
    }

    /**
     * The failure message is the view's resource entry name.
     */
    private void assertShown(int... ids) {
        for (int id : ids) {
            assertEquals(harness.launcher.getResources().getResourceEntryName(id), View.VISIBLE,
                    harness.view(id).getVisibility());
        }
    }

    private void assertHidden(int... ids) {
        for (int id : ids) {
            // INVISIBLE and GONE both pass; only VISIBLE fails.
            assertTrue(harness.launcher.getResources().getResourceEntryName(id),
                    harness.view(id).getVisibility() != View.VISIBLE);
        }
    }

    private static boolean broadcast(String action, Uri uri) {
        // Searches every broadcast sent through the application since the test began, matching
        // both action and data.
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(intent.getAction()) && uri.equals(intent.getData())) {
                return true;
            }
        }
        return false;
    }

    private static int broadcasts(String action) {
        int count = 0;
        // Counts by action alone, so launcherClosesCamera gets the total over all its rounds.
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                count++;
            }
        }
        return count;
    }

    // the MediaStore row whose _data is the file
    private Uri rowOf(File file) {
        // Looks the file up by its path in the DATA column, so the path stored in the row must
        // equal the file's path.
        Cursor c = harness.launcher.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + " = ?",
                new String[] {file.getPath()}, null);
        try {
            // null when no row matches; otherwise the row's Uri, made from EXTERNAL_CONTENT_URI
            // and the row's id.
            return c.moveToFirst() ? ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    c.getLong(0)) : null;
        } finally {
            c.close();
        }
    }

    // the date's colour in the band under the photo
    private boolean hasDateColour(Bitmap picture) {
        int date = harness.launcher.getColor(R.color.date_color);
        // Only the bottom sixth is scanned: for a height of 600, rows 500 to 599.
        for (int y = picture.getHeight() * 5 / 6; y < picture.getHeight(); y++) {
            for (int x = 0; x < picture.getWidth(); x++) {
                // It stops at the first pixel within JPEG error of the date colour.
                if (near(picture.getPixel(x, y), date) == date) {
                    return true;
                }
            }
        }
        return false;
    }

    // expected when the colour is within a JPEG's error of it, else the colour
    private static int near(int colour, int expected) {
        // Sum of the absolute red, green and blue differences, with alpha ignored; (0, 10, 245)
        // against BLUE gives 0 + 10 + 10 = 20.
        int d = Math.abs(Color.red(colour) - Color.red(expected))
                + Math.abs(Color.green(colour) - Color.green(expected))
                + Math.abs(Color.blue(colour) - Color.blue(expected));
        // Under 24 returns expected, so 20 counts as BLUE; a miss returns the colour itself, which
        // then appears in the failure message.
        return (d < 24) ? expected : colour;
    }

    private static long nextMidnight() {
        Calendar c = Calendar.getInstance();
        // Adding a day before zeroing the time gives tomorrow at 00:00:00.000 in the default time
        // zone; at the end of a month, add rolls into the next month.
        c.add(Calendar.DAY_OF_YEAR, 1);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    private AlarmManager alarmManager() {
        return harness.launcher.getSystemService(AlarmManager.class);
    }

    private static void idle() {
        // Runs the tasks that are due now without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(long millis) {
        // Moves the looper clock forward by millis, running tasks as they become due, which is how
        // the tests pass the 2 s and 1000 ms limits.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
