/*
 * Stand-in for android-gif-drawable's pl.droidsonroids.gif.GifImageView (the served artifact is
 * Android-native code that cannot load on this JVM): an ImageView that shows a GIF given to
 * setImageURI as an animated GifDrawable.
 */
package pl.droidsonroids.gif;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;

public class GifImageView extends ImageView {

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** A GIF is decoded into a GifDrawable; any other picture is left to ImageView. */
    @Override
    public void setImageURI(Uri uri) {
        if (uri != null) {
            try {
                setImageDrawable(new GifDrawable(getContext().getContentResolver(), uri));
                return;
            } catch (IOException e) {
                // not a readable GIF
            }
        }
        super.setImageURI(uri);
    }
}
