/*
 * Robolectric tests for the camera helpers: CameraManager opening a camera onto a preview texture
 * and closing it, Util's JPEG rotation, orientation rounding and file names, BitmapUtils cropping,
 * and Exif reading the orientation tag from JPEG bytes. Tests that need cameras first point
 * Launcher.STORAGE_PROPERTY at a temporary folder and call Launcher.setUpDevice. tearDown closes
 * the manager's camera, sets its display orientation back to 0 and clears the property, so a test
 * that opened a camera leaves nothing behind for the next.
 */
package com.oppo.widget.moodalbum.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SurfaceTexture;
import android.media.ExifInterface;

import com.oppo.widget.moodalbum.host.Launcher;
import com.oppo.widget.moodalbum.host.ShadowCameraDevice;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

// Launcher.setUpDevice gives back camera 0 (sensor at 90 degrees) and front camera 1 (270).
@RunWith(RobolectricTestRunner.class)
public class CameraUtilTest {
    /**
     * Gives each test a fresh directory, deleted afterwards; it serves as the storage root and
     * holds the JPEG of the Exif test.
     */
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();
    /**
     * The manager from instance() is used by every test here, so tearDown must undo what a test
     * set on it.
     */
    private final CameraManager mManager = CameraManager.instance();
    /**
     * The preview target handed to startCamera; the preview test checks that the camera got this
     * very object.
     */
    private final SurfaceTexture mTexture = new SurfaceTexture(0);

    /**
     * Only tests that need cameras call this; the no-camera test clears the camera info instead.
     */
    private void setUpDevice() throws Exception {
        System.setProperty(Launcher.STORAGE_PROPERTY, mFolder.newFolder("storage").getPath());
        Launcher.setUpDevice();
    }

    @After
    public void tearDown() {
        // Closing first and then resetting the orientation to 0 means a test that set 90 does not
        // leave that orientation for the next test.
        mManager.closeCamera();
        mManager.chechCameraDisplayOrientation(0);
        System.clearProperty(Launcher.STORAGE_PROPERTY);
    }

    // no camera on the device (a camera another client holds: CameraJobsTest.cameraInUse)
    @Test
    public void noCameraLeavesTheStateNotOpened() throws Exception {
        // With all camera info cleared there is nothing to open: startCamera returns false and the
        // state stays 0.
        ShadowCamera.clearCameraInfo();
        assertFalse(mManager.startCamera(mTexture, false));
        assertEquals(0, mManager.getCameraState());
        assertFalse(mManager.cameraIsOpened());
    }

    @Test
    public void startedCameraPreviewsUntilClosed() throws Exception {
        setUpDevice();
        // Set before startCamera so the opened camera can be checked for display orientation 90.
        mManager.chechCameraDisplayOrientation(90);
        assertTrue(mManager.startCamera(mTexture, false));
        assertEquals(1, mManager.getCameraState());
        // The shadow records what the manager did to the camera: preview started, orientation,
        // texture and release.
        ShadowCameraDevice device = Shadow.extract(mManager.getCamera());
        assertTrue(device.isPreviewing());
        assertEquals(90, device.getDisplayOrientation());
        assertEquals(mTexture, device.getPreviewTexture());
        // Closing returns the state to 0 and releases the device the shadow tracks.
        mManager.closeCamera();
        assertEquals(0, mManager.getCameraState());
        assertTrue(device.isReleased());
    }

    @Test
    public void jpegRotationAddsTheDeviceOrientationOnTheBackAndTakesItOffOnTheFront() throws Exception {
        setUpDevice();
        // Camera 0 is the back camera at 90 and camera 1 the front camera at 270. Back: 90 + 90 =
        // 180, and 90 + 270 = 360, which becomes 0. Front: 270 - 90 = 180. With orientation -1 the
        // sensor's own 90 or 270 is returned.
        assertEquals(180, Util.getJpegRotation(0, 90));
        assertEquals(180, Util.getJpegRotation(1, 90));
        assertEquals(0, Util.getJpegRotation(0, 270));
        assertEquals(90, Util.getJpegRotation(0, -1));
        assertEquals(270, Util.getJpegRotation(1, -1));
    }

    // it moves on only 5 degrees past the half-way point, across 0 / 360 too
    @Test
    public void roundOrientationHasHysteresis() {
        // From 0 the step to 90 needs 45 + 5 = 50 degrees, so 49 stays at 0 and 50 moves. Across
        // 360, 311 is 49 degrees from 0 and stays, while 310 is 50 degrees away and goes to 270.
        // With -1 there is no previous value, so plain rounding gives 45 to 90 and 350 to 0.
        assertEquals(0, Util.roundOrientation(49, 0));
        assertEquals(90, Util.roundOrientation(50, 0));
        assertEquals(0, Util.roundOrientation(311, 0));
        assertEquals(270, Util.roundOrientation(310, 0));
        assertEquals(90, Util.roundOrientation(45, -1));
        assertEquals(0, Util.roundOrientation(350, -1));
    }

    @Test
    public void jpegNamesAreDistinctWithinASecond() {
        // createJpegName runs after Util.initialize has the application. 1700000003000 is a whole
        // second, so +500 and +999 fall in the same second and must still give new names. +1000 is
        // the next second.
        Util.initialize(RuntimeEnvironment.getApplication());
        long second = 1700000003000L;
        String first = Util.createJpegName(second);
        assertTrue(first, first.matches("IMG_\\d{8}_\\d{6}"));
        String again = Util.createJpegName(second + 500);
        assertNotEquals(first, again);
        assertNotEquals(again, Util.createJpegName(second + 999));
        String later = Util.createJpegName(second + 1000);
        assertTrue(later, later.matches("IMG_\\d{8}_\\d{6}"));
        assertNotEquals(first, later);
    }

    // the photo sits at equal left and top margins in the framed picture
    @Test
    public void cropBitmapTakesThePhotoAtEqualMargins() {
        // A 40 x 80 blue picture with a red 20 x 40 photo drawn at (10,10)-(30,50). The left
        // margin is (40 - 20) / 2 = 10, and the top margin equals it, not the 20 that centring
        // would give. All four corners of the crop must be red.
        Bitmap framed = Bitmap.createBitmap(40, 80, Bitmap.Config.ARGB_8888);
        framed.eraseColor(Color.BLUE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        new Canvas(framed).drawRect(10, 10, 30, 50, red);
        Bitmap photo = BitmapUtils.cropBitmap(framed, new int[] {20, 40}, false);
        assertEquals(20, photo.getWidth());
        assertEquals(40, photo.getHeight());
        for (int[] p : new int[][] {{0, 0}, {19, 0}, {0, 39}, {19, 39}}) {
            assertEquals(Color.RED, photo.getPixel(p[0], p[1]));
        }
    }

    @Test
    public void exifOrientationOfAJpeg() throws Exception {
        // An 8 x 8 JPEG from Bitmap.compress has no orientation tag, so Exif reads 0. Once
        // ExifInterface writes ROTATE_270 and saves, the same bytes read back as 270.
        File jpeg = mFolder.newFile("a.jpg");
        FileOutputStream out = new FileOutputStream(jpeg);
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        assertEquals(0, Exif.getOrientation(Files.readAllBytes(jpeg.toPath())));
        ExifInterface exif = new ExifInterface(jpeg.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_270));
        exif.saveAttributes();
        assertEquals(270, Exif.getOrientation(Files.readAllBytes(jpeg.toPath())));
    }
}
