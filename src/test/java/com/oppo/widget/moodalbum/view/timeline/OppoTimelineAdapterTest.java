/*
 * Tests the timeline adapter's list of at most ten entries under Robolectric. It covers adds at
 * either end, removal by path with refill from album pictures on disk, clearing, and callback
 * registration. Each test builds the storage in a temporary folder and writes JPEG pictures with
 * set modification times. It then checks the shown paths, whether dropped bitmaps were recycled,
 * and the callback calls recorded in order.
 */
package com.oppo.widget.moodalbum.view.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.oppo.widget.moodalbum.camera.Storage;
import com.oppo.widget.moodalbum.host.Launcher;
import com.oppo.widget.moodalbum.util.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OppoTimelineAdapterTest {
    /**
     * The pixel size written for every album picture, passed with PHOTO to remove. The refill test
     * expects a picture of this size to fill a freed place, while the moved-out test expects none
     * from one with the sides swapped.
     */
    private static final int[] SIZE = {40, 60};
    private static final int[] PHOTO = {20, 40};
    /**
     * Base modification time in ms; pictures get T minus multiples of 1000, so a larger offset
     * means an older picture.
     */
    private static final long T = 1700000000000L;
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();
    private File mAlbum;
    /**
     * Callback calls in the order received, as strings such as "add p3" or "remove 0 null".
     */
    private final List<String> mCalls = new ArrayList<String>();
    /**
     * getItem returns null, since the tests read entries only through getOppoTimelineInfoList and
     * getOppoTimelineInfoByPath.
     */
    private final OppoTimelineAdapter mAdapter = new OppoTimelineAdapter() {
        @Override
        public Bitmap getItem(int index) {
            return null;
        }
    };
    private final OppoTimelinCallback mCallback = new OppoTimelinCallback() {
        public void notifyChanged() {
            mCalls.add("changed");
        }

        public void add(OppoTimelineInfo info) {
            mCalls.add("add " + info.getPath());
        }

        public void remove(int id) {
            mCalls.add("remove " + id);
        }

        public void remove(int id, OppoTimelineInfo info) {
            mCalls.add("remove " + id + " " + (info == null ? null : info.getPath()));
        }

        public void removeAll() {
            mCalls.add("removeAll");
        }

        public void addSync(OppoTimelineInfo info) {
            mCalls.add("addSync " + info.getPath());
        }
    };

    @Before
    public void setUp() throws Exception {
        // The property must be set before setUpDevice, which reads it to choose the directory it
        // mounts as shared storage; Storage and FileUtils are initialised only after the device is
        // set up.
        System.setProperty(Launcher.STORAGE_PROPERTY, mFolder.newFolder("storage").getPath());
        Launcher.setUpDevice();
        Storage.initializeStoragePath(RuntimeEnvironment.getApplication());
        FileUtils.initialize(RuntimeEnvironment.getApplication());
        // These are static fields, so the values stay set for later tests in the same run.
        OppoTimelineContainer.IMAGEVIEW_WIDTH = 10;
        OppoTimelineContainer.IMAGEVIEW_HEIGHT = 20;
        mAlbum = new File(Storage.getInternalSdDirectory());
        mAlbum.mkdirs();
        // Registered here, so a second registration inside a test is the one the last test expects
        // to throw.
        mAdapter.registerCallback(mCallback);
    }

    @After
    public void tearDown() {
        // Cleared so a later setUpDevice does not mount this test's temporary folder, which the
        // rule deletes after the test.
        System.clearProperty(Launcher.STORAGE_PROPERTY);
    }

    private static OppoTimelineInfo info(String path) {
        // Every entry gets id 0 and a fresh 2x2 bitmap, so tests can check that the adapter
        // recycles the bitmap of an entry it drops.
        return new OppoTimelineInfo(0, Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888), path, null);
    }

    // an album picture of the framed size, shown at the end of the timeline
    private String shownPicture(String name, long time) throws Exception {
        String path = picture(name, time);
        mAdapter.addSync(info(path));
        return path;
    }

    private String picture(String name, long time) throws Exception {
        File file = new File(mAlbum, name);
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(SIZE[0], SIZE[1], Bitmap.Config.ARGB_8888)
                .compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        file.setLastModified(time);
        return file.getPath();
    }

    private List<String> shownPaths() {
        List<String> paths = new ArrayList<String>();
        for (OppoTimelineInfo info : mAdapter.getOppoTimelineInfoList()) {
            paths.add(info.getPath());
        }
        return paths;
    }

    @Test
    public void addPutsTheNewestFirstAndDropsTheOldestPastTen() {
        OppoTimelineInfo oldest = info("p0");
        Bitmap oldestBitmap = oldest.getBitmap();
        // With add the newest goes first, so p0 ends at the tail and is pushed out by the eleventh
        // add. Eleven adds record exactly eleven calls, the last being "add p10".
        mAdapter.add(oldest);
        for (int i = 1; i <= 10; i++) {
            mAdapter.add(info("p" + i));
        }
        assertEquals(10, mAdapter.size());
        assertEquals("p10", shownPaths().get(0));
        assertEquals("p1", shownPaths().get(9));
        assertTrue(oldestBitmap.isRecycled());
        assertEquals(11, mCalls.size());
        assertEquals("add p10", mCalls.get(10));
    }

    @Test
    public void addSyncAppendsAndDropsTheEleventh() {
        for (int i = 0; i < 10; i++) {
            mAdapter.addSync(info("p" + i));
        }
        OppoTimelineInfo eleventh = info("p10");
        Bitmap bitmap = eleventh.getBitmap();
        // With ten already shown, the eleventh addSync is refused. The list stays p0 to p9, the
        // new entry's bitmap is recycled and no call is recorded for it.
        mAdapter.addSync(eleventh);
        assertEquals(10, mAdapter.size());
        assertEquals("p0", shownPaths().get(0));
        assertEquals("p9", shownPaths().get(9));
        assertTrue(bitmap.isRecycled());
        assertEquals("addSync p9", mCalls.get(9));
        assertEquals(10, mCalls.size());
    }

    @Test
    public void removeByPathFillsTheLastPlaceWithTheNextOlderPicture() throws Exception {
        String p0 = shownPicture("0.jpg", T);
        String p1 = shownPicture("1.jpg", T - 1000);
        // p2 is written to the album but never shown, and is older than both shown pictures, so it
        // is the candidate to fill the freed place.
        String p2 = picture("2.jpg", T - 2000);
        Bitmap removed = mAdapter.getOppoTimelineInfoByPath(p0).getBitmap();
        mCalls.clear();
        // Removing p0 moves p1 to the front and appends p2. The single remove call carries the
        // filling entry, not the removed one.
        mAdapter.remove(p0, false, SIZE, PHOTO);
        assertEquals(List.of(p1, p2), shownPaths());
        assertTrue(removed.isRecycled());
        assertEquals(List.of("remove 0 " + p2), mCalls);
        mAdapter.remove("not shown", false, SIZE, PHOTO);
        assertEquals(2, mAdapter.size());
    }

    // moved out while the album holds nothing to fill its place (a newer picture of another size,
    // the rest shown: the need flag is set): it leaves the timeline all the same
    @Test
    public void pictureMovedOutLeavesTheTimeline() throws Exception {
        String p0 = shownPicture("0.jpg", T);
        String p1 = shownPicture("1.jpg", T - 1000);
        // Asserted so the test fails here if p0 is still in the album.
        assertTrue(new File(p0).renameTo(mFolder.newFile("moved.jpg")));
        FileOutputStream out = new FileOutputStream(new File(mAlbum, "other.jpg"));
        Bitmap.createBitmap(SIZE[1], SIZE[0], Bitmap.Config.ARGB_8888)
                .compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        mCalls.clear();
        mAdapter.remove(p0, true, SIZE, PHOTO);
        assertEquals(List.of(p1), shownPaths());
        // The removal is still reported as one remove call, with null in place of a filling entry.
        assertEquals(List.of("remove 0 null"), mCalls);
    }

    @Test
    public void removeAllRecyclesAndNotifies() {
        mAdapter.add(info("p0"));
        Bitmap bitmap = mAdapter.getOppoTimelineInfoList().get(0).getBitmap();
        mCalls.clear();
        // One removeAll call covers the whole clear, and the entry's bitmap is recycled.
        mAdapter.removeAll();
        assertEquals(0, mAdapter.size());
        assertTrue(bitmap.isRecycled());
        assertEquals(List.of("removeAll"), mCalls);
    }

    @Test(expected = IllegalStateException.class)
    public void registeringACallbackTwiceThrows() {
        // setUp has already registered mCallback, so this is the second registration.
        mAdapter.registerCallback(mCallback);
    }
}
