/* Stand-in for Android-Image-Cropper's CropImage (com.theartofdev.edmodo.cropper, not served by
 * any registry here): a builder that starts CropImageActivity on a picture for a result, and the
 * reader of that result (the cropped picture's URI and the crop rectangle). */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;

public final class CropImage {
    static final String EXTRA_SOURCE = "CROP_IMAGE_EXTRA_SOURCE";
    static final String EXTRA_RESULT_URI = "CROP_IMAGE_EXTRA_RESULT_URI";
    static final String EXTRA_CROP_RECT = "CROP_IMAGE_EXTRA_CROP_RECT";

    private CropImage() {
    }

    /**
     * A builder for cropping the picture at the given URI.
     */
    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    /**
     * Reads the result CropImageActivity set; null when there is no result intent.
     */
    public static ActivityResult getActivityResult(Intent data) {
        if (data == null) return null;
        return new ActivityResult(data.getParcelableExtra(EXTRA_RESULT_URI),
                data.getParcelableExtra(EXTRA_CROP_RECT));
    }

    public static final class ActivityBuilder {
        private final Uri source;

        private ActivityBuilder(Uri source) {
            this.source = source;
        }

        /**
         * Starts the crop screen; its result comes back to the activity's onActivityResult under
         * requestCode.
         */
        public void start(Activity activity, int requestCode) {
            Intent intent = new Intent(activity, CropImageActivity.class);
            intent.putExtra(EXTRA_SOURCE, source);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    public static final class ActivityResult {
        private final Uri uri;
        private final Rect cropRect;

        ActivityResult(Uri uri, Rect cropRect) {
            this.uri = uri;
            this.cropRect = cropRect;
        }

        /**
         * The cropped picture, a PNG file in the app's cache directory.
         */
        public Uri getUri() {
            return uri;
        }

        /**
         * The rectangle that was cut out, in the source picture's pixels.
         */
        public Rect getCropRect() {
            return cropRect;
        }
    }
}
