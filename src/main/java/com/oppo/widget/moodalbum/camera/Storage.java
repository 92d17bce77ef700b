/*
 * Tracks where captured photos are saved, either an internal or an external bucket directory, and
 * writes image files along with their MediaStore rows. initializeStoragePath must run first: it
 * builds both bucket paths and IDs, keeps the Context that the storage checks read, and sets the
 * place to internal. updateStoragePlace measures free space through getStorageStatus and
 * getAvailableStorage, may switch mStoragePlace, and records an override code; isStorageAvailable
 * then reads the resulting status. An image is saved either in one step with addImage, or in two
 * steps: newImage inserts a placeholder row whose path a later updateImage call fills with the
 * file and the remaining columns. Every field is static, so all callers share this state.
 */
package com.oppo.widget.moodalbum.camera;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.util.Log;

import com.oppo.os.OppoUsbEnvironment;
import com.oppo.widget.moodalbum.R;
import com.oppo.widget.moodalbum.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Only static members; callers use the class directly and never create an instance.
 */
public class Storage implements CameraConstant {
    private static final boolean DEBUG = false;
    private static final String TAG = "Storage";
    /**
     * Set by initializeStoragePath and read by the storage checks; after clearContext nulls it,
     * initializeStoragePath must run again before hasStorage, which dereferences it.
     */
    private static Context mContext;
    /**
     * Computed once, when the class loads, from the public DCIM directory.
     */
    public static final String DCIM = OppoEnvironment.getExternalStoragePublicDirectory(OppoEnvironment.DIRECTORY_DCIM).toString();
    /**
     * The bucket fields stay null until initializeStoragePath runs; the external pair also stays
     * null when no external SD directory exists.
     */
    protected static String EXTERNAL_IMAGE_BUCKET_ID = null;
    protected static String EXTERNAL_IMAGE_BUCKET_NAME = null;
    protected static String INTERNAL_IMAGE_BUCKET_ID = null;
    protected static String INTERNAL_IMAGE_BUCKET_NAME = null;
    /**
     * updateStoragePlace resets this to 0 on each call and may set a code from 1 to 7 depending on
     * which branch it takes; no other method in this class writes it.
     */
    public static int mStorageOverrideState = 0;
    /**
     * Holds a code from getStorageStatus: 0 means more than 10485760 bytes are free, 1 means at
     * most that many, 2 means the place is unusable or its size is unknown, and 3 means the size
     * lookup threw. Because it starts at 0, isStorageAvailable reports true before the first
     * updateStoragePlace call.
     */
    public static int mStorageStatus = 0;
    /**
     * Takes the values "uninitied", "internal", "external" or "invalid"; any value other than
     * "internal" makes path builders pick the external bucket.
     */
    public static String mStoragePlace = "uninitied";

    /**
     * Each bucket name is the SD directory path, a separator and the IMAGE_BUCKET_NAME resource
     * string. Each ID is String.valueOf of the lowercased name's hashCode, so it can be negative.
     * The place is set back to internal, even if updateStoragePlace had chosen external.
     */
    public static void initializeStoragePath(Context ctx) {
        if (OppoEnvironment.getExternalSdDirectory(ctx) != null) {
            EXTERNAL_IMAGE_BUCKET_NAME = OppoEnvironment.getExternalSdDirectory(ctx).getAbsolutePath() + File.separator + ctx.getResources().getString(R.string.IMAGE_BUCKET_NAME);
        }
        INTERNAL_IMAGE_BUCKET_NAME = OppoEnvironment.getInternalSdDirectory(ctx).getAbsolutePath() + File.separator + ctx.getResources().getString(R.string.IMAGE_BUCKET_NAME);
        if (EXTERNAL_IMAGE_BUCKET_NAME != null) {
            EXTERNAL_IMAGE_BUCKET_ID = String.valueOf(EXTERNAL_IMAGE_BUCKET_NAME.toLowerCase().hashCode());
        }
        INTERNAL_IMAGE_BUCKET_ID = String.valueOf(INTERNAL_IMAGE_BUCKET_NAME.toLowerCase().hashCode());
        mContext = ctx;
        mStoragePlace = "internal";
    }

    /**
     * Lazily rebuilds the paths from the stored Context when the internal name is null or empty,
     * so initializeStoragePath must have stored a Context earlier.
     */
    public static String getInternalSdDirectory() {
        if (INTERNAL_IMAGE_BUCKET_NAME == null || "".equals(INTERNAL_IMAGE_BUCKET_NAME)) {
            initializeStoragePath(mContext);
        }
        return INTERNAL_IMAGE_BUCKET_NAME;
    }

    /**
     * Writes the JPEG bytes to the file path for the current place, then inserts a MediaStore row
     * describing it. Returns null if the write fails or if the insert throws; otherwise it returns
     * the URI from the insert.
     */
    public static Uri addImage(ContentResolver c, String title, long date, Location location, int orientat, byte[] jpeg, int width, int height) {
        Uri uri;
        String path = generateFilepath(title);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            out.write(jpeg);
        } catch (Exception e) {
            Log.e(TAG, "Failed to write image", e);
            return null;
        } finally {
            try {
                out.close();
            } catch (Exception e) {
            }
        }
        // The 9 is only an initial capacity; a location adds two more columns.
        ContentValues values = new ContentValues(9);
        values.put(MediaStore.Images.Media.TITLE, title);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, title + ".jpg");
        values.put(MediaStore.Images.Media.DATE_TAKEN, date);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.ORIENTATION, orientat);
        values.put(MediaStore.Images.Media.DATA, path);
        values.put(MediaStore.Images.Media.SIZE, jpeg.length);
        values.put(MediaStore.Images.Media.WIDTH, width);
        values.put(MediaStore.Images.Media.HEIGHT, height);
        if (location != null) {
            values.put(MediaStore.Images.Media.LATITUDE, location.getLatitude());
            values.put(MediaStore.Images.Media.LONGITUDE, location.getLongitude());
        }
        uri = null;
        try {
            // A failed insert is logged and leaves uri null, but the file written above stays on
            // disk.
            uri = c.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Throwable t) {
            Log.e(TAG, "Failed to write MediaStore" + t);
        }
        return uri;
    }

    /**
     * For example, title "IMG_1" with place "internal" gives "<internal bucket>/IMG_1.jpg"; the
     * extension is always .jpg here, unlike getFilePath.
     */
    public static String generateFilepath(String title) {
        boolean isStorageInternal = "internal".equals(mStoragePlace);
        String str;
        if (isStorageInternal) {
            str = INTERNAL_IMAGE_BUCKET_NAME;
        } else {
            str = EXTERNAL_IMAGE_BUCKET_NAME;
        }
        return str + "/" + title + ".jpg";
    }

    /**
     * Creates DCIM/100ANDRO under the external SD directory when such a directory exists. mkdir
     * creates only the last path component, so this succeeds only when DCIM is already present.
     */
    public static void ensureOSXCompatible() {
        String testDirPath;
        File externalSdCard = OppoEnvironment.getExternalSdDirectory(mContext);
        if (externalSdCard != null) {
            testDirPath = externalSdCard.toString() + "/DCIM/100ANDRO";
            File testDir = new File(testDirPath);
            if (!testDir.exists() && !testDir.mkdir()) {
                Log.e(TAG, "create NNNAAAAA file: " + testDir.getPath() + " failed");
            }
        }
    }

    /**
     * When the state is mounted, returns the write probe's result if checkWriteAccess is set and
     * true otherwise. When it is not mounted, returns true only for a read-only mount with
     * checkWriteAccess off.
     */
    public static boolean hasInternalStorage(boolean checkWriteAccess) {
        String state = OppoEnvironment.getInternalSdState(mContext);
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (checkWriteAccess) {
                return checkInternalFsWritable();
            }
            return true;
        } else if (checkWriteAccess || !Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Probes writability by creating the internal DCIM directory if it is absent, then asking
     * canWrite.
     */
    private static boolean checkInternalFsWritable() {
        String directoryName = OppoEnvironment.getInternalSdDirectory(mContext).toString() + "/DCIM";
        File directory = new File(directoryName);
        if (!directory.isDirectory() && !directory.mkdirs()) {
            return false;
        }
        return directory.canWrite();
    }

    public static boolean hasStorage() {
        return hasStorage(true);
    }

    /**
     * Checks the primary external storage. A null state or a removed external SD card gives false.
     * For a mounted volume, read-only callers get true at once, and write callers get the result
     * of checkFsWritable.
     */
    public static boolean hasStorage(boolean requireWriteAccess) {
        boolean writable;
        String state = OppoEnvironment.getExternalStorageState();
        if (state == null) {
            return false;
        }
        // Dereferences mContext, so initializeStoragePath must already have run.
        if (OppoUsbEnvironment.isExternalSDRemoved(mContext.getApplicationContext())) {
            return false;
        }
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (!requireWriteAccess) {
                return true;
            }
            writable = checkFsWritable();
            // Both returns yield writable's value. The condition matters only because the ||
            // short-circuits: hasFreeSpace is queried only when the directory is not writable.
            if (writable || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state) || hasFreeSpace()) {
                return writable;
            }
            return false;
        } else if (requireWriteAccess || !Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Uses the external SD card's own state and directory, not the primary external storage that
     * checkFsWritable probes. Any StatFs failure leaves the result false.
     */
    private static boolean hasFreeSpace() {
        boolean result = false;
        String state = OppoEnvironment.getExternalSdState(mContext);
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            File externalSdCard = OppoEnvironment.getExternalSdDirectory(mContext);
            if (externalSdCard != null) {
                try {
                    // One available block is enough to count as free space.
                    if (new StatFs(externalSdCard.toString()).getAvailableBlocks() > 0) {
                        result = true;
                    }
                } catch (Exception e) {
                }
            }
        }
        return result;
    }

    /**
     * Same probe as checkInternalFsWritable, but on DCIM under the primary external storage
     * directory.
     */
    private static boolean checkFsWritable() {
        String directoryName = OppoEnvironment.getExternalStorageDirectory().toString() + "/DCIM";
        File directory = new File(directoryName);
        if (!directory.isDirectory()) {
            if (!directory.mkdirs()) {
                return false;
            }
        }
        return directory.canWrite();
    }

    /**
     * Re-evaluates the save location from free space. It can leave mStoragePlace as "internal",
     * "external" or "invalid", and it sets mStorageStatus and mStorageOverrideState to match.
     */
    public static void updateStoragePlace() {
        // Evaluated once, before any switching, so every later branch sees the external
        // writability as it was at entry.
        boolean hasStorage = hasStorage(true);
        boolean isStorageInternal = false;
        mStorageOverrideState = 0;
        // A place that was never set, or was marked invalid, is retried as internal.
        if ("uninitied".equals(mStoragePlace) || "invalid".equals(mStoragePlace)) {
            mStoragePlace = "internal";
        }
        if ("internal".equals(mStoragePlace)) {
            isStorageInternal = true;
        }
        mStorageStatus = getStorageStatus(mStoragePlace);
        switch (mStorageStatus) {
            // Current place is low on space (status 1).
            case 1:
                if (isStorageInternal) {
                    // Internal is low and external is writable, so external is tried: if external
                    // is also low, the code becomes 6 and the place "invalid"; if external has
                    // room, the code becomes 1 and external is kept; otherwise internal is
                    // restored with code 7.
                    if (hasStorage) {
                        mStoragePlace = "external";
                        mStorageStatus = getStorageStatus(mStoragePlace);
                        if (1 == mStorageStatus) {
                            mStorageOverrideState = 6;
                            mStoragePlace = "invalid";
                            break;
                        } else if (mStorageStatus == 0) {
                            mStorageOverrideState = 1;
                            break;
                        } else {
                            mStoragePlace = "internal";
                            mStorageOverrideState = 7;
                            break;
                        }
                    }
                    // Internal is low and external is not writable: internal stays, with code 7.
                    mStorageOverrideState = 7;
                    break;
                }
                // External was low, so internal is tried: if internal is also low, code 6 and
                // place "invalid"; if it has room, code 2; otherwise external is restored with
                // code 6.
                mStoragePlace = "internal";
                mStorageStatus = getStorageStatus(mStoragePlace);
                if (1 == mStorageStatus) {
                    mStorageOverrideState = 6;
                    mStoragePlace = "invalid";
                } else if (mStorageStatus == 0) {
                    mStorageOverrideState = 2;
                } else {
                    mStoragePlace = "external";
                    mStorageOverrideState = 6;
                }
                return;
            // Current place is unusable (status 2), so the other place is tried and mStoragePlace
            // stays switched in every sub-branch.
            case 2:
                if (isStorageInternal) {
                    mStoragePlace = "external";
                } else {
                    mStoragePlace = "internal";
                }
                mStorageStatus = getStorageStatus(mStoragePlace);
                // The other place has room: code 3 after moving from internal, 4 after moving from
                // external.
                if (mStorageStatus == 0) {
                    if (isStorageInternal) {
                        mStorageOverrideState = 3;
                        return;
                    } else {
                        mStorageOverrideState = 4;
                        return;
                    }
                } else if (1 == mStorageStatus) {
                    if (!isStorageInternal) {
                        mStorageOverrideState = 7;
                        return;
                    }
                    return;
                } else {
                    mStorageOverrideState = 5;
                    return;
                }
            // Status 0 (enough space) or 3 (lookup failed) keeps the place, with override code 0.
            default:
                return;
        }
    }

    /**
     * Maps free bytes to a status code. For example, 5 MiB (5242880) gives 1, 20 MiB gives 0, -1
     * gives 2 and -2 gives 3. Names "invalid", "uninitied" and null skip the lookup and give 2.
     */
    private static int getStorageStatus(String place) {
        int status = 2;
        if (place != null && !"invalid".equals(place) && !"uninitied".equals(place)) {
            long leftStorage = getAvailableStorage(place);
            if (-1 != leftStorage) {
                if (-2 == leftStorage) {
                    status = 3;
                } else if (10485760 >= leftStorage) {
                    status = 1;
                } else {
                    status = 0;
                }
            }
        }
        return status;
    }

    /**
     * Returns free bytes for "internal" or "external", -1 when the directory is missing, the
     * storage check fails or the place name is neither, and -2 when StatFs throws.
     */
    public static long getAvailableStorage(String place) {
        long avaiable = -1;
        boolean hasStorage = false;
        String directory = null;
        if ("internal".equals(place)) {
            File directoryFile = OppoEnvironment.getInternalSdDirectory(mContext);
            if (directoryFile == null) {
                return -1;
            }
            hasStorage = hasInternalStorage(true);
            directory = directoryFile.toString();
        } else if ("external".equals(place)) {
            File directoryFile = OppoEnvironment.getExternalSdDirectory(mContext);
            if (directoryFile == null) {
                return -1;
            }
            // The external check demands write access, through the no-argument hasStorage.
            hasStorage = hasStorage();
            directory = directoryFile.toString();
        }
        if (hasStorage) {
            try {
                StatFs s = new StatFs(directory);
                // The cast to long before multiplying prevents int overflow: 2,000,000 blocks ×
                // 4096 bytes = 8,192,000,000, beyond the int range.
                avaiable = (long) s.getAvailableBlocks() * s.getBlockSize();
            } catch (Exception e) {
                Log.e(TAG, "Fail to access statfs", e);
                return -2;
            }
        }
        return avaiable;
    }

    /**
     * True for statuses 0 and 1; false for 2 and 3, the codes getStorageStatus uses for an
     * unusable or unmeasurable place.
     */
    public static boolean isStorageAvailable() {
        return (-1 == mStorageStatus || 2 == mStorageStatus || 3 == mStorageStatus) ? false : true;
    }

    /**
     * Inserts a placeholder MediaStore row holding only the date, path and size; no file is
     * written. updateImage later writes the file at the same path and fills in the other columns
     * through the returned URI.
     */
    public static Uri newImage(ContentResolver c, String title, long date, int width, int height, String pictureFormat) {
        // New images always go to the internal bucket.
        String directory = INTERNAL_IMAGE_BUCKET_NAME;
        String suffixStr = null;
        // A null format or "jpeg" (any case) maps to .jpg and "raw" to .raw; any other format
        // returns null without touching MediaStore.
        if (pictureFormat == null || pictureFormat.equalsIgnoreCase("jpeg")) {
            suffixStr = ".jpg";
        } else if (pictureFormat.equalsIgnoreCase("raw")) {
            suffixStr = ".raw";
        } else {
            Log.e(TAG, "newImage, Invalid pictureFormat " + pictureFormat);
            return null;
        }
        String path = directory + "/" + title + suffixStr;
        ContentValues values = new ContentValues(4);
        values.put(MediaStore.Images.Media.DATE_TAKEN, date);
        values.put(MediaStore.Images.Media.DATA, path);
        values.put(MediaStore.Images.Media.WIDTH, width);
        values.put(MediaStore.Images.Media.HEIGHT, height);
        Uri uri = null;
        try {
            uri = c.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Throwable t) {
            Log.e(TAG, "Failed to new image = " + t);
        }
        return uri;
    }

    /**
     * Second half of newImage: it rebuilds the same internal path from title and format, so both
     * calls must pass the same title and format for the row's path to match the file written.
     */
    public static boolean updateImage(ContentResolver c, Uri uri, String title, Location location, int orientation, byte[] jpeg, int width, int height, String pictureFormat) {
        String directory = INTERNAL_IMAGE_BUCKET_NAME;
        String suffixStr = null;
        if (pictureFormat == null || pictureFormat.equalsIgnoreCase("jpeg")) {
            suffixStr = ".jpg";
        } else if (pictureFormat.equalsIgnoreCase("raw")) {
            suffixStr = ".raw";
        } else {
            Log.e(TAG, "updateImage Invalid pictureFormat " + pictureFormat);
            return false;
        }
        String path = directory + "/" + title + suffixStr;
        // The bytes are written to path + ".tmp" and then renamed onto the final name.
        String tmpFilePath = path + ".tmp";
        FileOutputStream out = null;
        try {
            File fileParent = new File(directory);
            if (!fileParent.exists()) {
                fileParent.mkdirs();
            }
            // Write to a temporary file first, then rename it into place.
            out = new FileOutputStream(tmpFilePath);
            out.write(jpeg);
            // Closing before the rename ensures the data is flushed to the temporary file first;
            // the close in finally covers the exception path.
            out.close();
            new File(tmpFilePath).renameTo(new File(path));
        } catch (Exception e) {
            Log.e(TAG, "updateImage Failed to write image", e);
            return false;
        } finally {
            try {
                out.close();
            } catch (Exception e) {
            }
        }
        // The date and path columns are not repeated here; the row keeps the values newImage
        // inserted.
        ContentValues values = new ContentValues(9);
        values.put(MediaStore.Images.Media.TITLE, title);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, title + suffixStr);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.ORIENTATION, orientation);
        values.put(MediaStore.Images.Media.SIZE, jpeg.length);
        values.put(MediaStore.Images.Media.WIDTH, width);
        values.put(MediaStore.Images.Media.HEIGHT, height);
        if (location != null) {
            values.put(MediaStore.Images.Media.LATITUDE, location.getLatitude());
            values.put(MediaStore.Images.Media.LONGITUDE, location.getLongitude());
        }
        try {
            // A failed update returns false, but the file already written at path remains.
            c.update(uri, values, null, null);
            return true;
        } catch (Throwable t) {
            Log.e(TAG, "updateImage Failed to update image" + t);
            return false;
        }
    }

    /**
     * Builds the same path as newImage and updateImage, except that the directory follows
     * mStoragePlace instead of always being the internal bucket; an unknown format gives null.
     */
    public static String getFilePath(String title, String pictureFormat) {
        boolean isStorageInternal = "internal".equals(mStoragePlace);
        String directory;
        if (isStorageInternal) {
            directory = INTERNAL_IMAGE_BUCKET_NAME;
        } else {
            directory = EXTERNAL_IMAGE_BUCKET_NAME;
        }
        String suffixStr = null;
        if (pictureFormat == null || pictureFormat.equalsIgnoreCase("jpeg")) {
            suffixStr = ".jpg";
        } else if (pictureFormat.equalsIgnoreCase("raw")) {
            suffixStr = ".raw";
        } else {
            Log.e(TAG, "updateImage Invalid pictureFormat " + pictureFormat);
            return null;
        }
        String path = directory + "/" + title + suffixStr;
        return path;
    }

    /**
     * Same flow as the byte-array updateImage, but the Bitmap is compressed to JPEG as it is
     * written.
     */
    public static boolean updateImage(ContentResolver c, Uri uri, String title, Location location, int orientation, Bitmap jpeg, int width, int height, String pictureFormat) {
        String directory = INTERNAL_IMAGE_BUCKET_NAME;
        String suffixStr = null;
        if (pictureFormat == null || pictureFormat.equalsIgnoreCase("jpeg")) {
            suffixStr = ".jpg";
        } else if (pictureFormat.equalsIgnoreCase("raw")) {
            suffixStr = ".raw";
        } else {
            Log.e(TAG, "updateImage Invalid pictureFormat " + pictureFormat);
            return false;
        }
        String path = directory + '/' + title + suffixStr;
        String tmpFilePath = path + ".tmp";
        FileOutputStream out = null;
        try {
            File fileParent = new File(directory);
            if (!fileParent.exists()) {
                fileParent.mkdirs();
            }
            // Write to a temporary file first, then rename it into place.
            out = new FileOutputStream(tmpFilePath);
            // Quality 90 on the 0–100 scale, so the byte count is known only after compressing.
            jpeg.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            new File(tmpFilePath).renameTo(new File(path));
        } catch (Exception e) {
            Log.e(TAG, "updateImage Failed to write image", e);
            return false;
        } finally {
            try {
                out.close();
            } catch (Exception e) {
            }
        }
        ContentValues values = new ContentValues(9);
        values.put(MediaStore.Images.Media.TITLE, title);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, title + suffixStr);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.ORIENTATION, orientation);
        // The size is read back from the renamed file, because the compressed length is not known
        // in advance.
        File result = new File(path);
        if (result.exists()) {
            values.put(MediaStore.Images.Media.SIZE, (int) result.length());
        }
        values.put(MediaStore.Images.Media.WIDTH, width);
        values.put(MediaStore.Images.Media.HEIGHT, height);
        if (location != null) {
            values.put(MediaStore.Images.Media.LATITUDE, location.getLatitude());
            values.put(MediaStore.Images.Media.LONGITUDE, location.getLongitude());
        }
        try {
            c.update(uri, values, null, null);
            return true;
        } catch (Throwable t) {
            Log.e(TAG, "updateImage Failed to update image = " + t);
            return false;
        }
    }

    /**
     * Overwrites the file at a caller-given path with the compressed Bitmap and updates only that
     * row's SIZE column. An empty path, as judged by FileUtils.isEmptyString, returns false at
     * once.
     */
    public static boolean updatePictureFile(ContentResolver c, Uri uri, String path, Bitmap jpeg, boolean recycle) {
        if (FileUtils.isEmptyString(path)) {
            Log.e(TAG, "updatePictureFile path = null");
            return false;
        }
        boolean isStorageInternal = "internal".equals(mStoragePlace);
        // The bucket directory for the current place is created if missing; the caller's path is
        // written as given.
        String directory = isStorageInternal ? INTERNAL_IMAGE_BUCKET_NAME : EXTERNAL_IMAGE_BUCKET_NAME;
        FileOutputStream out = null;
        try {
            File fileParent = new File(directory);
            if (!fileParent.exists()) {
                fileParent.mkdirs();
            }
            out = new FileOutputStream(path);
            jpeg.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (Exception e) {
            Log.e(TAG, "updateImage Failed to write image", e);
            return false;
        } finally {
            try {
                out.close();
            } catch (Exception e) {
                Log.e(TAG, "updateImage close file error", e);
                // A failure while closing the stream in finally also reports false.
                return false;
            }
        }
        // When the file does not exist, the update runs with no columns set.
        ContentValues values = new ContentValues(1);
        File result = new File(path);
        if (result.exists()) {
            values.put(MediaStore.Images.Media.SIZE, (int) result.length());
        }
        try {
            c.update(uri, values, null, null);
            return true;
        } catch (Throwable t) {
            Log.e(TAG, "updateImage Failed to update image = " + t);
            return false;
        }
    }

    /**
     * Any Throwable from the delete is caught and logged with the URI, so callers get no failure
     * signal.
     */
    public static void deleteImage(ContentResolver c, Uri uri) {
        try {
            c.delete(uri, null, null);
        } catch (Throwable e) {
            Log.e(TAG, "deleteImage Failed to delete image: " + uri);
        }
    }

    /**
     * Drops the stored Context; initializeStoragePath must run again before the storage checks
     * that read it.
     */
    public static void clearContext() {
        mContext = null;
    }
}
