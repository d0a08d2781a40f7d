/*
 * Stand-in for Android's media provider (the device's MediaStore, authority "media"), used only
 * when the app runs under Robolectric, which has none. It is not part of the app and is not in
 * the manifest (on a device the system's provider owns "media"); the test side registers it:
 *
 *     Robolectric.buildContentProvider(MediaStoreProvider.class).create(MediaStore.AUTHORITY);
 *
 * One SQLite table "files" (in memory, one per registered instance) holds every row, as the real
 * provider does, with media_type telling images, audio and videos apart. It serves
 *   content://media/<volume>/images/media[/<id>]   (media_type 1)
 *   content://media/<volume>/audio/media[/<id>]    (media_type 2)
 *   content://media/<volume>/video/media[/<id>]    (media_type 3)
 *   content://media/<volume>/file[/<id>]           (every row)
 * for query, insert, update, delete, getType and openFile. As on a device:
 * - an insert with "_data" fills the display name, title, relative path, bucket and size from
 *   that path; an insert without "_data" places the file at
 *   <shared storage>/<relative_path or Pictures/, Movies/, Music/, Download/>/<_display_name>;
 * - delete removes the rows' files too;
 * - openFile opens the row's "_data" file (creating it and its folders for writing).
 */
package host.mediastore;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MediaStoreProvider extends ContentProvider {

    private static final String TABLE = "files";
    private static final int TYPE_ALL = 0;
    private static final int TYPE_IMAGE = 1;
    private static final int TYPE_AUDIO = 2;
    private static final int TYPE_VIDEO = 3;

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // A null name gives an in-memory database.
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT, title TEXT,"
                        + " mime_type TEXT, media_type INTEGER DEFAULT 0, bucket_display_name TEXT, bucket_id INTEGER,"
                        + " relative_path TEXT, volume_name TEXT DEFAULT 'external', date_added INTEGER,"
                        + " date_modified INTEGER, datetaken INTEGER, width INTEGER, height INTEGER, _size INTEGER,"
                        + " duration INTEGER, orientation INTEGER DEFAULT 0, is_pending INTEGER DEFAULT 0)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /**
     * The parts of a media uri: its media type and, for one row, its id (else -1).
     */
    private static final class Target {
        final int mediaType;
        final long id;

        Target(Uri uri) {
            // content://media/external/images/media/12 -> [external, images, media, 12]
            List<String> segments = uri.getPathSegments();
            if (segments.size() < 2) {
                throw new IllegalArgumentException("Unknown media uri " + uri);
            }
            String kind = segments.get(1);
            int next;
            if ("file".equals(kind)) {
                mediaType = TYPE_ALL;
                next = 2;
            } else if (segments.size() >= 3 && "media".equals(segments.get(2))) {
                if ("images".equals(kind)) {
                    mediaType = TYPE_IMAGE;
                } else if ("audio".equals(kind)) {
                    mediaType = TYPE_AUDIO;
                } else if ("video".equals(kind)) {
                    mediaType = TYPE_VIDEO;
                } else {
                    throw new IllegalArgumentException("Unknown media uri " + uri);
                }
                next = 3;
            } else {
                throw new IllegalArgumentException("Unknown media uri " + uri);
            }
            id = segments.size() > next ? Long.parseLong(segments.get(next)) : -1;
        }

        /**
         * The caller's selection narrowed to this uri's media type and row.
         */
        String where(String selection) {
            StringBuilder where = new StringBuilder();
            if (mediaType != TYPE_ALL) {
                where.append("media_type=").append(mediaType);
            }
            if (id != -1) {
                where.append(where.length() > 0 ? " AND " : "").append("_id=").append(id);
            }
            if (selection != null && !selection.isEmpty()) {
                where.append(where.length() > 0 ? " AND " : "").append("(").append(selection).append(")");
            }
            return where.length() > 0 ? where.toString() : null;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Target target = new Target(uri);
        Cursor cursor = helper.getReadableDatabase().query(TABLE, projection, target.where(selection), selectionArgs,
                null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        Target target = new Target(uri);
        if (target.id == -1) {
            return "vnd.android.cursor.dir/" + (target.mediaType == TYPE_IMAGE ? "image"
                    : target.mediaType == TYPE_AUDIO ? "audio" : target.mediaType == TYPE_VIDEO ? "video" : "file");
        }
        Cursor cursor = query(uri, new String[]{"mime_type"}, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Target target = new Target(uri);
        ContentValues row = new ContentValues(values);
        int mediaType = target.mediaType;
        if (mediaType == TYPE_ALL && row.containsKey("media_type")) {
            mediaType = row.getAsInteger("media_type");
        }
        row.put("media_type", mediaType);
        if (row.getAsString("_display_name") == null && row.getAsString("_data") == null) {
            row.put("_display_name", String.valueOf(System.currentTimeMillis()));
        }
        if (row.getAsString("_data") == null) {
            String relativePath = row.getAsString("relative_path");
            if (relativePath == null) {
                relativePath = (mediaType == TYPE_IMAGE ? Environment.DIRECTORY_PICTURES
                        : mediaType == TYPE_AUDIO ? Environment.DIRECTORY_MUSIC
                        : mediaType == TYPE_VIDEO ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_DOWNLOADS) + "/";
            }
            File file = new File(new File(storageRoot(), relativePath), row.getAsString("_display_name"));
            row.put("_data", file.getAbsolutePath());
        }
        fillFromPath(row);
        long now = System.currentTimeMillis() / 1000;
        if (row.getAsLong("date_added") == null) {
            row.put("date_added", now);
        }
        if (row.getAsLong("date_modified") == null) {
            row.put("date_modified", now);
        }
        if (row.getAsLong("datetaken") == null) {
            row.put("datetaken", row.getAsLong("date_added") * 1000);
        }
        long id = helper.getWritableDatabase().insertOrThrow(TABLE, null, row);
        Uri rowUri = ContentUris.withAppendedId(uri, id);
        getContext().getContentResolver().notifyChange(rowUri, null);
        return rowUri;
    }

    /**
     * The root of the shared storage, the folder that holds Pictures, Movies, ... On a device
     * that is Environment.getExternalStorageDirectory(); Robolectric keeps the public folders,
     * where the app writes its files, in another folder, so the root is taken from them.
     */
    private static File storageRoot() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile();
    }

    /**
     * Fills the columns that follow from "_data", as the media scanner would: name, title, folder
     * (relative path and bucket), and the mime type and size where they are missing.
     */
    private static void fillFromPath(ContentValues row) {
        File file = new File(row.getAsString("_data"));
        String name = file.getName();
        File folder = file.getParentFile();
        row.put("_display_name", name);
        if (row.getAsString("title") == null) {
            row.put("title", name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name);
        }
        row.put("bucket_display_name", folder.getName());
        row.put("bucket_id", folder.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode());
        String root = storageRoot().getAbsolutePath() + "/";
        String parent = folder.getAbsolutePath() + "/";
        if (parent.startsWith(root)) {
            row.put("relative_path", parent.substring(root.length()));
        }
        if (row.getAsString("mime_type") == null) {
            row.put("mime_type", mimeTypeOf(name));
        }
        if (row.getAsLong("_size") == null && file.exists()) {
            row.put("_size", file.length());
        }
    }

    private static String mimeTypeOf(String name) {
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        switch (extension) {
            case "gif":
                return "image/gif";
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            case "png":
                return "image/png";
            case "webp":
                return "image/webp";
            case "mp4":
                return "video/mp4";
            case "3gp":
                return "video/3gpp";
            default:
                return "application/octet-stream";
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        ContentValues row = new ContentValues(values);
        if (row.getAsString("_data") != null) {
            fillFromPath(row);
        }
        int count = helper.getWritableDatabase().update(TABLE, row, new Target(uri).where(selection), selectionArgs);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Target target = new Target(uri);
        List<String> paths = new ArrayList<>();
        Cursor cursor = helper.getReadableDatabase().query(TABLE, new String[]{"_data"}, target.where(selection), selectionArgs,
                null, null, null);
        try {
            while (cursor.moveToNext()) {
                paths.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        int count = helper.getWritableDatabase().delete(TABLE, target.where(selection), selectionArgs);
        for (String path : paths) {
            if (path != null) {
                new File(path).delete();
            }
        }
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (new Target(uri).id == -1) {
            throw new FileNotFoundException("No single row in " + uri);
        }
        Cursor cursor = query(uri, new String[]{"_data"}, null, null, null);
        String path;
        try {
            if (!cursor.moveToFirst() || cursor.getString(0) == null) {
                throw new FileNotFoundException("No file for " + uri);
            }
            path = cursor.getString(0);
        } finally {
            cursor.close();
        }
        File file = new File(path);
        if (mode.contains("w")) {
            file.getParentFile().mkdirs();
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }
}
