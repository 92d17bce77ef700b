/*
 * Robolectric tests for FileUtils over one album folder: which files count as pictures, listing
 * them newest first by modification time, picking the newest pictures of the framed size, finding
 * the picture that fills a freed timeline place, and looking up or deleting MediaStore rows by
 * path. setUp points the storage property at a temporary folder, sets up the device, initialises
 * Storage and FileUtils, sets the timeline image size to 10 x 20 and creates the album directory
 * Storage reports. The picture helper writes blank images with a chosen modification time, which
 * the ordering tests depend on.
 */
package com.oppo.widget.moodalbum.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.oppo.widget.moodalbum.camera.Storage;
import com.oppo.widget.moodalbum.host.Launcher;
import com.oppo.widget.moodalbum.view.timeline.OppoTimelineContainer;
import com.oppo.widget.moodalbum.view.timeline.OppoTimelineInfo;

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
public class FileUtilsTest {
    // a picture of the framed size, the photo inside it, and the timeline's image size
    private static final int[] SIZE = {40, 60};
    private static final int[] PHOTO = {20, 40};
    /**
     * Base modification time; the other pictures sit whole seconds before or after it.
     */
    private static final long T = 1700000000000L;
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();
    private Context mContext;
    private File mAlbum;

    @Before
    public void setUp() throws Exception {
        System.setProperty(Launcher.STORAGE_PROPERTY, mFolder.newFolder("storage").getPath());
        Launcher.setUpDevice();
        mContext = RuntimeEnvironment.getApplication();
        Storage.initializeStoragePath(mContext);
        FileUtils.initialize(mContext);
        // The returned timeline bitmap is expected at this 10 x 20 size, not at the picture's
        // size.
        OppoTimelineContainer.IMAGEVIEW_WIDTH = 10;
        OppoTimelineContainer.IMAGEVIEW_HEIGHT = 20;
        mAlbum = new File(Storage.getInternalSdDirectory());
        mAlbum.mkdirs();
    }

    @After
    public void tearDown() {
        System.clearProperty(Launcher.STORAGE_PROPERTY);
    }

    /**
     * PNG only for a .png name; every other name, including .gif, .txt and none, gets JPEG bytes.
     * The modification time is asserted so that a failed set shows up here.
     */
    private String picture(String name, int[] size, long time) throws Exception {
        File file = new File(mAlbum, name);
        Bitmap bitmap = Bitmap.createBitmap(size[0], size[1], Bitmap.Config.ARGB_8888);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG,
                90, out);
        out.close();
        assertTrue(file.setLastModified(time));
        return file.getPath();
    }

    /**
     * Timeline entries carrying only a path, standing for pictures already on the timeline.
     */
    private static ArrayList<OppoTimelineInfo> shown(String... paths) {
        ArrayList<OppoTimelineInfo> list = new ArrayList<OppoTimelineInfo>();
        for (String path : paths) {
            list.add(new OppoTimelineInfo(0, null, path, null));
        }
        return list;
    }

    private static List<String> paths(List<OppoTimelineInfo> infos) {
        List<String> paths = new ArrayList<String>();
        for (OppoTimelineInfo info : infos) {
            paths.add(info.getPath());
        }
        return paths;
    }

    @Test
    public void isPictureTakesExistingPngJpgJpegFilesInAnyCase() throws Exception {
        // The check goes by name: png, jpg and jpeg are accepted in any case, while gif, .jpg.bak
        // and no extension are rejected although they hold image data. A directory named dir.jpg,
        // a missing file and null are all rejected.
        for (String name : new String[] {"a.png", "b.JPG", "c.Jpeg"}) {
            assertTrue(name, FileUtils.isPicture(picture(name, SIZE, T)));
        }
        for (String name : new String[] {"d.gif", "e.jpg.bak", "f"}) {
            assertFalse(name, FileUtils.isPicture(picture(name, SIZE, T)));
        }
        assertTrue(new File(mAlbum, "dir.jpg").mkdir());
        assertFalse(FileUtils.isPicture(new File(mAlbum, "dir.jpg")));
        assertFalse(FileUtils.isPicture(new File(mAlbum, "missing.jpg")));
        assertFalse(FileUtils.isPicture((String) null));
    }

    // by time, not by name, and not by the number of digits in the time (a 1999 picture is older)
    @Test
    public void allPicFilesAreNewestFirst() throws Exception {
        // 915000000000 has 12 digits against T's 13, so comparing the times as text would put it
        // wrong. The .txt file is the newest yet is left out.
        String old = picture("c.jpg", SIZE, 915000000000L);
        String older = picture("a.jpg", SIZE, T - 2000);
        String newest = picture("b.jpg", SIZE, T);
        picture("d.txt", SIZE, T + 1000);
        List<String> order = new ArrayList<String>();
        for (OppoPicFile f : FileUtils.getAllPicFiles(mAlbum.getPath())) {
            order.add(f.getPath());
        }
        assertEquals(List.of(newest, older, old), order);
    }

    @Test
    public void privatePicKeepsNumPicturesOfTheSizeNewestFirst() throws Exception {
        // Asking for 2 pictures of 40 x 60 skips the newer 60 x 40 one and the 3-byte file that
        // cannot be decoded, and keeps p1 and p2 but not the older p3. The entry's time is the
        // file's modification time, and its bitmap is 60 tall.
        String p1 = picture("1.jpg", SIZE, T - 1000);
        String p2 = picture("2.jpg", SIZE, T - 2000);
        picture("3.jpg", SIZE, T - 3000);
        picture("wrong.jpg", new int[] {SIZE[1], SIZE[0]}, T);
        FileOutputStream broken = new FileOutputStream(new File(mAlbum, "broken.jpg"));
        broken.write(new byte[] {1, 2, 3});
        broken.close();
        ArrayList<OppoTimelineInfo> pics = FileUtils.getPrivatePic(mAlbum.getPath(), 2, SIZE);
        assertEquals(List.of(p1, p2), paths(pics));
        assertEquals(T - 1000, pics.get(0).getTimelineTime());
        assertEquals(SIZE[1], pics.get(0).getBitmap().getHeight());
    }

    @Test
    public void oneWhenDelIsTheNextOlderPictureOfTheSizeNotShown() throws Exception {
        // p0 and p1 are shown and the 40 x 62 picture is skipped, so p3 is the next older picture
        // of the size. p3 comes with the uri of its MediaStore row, its time and a bitmap at the
        // 10 x 20 timeline size.
        String p0 = picture("0.jpg", SIZE, T);
        String p1 = picture("1.jpg", SIZE, T - 1000);
        picture("wrong.jpg", new int[] {SIZE[0], SIZE[1] + 2}, T - 2000);
        String p3 = picture("3.jpg", SIZE, T - 3000);
        picture("4.jpg", SIZE, T - 4000);
        Uri row = insertRow(p3);
        // A one-element array the call writes into; starting at -1 shows that it was written: 0
        // here.
        int[] need = {-1};
        OppoTimelineInfo info = FileUtils.getOneWhenDel(mAlbum.getPath(), shown(p0, p1), need, SIZE, PHOTO);
        assertEquals(p3, info.getPath());
        assertEquals(row, info.getUri());
        assertEquals(T - 3000, info.getTimelineTime());
        assertEquals(10, info.getBitmap().getWidth());
        assertEquals(20, info.getBitmap().getHeight());
        assertEquals(0, need[0]);
    }

    @Test
    public void oneWhenDelIsNullWhenEveryPictureIsShown() throws Exception {
        String p0 = picture("0.jpg", SIZE, T);
        String p1 = picture("1.jpg", SIZE, T - 1000);
        int[] need = {-1};
        // With every picture shown there is none to add: the result is null and need is 1. A shown
        // path with no file behind it changes nothing.
        assertNull(FileUtils.getOneWhenDel(mAlbum.getPath(), shown(p0, p1), need, SIZE, PHOTO));
        assertEquals(1, need[0]);
        assertNull(FileUtils.getOneWhenDel(mAlbum.getPath(), shown(p0, p1, "gone.jpg"), need, SIZE, PHOTO));
    }

    // the need flag tells a picture that was past the first ten
    @Test
    public void oneWhenDelPastTheFirstTenSetsNeed() throws Exception {
        // Ten pictures, one second apart, fill the first ten places; the eleventh, older still, is
        // returned with need 1.
        String[] shown = new String[10];
        for (int i = 0; i < 10; i++) {
            shown[i] = picture(i + ".jpg", SIZE, T - i * 1000);
        }
        String eleventh = picture("10.jpg", SIZE, T - 10000);
        int[] need = {-1};
        OppoTimelineInfo info = FileUtils.getOneWhenDel(mAlbum.getPath(), shown(shown), need, SIZE, PHOTO);
        assertEquals(eleventh, info.getPath());
        assertEquals(1, need[0]);
    }

    @Test
    public void uriFromPathThenDeletedRow() throws Exception {
        // Lookup finds p1's row and returns null for a path with no row. Deleting p0's row leaves
        // p1's in place.
        String p0 = picture("0.jpg", SIZE, T);
        String p1 = picture("1.jpg", SIZE, T);
        insertRow(p0);
        Uri row1 = insertRow(p1);
        assertEquals(row1, FileUtils.getUriFromPath(mContext, p1));
        assertNull(FileUtils.getUriFromPath(mContext, new File(mAlbum, "none.jpg").getPath()));
        FileUtils.deleteUriInMediaDB(mContext, p0);
        assertNull(FileUtils.getUriFromPath(mContext, p0));
        assertEquals(row1, FileUtils.getUriFromPath(mContext, p1));
    }

    /**
     * Adds a MediaStore image row whose DATA is the path and returns the new row's uri, which the
     * lookups are compared with.
     */
    private Uri insertRow(String path) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, path);
        return mContext.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }
}
