/*
 * Static file helpers: a timestamp file name, a media-scanner broadcast for a Uri, and reading a
 * stream fully into memory.
 */
package com.lordavia.gifmaker.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileUtils {

    public static String generateTimestampFileName(String extension) {
        // Gives 14 digits plus the extension, so "png" yields a name like fourteen digits followed
        // by ".png"; calls within one second produce the same name.
        String timestamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
        return timestamp + "." + extension;
    }

    public static void notifyMediaScanner(Context context, Uri uri) {
        Intent mediaScanIntent;
        // Asks the media scanner to index the item at this Uri so galleries can see it.
        mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(uri);
        context.sendBroadcast(mediaScanIntent);
    }

    public static byte[] readAllBytes(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buff  = new byte[16 * 1024];
        int readBytes = 0;
        // Reads in 16 KB chunks until end of stream; the stream is left open for the caller to
        // close.
        while ((readBytes = in.read(buff, 0, buff.length)) != -1) {
            bos.write(buff, 0, readBytes);
        }
        bos.flush();
        return bos.toByteArray();
    }
}
