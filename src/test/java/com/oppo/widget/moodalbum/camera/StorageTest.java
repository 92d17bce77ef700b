/*
 * Robolectric tests for Storage: which place and status it picks from the external storage state
 * and free space, the file path it builds, and the storage hint in CameraPreviewFrame. setUp
 * points the storage property at a temporary folder, sets up the device, registers 100 MB free
 * through ShadowStatFs and initialises the storage path. Each test then changes the state or the
 * free space, calls updateStoragePlace and reads Storage's static status, override state and
 * place. tearDown shuts any launcher it started, sets the camera state back to 0 and clears the
 * property.
 */
package com.oppo.widget.moodalbum.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.oppo.widget.moodalbum.R;
import com.oppo.widget.moodalbum.host.Launcher;
import com.oppo.widget.moodalbum.view.CameraPreviewFrame;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {
    /**
     * 1024 * 1024 fits in an int; it becomes a long only where it is stored.
     */
    private static final long MB = 1024 * 1024;
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();
    private File mStorage;
    private ActivityController<Launcher> mLauncher;

    @Before
    public void setUp() throws Exception {
        mStorage = mFolder.newFolder("storage");
        System.setProperty(Launcher.STORAGE_PROPERTY, mStorage.getPath());
        Launcher.setUpDevice();
        freeSpace(100 * MB);
        Storage.initializeStoragePath(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        if (mLauncher != null) {
            mLauncher.pause().stop().destroy();
        }
        CameraManager.instance().setCameraState(0);
        System.clearProperty(Launcher.STORAGE_PROPERTY);
    }

    /**
     * blocks is rounded down to whole blocks. The total is 1000 blocks more than the free count,
     * and free and available are both set to it, so getAvailableStorage sees exactly blocks *
     * BLOCK_SIZE.
     */
    private void freeSpace(long bytes) {
        int blocks = (int) (bytes / ShadowStatFs.BLOCK_SIZE);
        ShadowStatFs.registerStats(mStorage, blocks + 1000, blocks, blocks);
    }

    /**
     * The three static fields updateStoragePlace sets, each checked with its own message.
     */
    private static void assertPlace(int status, int overrideState, String place) {
        assertEquals("status", status, Storage.mStorageStatus);
        assertEquals("override state", overrideState, Storage.mStorageOverrideState);
        assertEquals("place", place, Storage.mStoragePlace);
    }

    @Test
    public void internalStorageWithFreeSpaceIsUsed() {
        // With 8192 MB free the internal storage is used with status 0 and override 0, and a name
        // "a" becomes <storage>/MoodAlbum/a.jpg.
        freeSpace(8192 * MB);
        assertEquals(8192 * MB, Storage.getAvailableStorage("internal"));
        Storage.updateStoragePlace();
        assertPlace(0, 0, "internal");
        assertEquals(new File(mStorage, "MoodAlbum/a.jpg").getPath(), Storage.generateFilepath("a"));
    }

    @Test
    public void tenMegabytesOrLessIsShortOfSpace() {
        // The threshold is exclusive: one block over 10 MB stays at status 0, and exactly 10 MB
        // gives status 1 with override 7 while the place stays internal.
        freeSpace(10 * MB + ShadowStatFs.BLOCK_SIZE);
        Storage.updateStoragePlace();
        assertPlace(0, 0, "internal");
        freeSpace(10 * MB);
        Storage.updateStoragePlace();
        assertPlace(1, 7, "internal");
    }

    // removed or unmounted: no storage; mounted again: back to the internal storage
    @Test
    public void noStorageThenMountedAgain() {
        // Removed storage gives status 2 and override 5. Once mounted again, the status is 0 with
        // override 4, and paths go back under the internal storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        Storage.updateStoragePlace();
        assertEquals(2, Storage.mStorageStatus);
        assertEquals(5, Storage.mStorageOverrideState);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Storage.updateStoragePlace();
        assertPlace(0, 4, "internal");
        assertEquals(new File(mStorage, "MoodAlbum/a.jpg").getPath(), Storage.generateFilepath("a"));
    }

    @Test
    public void readOnlyOrUnwritableInternalStorage() throws Exception {
        // Read-only: hasInternalStorage is true when passed false and false when passed true, and
        // available storage is -1. The same holds for mounted storage where a plain file named
        // DCIM sits in the storage root.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
        assertTrue(Storage.hasInternalStorage(false));
        assertFalse(Storage.hasInternalStorage(true));
        assertEquals(-1, Storage.getAvailableStorage("internal"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(new File(mStorage, "DCIM").createNewFile());
        assertTrue(Storage.hasInternalStorage(false));
        assertFalse(Storage.hasInternalStorage(true));
        assertEquals(-1, Storage.getAvailableStorage("internal"));
    }

    // the hint the state gives shows only while the camera is open
    @Test
    public void hintShowsOnlyWhileTheCameraIsOpen() {
        // The launcher is set up in full so its widget, a CameraPreviewFrame, holds the hint view.
        // tearDown shuts it.
        mLauncher = Robolectric.buildActivity(Launcher.class).setup();
        CameraPreviewFrame frame = (CameraPreviewFrame) mLauncher.get().getWidget();
        TextView info = frame.findViewById(R.id.info);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        // With the storage unmounted the hint text is no_storage in both camera states; only its
        // visibility follows the state, 1 showing it and 0 hiding it.
        CameraManager.instance().setCameraState(1);
        assertHint(frame, info, R.string.no_storage, View.VISIBLE);
        CameraManager.instance().setCameraState(0);
        assertHint(frame, info, R.string.no_storage, View.INVISIBLE);
    }

    /**
     * The place is updated before the frame reads it for its hint.
     */
    private static void assertHint(CameraPreviewFrame frame, TextView info, int hint, int visibility) {
        Storage.updateStoragePlace();
        frame.updateStorageHint();
        assertEquals(frame.getContext().getString(hint), info.getText().toString());
        assertEquals(visibility, info.getVisibility());
    }
}
