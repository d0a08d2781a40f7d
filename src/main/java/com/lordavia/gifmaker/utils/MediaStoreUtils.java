package com.lordavia.gifmaker.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.lordavia.gifmaker.provider.Photo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the pictures of the device's MediaStore. Folders are MediaStore buckets, i.e.
 * the name of the folder a picture lies in, such as "GifMaker" in Pictures/GifMaker.
 * The application context is handed in once by init, at the app's start.
 */
public class MediaStoreUtils {

    private static final String[] PHOTO_COLUMNS = {
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.ORIENTATION};

    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    private static ContentResolver getResolver() {
        return appContext.getContentResolver();
    }

    /**
     * The pictures of one folder, newest first.
     */
    public static List<Photo> queryImages(String folder) {
        return queryPhotos(MediaStore.Images.Media.BUCKET_DISPLAY_NAME + "=?", new String[]{folder});
    }

    /**
     * The GIFs of one folder, or of every folder when folder is null, newest first.
     */
    public static List<Photo> queryGifs(String folder) {
        if (folder == null) {
            return queryPhotos(MediaStore.Images.Media.MIME_TYPE + "=?", new String[]{"image/gif"});
        }
        return queryPhotos(MediaStore.Images.Media.MIME_TYPE + "=? AND " + MediaStore.Images.Media.BUCKET_DISPLAY_NAME + "=?",
                new String[]{"image/gif", folder});
    }

    /**
     * Each row becomes a Photo as the pickers build them: its id and the
     * orientation (together the "thumb://id/orientation" thumbnail), the
     * "file://" path, and the row's content uri.
     */
    private static List<Photo> queryPhotos(String selection, String[] selectionArgs) {
        List<Photo> photos = new ArrayList<>();
        Cursor cursor = getResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PHOTO_COLUMNS,
                selection, selectionArgs, MediaStore.Images.Media.DATE_ADDED + " DESC, " + MediaStore.Images.Media._ID + " DESC");
        if (cursor == null) {
            return photos;
        }
        try {
            while (cursor.moveToNext()) {
                long id = cursor.getLong(0);
                Photo photo = new Photo();
                photo.setId(id);
                photo.setPath("file://" + cursor.getString(1));
                photo.setDisplayName(cursor.getString(2));
                photo.setOrientation(cursor.getInt(3));
                photo.setUri(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id));
                photos.add(photo);
            }
        } finally {
            cursor.close();
        }
        return photos;
    }

    /**
     * Removes the picture's MediaStore row; the media provider deletes its file with it.
     */
    public static void deleteUri(Uri uri) {
        getResolver().delete(uri, null, null);
    }

    /**
     * Copies the file into Pictures/folder under a new name, with the ending of its type (GIF
     * when its first bytes say so, else JPEG, the two the downloads accept), and registers the
     * copy in MediaStore. Returns the copy's content uri.
     */
    public static Uri saveFile(File file, String folder) throws IOException {
        String mimeType = readMimeType(file);
        String name = System.currentTimeMillis() + ("image/gif".equals(mimeType) ? ".gif" : ".jpg");
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folder);
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        File target = new File(dir, name);
        try (InputStream in = new FileInputStream(file); OutputStream out = new FileOutputStream(target)) {
            out.write(FileUtils.readAllBytes(in));
        }

        long now = System.currentTimeMillis() / 1000;
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, target.getAbsolutePath());
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
        values.put(MediaStore.Images.Media.SIZE, target.length());
        values.put(MediaStore.Images.Media.DATE_ADDED, now);
        values.put(MediaStore.Images.Media.DATE_MODIFIED, now);
        return getResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    private static String readMimeType(File file) throws IOException {
        byte[] head = new byte[3];
        InputStream in = new FileInputStream(file);
        try {
            int count = in.read(head);
            if (count >= 3 && head[0] == 'G' && head[1] == 'I' && head[2] == 'F') {
                return "image/gif";
            }
            if (count >= 2 && head[0] == (byte) 0xFF && head[1] == (byte) 0xD8) {
                return "image/jpeg";
            }
            throw new IOException("Not a GIF or JPEG picture: " + file);
        } finally {
            in.close();
        }
    }
}
