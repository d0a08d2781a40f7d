/*
 * Serves image thumbnails from the platform media store to Picasso for URIs with the thumb scheme,
 * such as those built by Photo.getThumbUrl. Picasso calls canHandleRequest to route a request
 * here, then calls load. load reads the image id from the URI host and a rotation in degrees from
 * the first path segment, fetches the mini thumbnail, and rotates it when the angle is nonzero.
 */
package com.lordavia.gifmaker.f;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.provider.MediaStore;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

public class ThumbnailRequestHandler extends RequestHandler {

    private Context context;

    public ThumbnailRequestHandler(Context context) {
        this.context = context;
    }

    @Override public boolean canHandleRequest(Request data) {
        return "thumb".equals(data.uri.getScheme());
    }

    @Override public Result load(Request request, int networkPolicy) {
        String id = request.uri.getHost();
        int rotation = Integer.parseInt(request.uri.getPathSegments().get(0));
        Bitmap bitmap = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), Long.parseLong(id),
                MediaStore.Images.Thumbnails.MINI_KIND, null);

        // No thumbnail exists for this id, so no Result is produced.
        if (bitmap == null) {
            return null;
        }
        if (rotation != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            // The filter flag smooths the rotated pixels, and the new bitmap replaces the local
            // reference.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        return new Result(bitmap, Picasso.LoadedFrom.DISK);
    }
}
