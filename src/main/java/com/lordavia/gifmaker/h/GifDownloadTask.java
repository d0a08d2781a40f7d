/*
 * Downloads an image URL through Glide's download API and reports the outcome to a
 * DownloadCallback rather than through the return value, which is null on every normal exit. When
 * checkType is set, it first makes a separate OkHttp GET to read the content-type header.
 * image/gif counts as a GIF, image/jpeg counts as not a GIF, and any other type is reported as an
 * error before any download.
 */
package com.lordavia.gifmaker.h;

import android.content.Context;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.concurrent.Callable;

public class GifDownloadTask implements Callable {
    private String url;
    /**
     * Held weakly so that a queued task does not keep the Context reachable.
     */
    private WeakReference<Context> contextRef;
    private boolean checkType;
    private DownloadCallback callback;

    public GifDownloadTask(boolean checkType, String url, Context context, DownloadCallback callback) {
        this.url = url;
        this.contextRef = new WeakReference<Context>(context);
        this.callback = callback;
        this.checkType = checkType;
    }

    @Override
    public Object call() throws IOException {
        boolean isGif = true;
        if (checkType) {
            OkHttpClient client = new OkHttpClient();
            Request.Builder builder = new Request.Builder();
            builder.get();
            builder.url(url);

            // Only the header decides the type; a missing header matches neither string and so
            // takes the error path.
            String type = client.newCall(builder.build()).execute().headers().get("content-type");
            // only GIF and JPEG responses are accepted
            if (!"image/gif".equals(type)) {
                if (!"image/jpeg".equals(type)) {
                    callback.onError();
                    return null;
                }
                isGif = false;
            }
        }

        File file = null;
        try {
            // Integer.MIN_VALUE for both sizes equals Glide's Target.SIZE_ORIGINAL, asking for the
            // original size; get blocks until the download finishes.
            file = com.bumptech.glide.Glide.with(contextRef.get())
                    .download(url)
                    .submit(Integer.MIN_VALUE, Integer.MIN_VALUE)
                    .get();
        } catch (Exception e) {
            // An ordinary exception is only logged here; file stays null, so onError runs below.
            e.printStackTrace();
        } catch (Throwable t) {
            // Throwables that are not Exceptions notify the callback first and are then rethrown
            // to the caller.
            callback.onError();
            throw t;
        }
        if (file != null) {
            callback.onComplete(file, isGif);
            return null;
        }
        callback.onError();
        return null;
    }
}
