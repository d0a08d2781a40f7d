package com.lordavia.gifmaker;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.watermark.render.font.FontRepository;

import com.lordavia.core.AdBaseApplication;
import com.lordavia.gifmaker.f.ThumbnailRequestHandler;
import com.lordavia.gifmaker.utils.MediaStoreUtils;
import com.squareup.picasso.Picasso;

/**
 * The app: opens the default preferences for everyone to read, and gives Picasso the handler of
 * the album's "thumb://" thumbnails.
 */
public class GifMakerApplication extends AdBaseApplication {

    public static SharedPreferences preferences;

    @Override
    public void onCreate() {
        super.onCreate();
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        MediaStoreUtils.init(this);
        FontRepository.init(this);
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(this)
                    .addRequestHandler(new ThumbnailRequestHandler(this))
                    .build());
        } catch (IllegalStateException alreadySet) {
            // Only where one process creates the app more than once (Robolectric: once per test);
            // the Picasso set up by the first one, with this handler, stays.
        }
    }
}
