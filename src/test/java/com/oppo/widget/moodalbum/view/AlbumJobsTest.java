package com.oppo.widget.moodalbum.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.FileObserver;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.oppo.widget.moodalbum.R;
import com.oppo.widget.moodalbum.WidgetHarness;
import com.oppo.widget.moodalbum.view.timeline.OppoTimelineComposition;
import com.oppo.widget.moodalbum.view.timeline.OppoTimelineContainer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The album's jobs, run on the widget as the launcher hosts it. */
@RunWith(RobolectricTestRunner.class)
public class AlbumJobsTest {
    private static final long T0 = 1700000000000L;
    private static final long MINUTE = 60000L;
    private static final String DATE = "yyyy.MM.dd";
    // as the solid timeline formats it: android's kk counts the hours 0 to 23
    private static final String TIME = "kk:mm";

    @Rule public WidgetHarness harness = new WidgetHarness();

    // The album read after the first layout: the ten newest of the picture size, newest
    // first; a picture of another size is left out
    @Test public void showWidgetFillsTimelineFromAlbum() throws Exception {
        List<File> pictures = album(11);
        File odd = new File(harness.album(), "odd.jpg");
        WidgetHarness.writeJpeg(odd, 230, 350, Color.RED);
        odd.setLastModified(T0 + 11 * MINUTE);
        restart();
        List<File> expected = new ArrayList<File>(pictures.subList(1, 11));
        Collections.reverse(expected);
        assertEquals(expected, shown());
    }

    // An empty album: the default hint pictures and, on the solid timeline, today
    @Test public void showWidgetWithEmptyAlbumDrawsHintsAndToday() throws Exception {
        harness.start();
        assertEquals(0, harness.timeline().getChildCount());
        Recorder r = new Recorder(harness.timeline());
        harness.timeline().draw(r);
        assertTrue(r.drew(R.drawable.oppo_timelint_hint_default1));
        assertTrue(r.drew(R.drawable.oppo_timelint_hint_default2));
        long before = System.currentTimeMillis();
        List<String> solid = solidTexts();
        long after = System.currentTimeMillis();
        assertTrue(solid.toString(), solid.equals(dateTime(before)) || solid.equals(dateTime(after)));
    }

    // A drag past either end springs back; the solid timeline shows the picture in view
    @Test public void browseTimelineSpringsAtEndsAndShowsTimeInView() throws Exception {
        List<File> pictures = album(10);
        restart();
        OppoTimelineContainer t = harness.timeline();
        int top = t.getScrollY();
        int end = t.getChildAt(0).getBottom() + dp(40) - t.getHeight();
        drag(300, 500, false);
        assertTrue(t.getScrollY() < top);
        frames(100);
        assertEquals(top, t.getScrollY());
        drag(400, -2400, false);
        assertTrue(t.getScrollY() > end);
        frames(100);
        assertEquals(end, t.getScrollY());
        drag(50, 400, true);
        frames(150);
        assertEquals(top, t.getScrollY());
        // held still inside a picture: the one at the top of the timeline is in view
        drag(400, -760, false);
        View inView = null;
        for (int i = 0; i < t.getChildCount(); i++) {
            View c = t.getChildAt(i);
            if (c.getTop() < t.getScrollY() && t.getScrollY() < c.getBottom()) {
                inView = c;
            }
        }
        File picture = new File(((OppoTimelineComposition) inView.getTag()).getPath());
        assertEquals(dateTime(T0 + pictures.indexOf(picture) * MINUTE), solidTexts());
    }

    // A tap on a timeline picture opens the edit dialog in the launcher's window
    @Test public void openPictureShowsEditDialog() throws Exception {
        List<File> pictures = album(2);
        restart();
        Dialog dialog = open(pictures.get(1));
        assertTrue(dialog.isShowing());
        assertSame(harness.launcher, ((ContextWrapper) dialog.getContext()).getBaseContext());
        ImageView picture = dialog.findViewById(R.id.edit_picture);
        Bitmap bitmap = ((BitmapDrawable) picture.getDrawable()).getBitmap();
        assertTrue(BitmapFactory.decodeFile(pictures.get(1).getPath()).sameAs(bitmap));
        // the opening animation ends with the picture shown whole
        View frame = dialog.findViewById(R.id.edit_picture_ain_frame);
        assertEquals(Arrays.asList(1F, 1F, 0F, 0F), Arrays.asList(frame.getAlpha(), frame.getScaleX(),
                frame.getTranslationX(), frame.getTranslationY()));
        assertEquals(text(R.string.share), ((TextView) dialog.findViewById(R.id.positiveButton)).getText());
        assertEquals(text(R.string.delete), ((TextView) dialog.findViewById(R.id.negativeButton)).getText());
    }

    // A picture whose file is gone gives a toast and no dialog
    @Test public void openPictureWhoseFileIsGoneGivesToast() throws Exception {
        List<File> pictures = album(2);
        restart();
        View child = child(pictures.get(0));
        assertTrue(pictures.get(0).delete());
        child.performClick();
        assertEquals(text(R.string.picture_not_exist), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    // A mood typed and the dialog left by a tap outside
    @Test public void writeMoodSavesItUnderThePhoto() throws Exception {
        List<File> pictures = album(2);
        restart();
        ImageView child = child(pictures.get(1));
        Bitmap before = ((BitmapDrawable) child.getDrawable()).getBitmap();
        Dialog dialog = open(pictures.get(1));
        TextView counts = type(dialog, "A happy day");
        assertEquals("11 / 25", counts.getText().toString());
        harness.click(rootOf(dialog));
        assertFalse(dialog.isShowing());
        assertTrue(moodPixels(pictures.get(1)) > 20);
        Bitmap after = ((BitmapDrawable) child.getDrawable()).getBitmap();
        assertNotSame(before, after);
        assertSame(after, ((OppoTimelineComposition) child.getTag()).getBitmap());
    }

    // Back (the dialog's cancel) saves the mood too
    @Test public void writeMoodSavedOnBack() throws Exception {
        List<File> pictures = album(2);
        restart();
        Dialog dialog = open(pictures.get(0));
        type(dialog, "Back home");
        dialog.onBackPressed();
        harness.settle();
        assertFalse(dialog.isShowing());
        assertTrue(moodPixels(pictures.get(0)) > 20);
        // after the launcher moved the widget; wide letters, broken between letters, take a
        // line more than the mood's width says
        harness.move();
        dialog = open(pictures.get(1));
        type(dialog, "\u0BA3".repeat(15));
        dialog.onBackPressed();
        harness.settle();
        assertFalse(dialog.isShowing());
        assertTrue(moodPixels(pictures.get(1)) > 20);
    }

    // Share saves the mood and starts a chooser for the picture's content Uri
    @Test public void shareSavesMoodAndStartsChooser() throws Exception {
        List<File> pictures = album(2);
        restart();
        Uri uri = insertRow(pictures.get(0));
        Dialog dialog = open(pictures.get(0));
        type(dialog, "Sunny");
        harness.click(dialog.findViewById(R.id.positiveButton));
        assertTrue(moodPixels(pictures.get(0)) > 20);
        Intent chooser = shadowOf(harness.launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Arrays.asList(Intent.ACTION_SEND, "image/*", uri),
                Arrays.asList(send.getAction(), send.getType(), send.<Uri>getParcelableExtra(Intent.EXTRA_STREAM)));
    }

    // Delete drops the picture, the next older one fills the last place, row and file go
    @Test public void deleteRemovesPictureRowAndFile() throws Exception {
        List<File> pictures = album(11);
        restart();
        File newest = pictures.get(10);
        insertRow(newest);
        Dialog dialog = open(newest);
        harness.click(dialog.findViewById(R.id.negativeButton));
        assertFalse(dialog.isShowing());
        List<File> expected = new ArrayList<File>(pictures.subList(0, 10));
        Collections.reverse(expected);
        assertEquals(expected, shown());
        assertFalse(newest.exists());
        assertEquals(0, rows(newest));
    }

    // The hint under the tenth picture opens the album in the gallery
    @Test public void moreInAlbumOpensGallery() throws Exception {
        album(10);
        restart();
        tapUnderLastPicture();
        Intent intent = shadowOf(harness.launcher).getNextStartedActivity();
        assertEquals("com.oppo.gallery3d.viewalbum", intent.getAction());
        assertEquals(harness.album().getAbsolutePath().toLowerCase().hashCode(),
                intent.getIntExtra("view-album-bucket-id", 0));
        assertEquals(Arrays.asList(CameraPreviewFrame.USER_ACTION_ENTER_APP_FROM_MOODALBUM),
                harness.launcher.getWorkspace().getUserActions());
    }

    // Under fewer than ten pictures there is no hint: the tap opens nothing
    @Test public void noMoreInAlbumUnderNinePictures() throws Exception {
        album(9);
        restart();
        tapUnderLastPicture();
        assertNull(shadowOf(harness.launcher).getNextStartedActivity());
        assertTrue(harness.launcher.getWorkspace().getUserActions().isEmpty());
    }

    // Pictures added, deleted and moved out by others
    @Test public void albumChangedByOthersUpdatesTimeline() throws Exception {
        List<File> pictures = album(3);
        restart();
        // Robolectric's observer reports no close-write nor move: they are handed to the widget's
        FileObserver observer = harness.widget().mFileObserver;
        File added = harness.albumPicture("added.jpg", T0 + 9 * MINUTE, Color.CYAN);
        observer.onEvent(FileObserver.CLOSE_WRITE, added.getName());
        harness.settle();
        assertEquals(Arrays.asList(added, pictures.get(2), pictures.get(1), pictures.get(0)), shown());
        assertTrue(pictures.get(2).delete());
        // a delete Robolectric's observer reports, on a thread of its own
        List<File> left = Arrays.asList(added, pictures.get(1), pictures.get(0));
        for (long end = System.currentTimeMillis() + 10000; !shown().equals(left)
                && System.currentTimeMillis() < end;) {
            harness.settle();
        }
        assertEquals(left, shown());
        assertTrue(pictures.get(1).renameTo(new File(harness.getRoot(), "moved.jpg")));
        observer.onEvent(FileObserver.MOVED_FROM, pictures.get(1).getName());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(Arrays.asList(added, pictures.get(0)), shown());
    }

    // A picture written to a ".tmp" copy by others, then renamed into the album
    @Test public void albumPictureRenamedIntoPlaceIsShown() throws Exception {
        List<File> pictures = album(1);
        restart();
        FileObserver observer = harness.widget().mFileObserver;
        File renamed = harness.albumPicture("renamed.jpg", T0 + MINUTE, Color.MAGENTA);
        observer.onEvent(FileObserver.CLOSE_WRITE, renamed.getName() + ".tmp");
        observer.onEvent(FileObserver.MOVED_TO, renamed.getName());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        harness.settle();
        assertEquals(Arrays.asList(renamed, pictures.get(0)), shown());
    }

    @Test public void storageChangeClearsAndReloadsTimeline() throws Exception {
        List<File> pictures = album(2);
        restart();
        Dialog dialog = open(pictures.get(0));
        TextView info = harness.view(R.id.info);
        storage(Environment.MEDIA_CHECKING, Intent.ACTION_MEDIA_CHECKING);
        assertFalse(dialog.isShowing());
        assertEquals(0, harness.timeline().getChildCount());
        assertEquals(text(R.string.no_storage), info.getText());
        storage(Environment.MEDIA_MOUNTED, Intent.ACTION_MEDIA_MOUNTED);
        assertEquals(Arrays.asList(pictures.get(1), pictures.get(0)), shown());
        assertEquals("", info.getText().toString());
        storage(Environment.MEDIA_UNMOUNTED, Intent.ACTION_MEDIA_UNMOUNTED);
        assertEquals(0, harness.timeline().getChildCount());
        assertEquals(text(R.string.no_storage), info.getText());
        storage(Environment.MEDIA_MOUNTED, Intent.ACTION_MEDIA_SCANNER_FINISHED);
        assertEquals("", info.getText().toString());
    }

    // ---- helpers

    private static int colour(int i) {
        return Color.rgb(250, 180 + 5 * i, 40);
    }

    // n pictures of the picture size, p0 the oldest
    private List<File> album(int n) throws Exception {
        if (harness.launcher == null) {
            harness.start();
        }
        List<File> pictures = new ArrayList<File>();
        for (int i = 0; i < n; i++) {
            pictures.add(harness.albumPicture("p" + i + ".jpg", T0 + i * MINUTE, colour(i)));
        }
        return pictures;
    }

    // the launcher closed and started again: the widget's first layout reads the album
    private void restart() throws Exception {
        harness.controller.pause().stop().destroy();
        harness.start();
    }

    private List<File> shown() {
        OppoTimelineContainer t = harness.timeline();
        List<File> files = new ArrayList<File>();
        for (int i = t.getChildCount() - 1; i >= 0; i--) {
            files.add(new File(((OppoTimelineComposition) t.getChildAt(i).getTag()).getPath()));
        }
        return files;
    }

    private ImageView child(File picture) {
        OppoTimelineContainer t = harness.timeline();
        for (int i = 0; i < t.getChildCount(); i++) {
            OppoTimelineComposition c = (OppoTimelineComposition) t.getChildAt(i).getTag();
            if (picture.getAbsolutePath().equals(c.getPath())) {
                return (ImageView) t.getChildAt(i);
            }
        }
        throw new AssertionError(picture + " not on the timeline");
    }

    private Dialog open(File picture) throws Exception {
        harness.click(child(picture));
        return ShadowDialog.getLatestDialog();
    }

    private static View rootOf(Dialog dialog) {
        return (View) dialog.findViewById(R.id.edit_button_frame).getParent();
    }

    private TextView type(Dialog dialog, String mood) throws Exception {
        harness.click(dialog.findViewById(R.id.edit_picture));
        TextView edit = dialog.findViewById(R.id.edit_mood);
        assertEquals(View.VISIBLE, edit.getVisibility());
        for (int i = 0; i < mood.length(); i++) {
            edit.append(mood.substring(i, i + 1));
        }
        return dialog.findViewById(R.id.text_counts);
    }

    // dark pixels in the left of the band under the photo, where the mood is written
    private int moodPixels(File picture) {
        Bitmap b = BitmapFactory.decodeFile(picture.getPath());
        int n = 0;
        for (int y = b.getHeight() - dp(60); y < b.getHeight(); y++) {
            for (int x = dp(10); x < b.getWidth() / 2; x++) {
                int c = b.getPixel(x, y);
                if (Color.red(c) + Color.green(c) + Color.blue(c) < 300) {
                    n++;
                }
            }
        }
        return n;
    }

    private Uri insertRow(File picture) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, picture.getAbsolutePath());
        return harness.launcher.getContentResolver().insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    private int rows(File picture) {
        Cursor c = harness.launcher.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Images.Media.DATA + "=?",
                new String[] {picture.getAbsolutePath()}, null);
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }

    // the storage's state changed and broadcast as the system does
    private void storage(String state, String action) throws Exception {
        ShadowEnvironment.setExternalStorageState(state);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action, Uri.fromFile(harness.storage)));
        harness.settle();
    }

    private String text(int id) {
        return harness.launcher.getString(id);
    }

    private int dp(int dp) {
        return Math.round(dp * harness.launcher.getResources().getDisplayMetrics().density);
    }

    private static List<String> dateTime(long time) {
        return Arrays.asList(DateFormat.format(DATE, time).toString(),
                DateFormat.format(TIME, time).toString());
    }

    // frames as the phone draws them, 16 ms or more apart: what is due runs, then the widget is
    // drawn (the timeline flings and hands the solid timeline its time while it draws); settle()
    // would spin on the spring, which posts itself until its time is up
    private void frames(int n) {
        CameraPreviewFrame w = harness.widget();
        Bitmap b = Bitmap.createBitmap(w.getWidth(), w.getHeight(), Bitmap.Config.ARGB_8888);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < n; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            for (int k = 0; k < 10 && !looper.isIdle(); k++) {
                looper.runOneTask();
            }
            w.draw(new Canvas(b));
        }
    }

    private List<String> solidTexts() {
        frames(1);
        View solid = harness.view(R.id.solid_time_line);
        Recorder r = new Recorder(solid);
        solid.draw(r);
        return r.texts;
    }

    // a finger on the timeline, from its y moved by dy in steps, released at once (fling) or
    // after holding still
    private void drag(int y, int dy, boolean fling) throws Exception {
        int x = dp(20);
        long down = SystemClock.uptimeMillis();
        touch(down, MotionEvent.ACTION_DOWN, x, y);
        int steps = fling ? 10 : 20;
        for (int i = 1; i <= steps; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(fling ? 2 : 20));
            touch(down, MotionEvent.ACTION_MOVE, x, y + dy * i / steps);
        }
        if (!fling) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            touch(down, MotionEvent.ACTION_MOVE, x, y + dy);
        }
        touch(down, MotionEvent.ACTION_UP, x, y + dy);
    }

    // the timeline pushed past its end springs back with the space for the hint under the last
    // picture, where the tap goes
    private void tapUnderLastPicture() throws Exception {
        drag(400, -2400, false);
        frames(100);
        OppoTimelineContainer t = harness.timeline();
        tap(harness.launcher.getResources().getDisplayMetrics().widthPixels / 2,
                t.getChildAt(0).getBottom() - t.getScrollY() + dp(20));
    }

    private void tap(int x, int y) throws Exception {
        long down = SystemClock.uptimeMillis();
        touch(down, MotionEvent.ACTION_DOWN, x, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        touch(down, MotionEvent.ACTION_UP, x, y);
        harness.settle();
    }

    // timeline coordinates, dispatched from the widget's root
    private void touch(long down, int action, int x, int y) {
        OppoTimelineContainer t = harness.timeline();
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action,
                x + t.getLeft(), y + t.getTop(), 0);
        harness.widget().dispatchTouchEvent(e);
        e.recycle();
    }

    /** A canvas on a bitmap of the view's size that keeps the texts and bitmaps drawn. */
    private static class Recorder extends Canvas {
        final List<String> texts = new ArrayList<String>();
        final List<Bitmap> bitmaps = new ArrayList<Bitmap>();

        Recorder(View v) {
            super(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            texts.add(text);
            super.drawText(text, x, y, paint);
        }

        @Override
        public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
            bitmaps.add(bitmap);
            super.drawBitmap(bitmap, src, dst, paint);
        }

        boolean drew(int drawable) {
            Bitmap expected = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication()
                    .getResources(), drawable);
            for (Bitmap b : bitmaps) {
                if (expected.sameAs(b)) {
                    return true;
                }
            }
            return false;
        }
    }
}
