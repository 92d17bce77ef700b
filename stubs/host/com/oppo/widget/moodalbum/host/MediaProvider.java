/*
 * Media provider stand-in, written for this project: the phone's MediaStore images table,
 * authority "media", over SQLite. It answers MediaStore.Images.Media.EXTERNAL_CONTENT_URI and its
 * rows' uris, and fills bucket_id (the String hashCode of the lower-cased parent directory of
 * _data) and bucket_display_name (that directory's name) from _data.
 */
package com.oppo.widget.moodalbum.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;

public class MediaProvider extends ContentProvider {
    private static final String TAG = "MediaProvider";
    private static final String TABLE = "images";
    private static final int IMAGES = 1;
    private static final int IMAGE_ID = 2;
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI(MediaStore.AUTHORITY, "external/images/media", IMAGES);
        URI_MATCHER.addURI(MediaStore.AUTHORITY, "external/images/media/#", IMAGE_ID);
    }

    private SQLiteOpenHelper mHelper;

    /**
     * The helper is given a null name, so SQLite keeps this table in memory and its rows last only
     * as long as this provider, unlike the device's media provider, which keeps them on storage.
     */
    @Override
    public boolean onCreate() {
        // the columns the widget writes and reads
        mHelper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " _data TEXT, _size INTEGER, _display_name TEXT, mime_type TEXT,"
                        + " title TEXT, datetaken INTEGER, orientation INTEGER, width INTEGER,"
                        + " height INTEGER, latitude DOUBLE, longitude DOUBLE,"
                        + " bucket_id INTEGER, bucket_display_name TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // The cursor gets no notification uri, and insert, update and delete notify no change,
        // unlike the device's media provider, so content observers of the images uri hear nothing
        // from this stub.
        return mHelper.getReadableDatabase().query(TABLE, projection, where(uri, selection),
                selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (URI_MATCHER.match(uri) != IMAGES) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        ContentValues row = new ContentValues(values);
        fillBucket(row);
        long id = mHelper.getWritableDatabase().insert(TABLE, null, row);
        return (id < 0) ? null : ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        ContentValues row = new ContentValues(values);
        fillBucket(row);
        return mHelper.getWritableDatabase().update(TABLE, row, where(uri, selection), selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return mHelper.getWritableDatabase().delete(TABLE, where(uri, selection), selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return (URI_MATCHER.match(uri) == IMAGE_ID) ? "vnd.android.cursor.item/image"
                : "vnd.android.cursor.dir/image";
    }

    // a row's uri selects that row, within the selection when there is one
    private static String where(Uri uri, String selection) {
        switch (URI_MATCHER.match(uri)) {
            case IMAGES:
                return selection;
            case IMAGE_ID:
                String byId = MediaStore.Images.Media._ID + " = " + ContentUris.parseId(uri);
                return TextUtils.isEmpty(selection) ? byId : byId + " AND (" + selection + ")";
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    private static void fillBucket(ContentValues values) {
        String data = values.getAsString(MediaStore.Images.Media.DATA);
        File parent = (data == null) ? null : new File(data).getParentFile();
        if (parent != null) {
            values.put(MediaStore.Images.Media.BUCKET_ID, parent.getPath().toLowerCase().hashCode());
            values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, parent.getName());
        }
    }
}
