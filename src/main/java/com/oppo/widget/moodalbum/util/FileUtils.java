/*
 * Scans one picture directory, collects its PNG and JPEG files newest first, and decodes those
 * whose pixel size matches a given preview size into OppoTimelineInfo entries. getAllPic filters
 * the directory listing, getAllPicFiles wraps and orders it, and getPrivatePic and getOneWhenDel
 * walk that order. getOneWhenDel also crops and scales the chosen bitmap and looks up its
 * MediaStore Uri, which needs the Context stored by initialize. Other helpers test paths, delete
 * files and remove MediaStore rows.
 */
package com.oppo.widget.moodalbum.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.oppo.widget.moodalbum.camera.BitmapUtils;
import com.oppo.widget.moodalbum.camera.Storage;
import com.oppo.widget.moodalbum.view.timeline.OppoTimelineContainer;
import com.oppo.widget.moodalbum.view.timeline.OppoTimelineInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class FileUtils {
    /**
     * Set only by initialize; getOneWhenDel reads it for the Uri lookup, so initialize must run
     * first.
     */
    private static Context mContext;
    private static final String TAG = "FileUtils";
    private static final boolean DEBUG = false;

    public FileUtils() {

    }

    public static Uri MEDIAURI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    public static void initialize(Context context) {
        mContext = context;
    }
    /**
     * Returns up to num matching bitmaps, newest first; preview_size must hold a width and a
     * height, and with any other length nothing is kept.
     */
    public static ArrayList<OppoTimelineInfo> getPrivatePic(String pathFile,
            int num, int[] preview_size) {
        ArrayList<OppoPicFile> allPicFiles = getAllPicFiles(pathFile);
        ArrayList<OppoTimelineInfo> privatePics = new ArrayList<OppoTimelineInfo>();
        Bitmap bitmap = null;
        int index = 0;
        for (OppoPicFile f : allPicFiles) {
            // Every file is fully decoded just to compare its size; files that fail to decode give
            // null and are skipped without counting toward num.
            bitmap = BitmapFactory.decodeFile(f.getPath());
            if (bitmap == null || preview_size.length != 2) {
                continue;
            } else {
                if ((preview_size[0] != bitmap.getWidth())
                        || (preview_size[1] != bitmap.getHeight()))
                {
                    bitmap.recycle();
                    bitmap = null;
                    continue;
                }
                privatePics
                        .add(new OppoTimelineInfo(f.getCreateTime(), bitmap,f.getPath(),null));
            }
            // index counts only pictures that were kept, so with num 3 the loop stops after the
            // third match however many files were skipped.
            if (++index >= num) {
                break;
            }
        }
        return privatePics;
    }

    public static String getPicturepath(Context context) {
        return null;
    }

    public static ArrayList<String> getAllPic(String pathFile) {
        ArrayList<String> allPic = new ArrayList<String>();
        File dirFile = new File(pathFile);
        // Only direct children are listed, joined to the given path with the platform separator; a
        // missing path or a non-directory yields an empty list.
        if (dirFile.isDirectory() && dirFile.exists()) {
            String[] s = dirFile.list();
            for (int i = 0; i < s.length; i++) {
                String temps = pathFile + File.separator + s[i];
                if (isPicture(temps)) {
                    allPic.add(temps);
                }
            }
        }
        return allPic;
    }

    public static ArrayList<OppoPicFile> getAllPicFiles(String pathFile) {

        ArrayList<String> allPic = getAllPic(pathFile);

        ArrayList<OppoPicFile> allPicFile = new ArrayList<OppoPicFile>();

        for (String s : allPic) {
            allPicFile.add(new OppoPicFile(new File(s)));
        }

        // Newest first
        Collections.sort(allPicFile);
        // getPrivatePic and getOneWhenDel take pictures in this reversed compareTo order, so the
        // file placed first here is the first one they try.
        Collections.reverse(allPicFile);

        return allPicFile;

    }

    /**
     * Finds the first picture in getAllPicFiles order that is not in added and whose size matches
     * surface_preview_size. It returns that picture cropped and scaled for the timeline, with its
     * MediaStore Uri, or null when none qualifies. need must have at least one element and
     * receives a flag.
     */
    public static OppoTimelineInfo getOneWhenDel(String pathFile,
            ArrayList<OppoTimelineInfo> added, int[] need,
            int[] surface_preview_size, int[] timeline_img_size) {
        ArrayList<OppoPicFile> allPicFiles = getAllPicFiles(pathFile);
        // With fewer files on disk than entries already added, null is returned at once and no
        // file is examined.
        if (allPicFiles.size() < added.size()) {
            return null;
        }

        BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
        // inJustDecodeBounds makes the first decode read only outWidth and outHeight, so pictures
        // of the wrong size are rejected without allocating pixels.
        bmpFactoryOptions.inJustDecodeBounds = true;

        for (int i = 0; i < allPicFiles.size(); i++) {
            if (!isAdded(allPicFiles.get(i).getPath(), added)) {
                // need[0] is rewritten for every file looked at, so its final value comes from the
                // last one: 0 if that was a new picture among the first ten, 1 if it sat at index
                // 10 or later or was already added.
                if (i >= 10) {
                    need[0] = 1;
                } else {
                    need[0] = 0;
                }
                BitmapFactory.decodeFile(allPicFiles.get(i).getPath(),
                        bmpFactoryOptions);
                if (surface_preview_size[0] != bmpFactoryOptions.outWidth
                        || surface_preview_size[1] != bmpFactoryOptions.outHeight) {
                    continue;
                }
                Bitmap b = BitmapFactory.decodeFile(allPicFiles.get(i).getPath());
                if (b != null) {
                    Uri uri = getUriFromPath(mContext, allPicFiles.get(i).getPath());
                    float[] scale = new float[2];
                    // Each factor is the view size over the crop size; for example, with
                    // IMAGEVIEW_WIDTH 200 and timeline_img_size[0] 400, the width factor would be
                    // 0.5.
                    scale[0] = (OppoTimelineContainer.IMAGEVIEW_WIDTH * 1.0f)/timeline_img_size[0];
                    scale[1] = (OppoTimelineContainer.IMAGEVIEW_HEIGHT * 1.0f)/timeline_img_size[1];
                    b = BitmapUtils.cropBitmap(b,timeline_img_size,false);
                    b = BitmapUtils.resizeBitmapWithScale(b, scale, false);
                    return new OppoTimelineInfo(allPicFiles.get(i).getCreateTime(),
                            b, allPicFiles.get(i).getPath(),uri);
                }
            } else {
                need[0] = 1;

            }
        }
        return null;
    }

    /**
     * Paths are compared as exact strings, so the same file reached through a differently written
     * path counts as not added.
     */
    public static boolean isAdded(String str, ArrayList<OppoTimelineInfo> added) {
        for (OppoTimelineInfo iter: added)
        {
            if (iter.getPath().equals(str)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isPicture(String absolutepath) {
        boolean b = false;
        if (absolutepath != null) {
            File f = new File(absolutepath);
            if (f != null && f.exists() && !f.isDirectory()) {
                // The extension starts at the last dot and is lower-cased, so "IMG_1.JPG" passes
                // while "a.jpg.bak" and names without a dot do not.
                int i = absolutepath.lastIndexOf(".");
                if (-1 != i) {
                    String s = null;
                    if (-1 < i) {
                        s = absolutepath.substring(i);
                        s = s.toLowerCase();
                    }
                    if (s != null
                            && (s.equals(".png") || s.equals(".jpg") || s
                                    .equals(".jpeg"))) {
                        b = true;
                    }
                }
            }
        }
        return b;
    }

    public static boolean isPicture(File absolutepath) {
        if (absolutepath == null)
            return false;
        return isPicture(absolutepath.getAbsolutePath());
    }

    public static boolean isEmptyString(String s) {
        return ((s == null) || ("".equals(s)));

    }

    public static boolean isPrivatePic(String mPath, int[] surface_preview_size) {

        // The picture is fully decoded to compare its width and height with surface_preview_size,
        // which must have exactly two elements.
        if (!isEmptyString(mPath) && surface_preview_size.length == 2) {
            Bitmap sbitmap = BitmapFactory.decodeFile(mPath);
            if (sbitmap != null
                    && surface_preview_size[0] == sbitmap.getWidth()
                    && surface_preview_size[1] == sbitmap.getHeight()) {
                sbitmap.recycle();
                return true;
            }
        }
        return false;
    }

    public static void deleteFile(String s) {
        if (!isEmptyString(s)) {
            File f = new File(s);
            if (f.isFile() && f.exists()) {
                f.delete();
            }
        }
    }

    public static Uri getUriFromPath(Context context, String imagePath) {
        Uri mImageUri = null;
        long BUCKET_DEFAULT_ID = 0;
        // The bucket id is the String hashCode of the lower-cased internal storage path; when
        // Storage returns null the filter becomes BUCKET_ID = 0.
        if (Storage.getInternalSdDirectory() != null)
           BUCKET_DEFAULT_ID = Storage.getInternalSdDirectory().toLowerCase().hashCode();
        StringBuffer bucketFilter = new StringBuffer()
                .append(MediaStore.Images.Media.BUCKET_ID).append(" = ")
                .append(BUCKET_DEFAULT_ID);
        Cursor mCursor = null;
        try {
           mCursor = context.getContentResolver().query(MEDIAURI, null,
                               bucketFilter.toString(), null,
                               MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            if (mCursor != null) {
               mCursor.moveToFirst();
                // Rows are scanned one by one until DATA equals imagePath exactly; the row's _ID
                // is then appended to the images Uri, and when no row matches the result stays
                // null.
                while (!mCursor.isAfterLast()) {
                    String path = mCursor.getString(mCursor
                           .getColumnIndex(MediaStore.Images.Media.DATA));
                    if (imagePath.equals(path)) {
                        int imageId = mCursor.getInt(mCursor
                               .getColumnIndex(MediaStore.Images.Media._ID));
                       mImageUri = Uri.withAppendedPath(MEDIAURI, imageId +
                               "");
                        break;
                    } else {
                       mCursor.moveToNext();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mCursor != null) {
               mCursor.close();
            }
        }
        return mImageUri;
    }
    public static void deleteUriInMediaDB(Context context,String picPath) {
        try {
            // Removes every images row whose DATA column equals picPath; failures are printed and
            // ignored.
            context.getContentResolver().delete(MEDIAURI,
                    MediaStore.Images.Media.DATA + "=?",
                    new String[] { picPath });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
