/*
 * Stand-in for android-gif-drawable's pl.droidsonroids.gif.GifDrawable (the served artifact is
 * Android-native code that cannot load on this JVM): decodes the whole GIF up front with the
 * project's com.lordavia.gifmaker.GifProcessor and plays its frames with their delays on the
 * main looper, drawing the current frame scaled to the bounds. Data that is not a GIF throws
 * IOException, as the library does.
 */
package pl.droidsonroids.gif;

import android.content.ContentResolver;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.lordavia.gifmaker.GifProcessor;
import com.lordavia.gifmaker.utils.FileUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GifDrawable extends Drawable implements Animatable {
    private final Bitmap[] frames;
    private final int[] delays;
    private final int width;
    private final int height;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AnimationListener> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean running = true;
    private boolean scheduled = false;
    private int current = 0;
    private int loopNumber = 0;
    private float speed = 1f;

    // Shows the next frame; the next draw schedules the one after
    private final Runnable advance = new Runnable() {
        @Override
        public void run() {
            scheduled = false;
            if (!running) return;
            current++;
            if (current == frames.length) {
                current = 0;
                for (AnimationListener listener : listeners) {
                    listener.onAnimationCompleted(loopNumber);
                }
                loopNumber++;
            }
            invalidateSelf();
        }
    };

    public GifDrawable(String filePath) throws IOException {
        this(readAll(new FileInputStream(filePath)));
    }

    public GifDrawable(AssetManager assets, String assetName) throws IOException {
        this(readAll(assets.open(assetName)));
    }

    public GifDrawable(ContentResolver resolver, Uri uri) throws IOException {
        this(readAll(resolver.openInputStream(uri)));
    }

    public GifDrawable(byte[] bytes) throws IOException {
        GifProcessor processor = new GifProcessor();
        processor.read(bytes);
        width = processor.getWidth();
        height = processor.getHeight();
        int count = processor.getFrameCount();
        frames = new Bitmap[count];
        delays = new int[count];
        for (int i = 0; i < count; i++) {
            frames[i] = processor.getFrame(i);
            delays[i] = processor.getDelay(i);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            return FileUtils.readAllBytes(in);
        } finally {
            in.close();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawBitmap(frames[current], null, getBounds(), paint);
        if (running && !scheduled && frames.length > 1) {
            // Like browsers, a delay of 10 ms or less plays at 100 ms
            int delay = delays[current] <= 10 ? 100 : delays[current];
            scheduled = true;
            handler.postAtTime(advance, SystemClock.uptimeMillis() + (long) (delay / speed));
        }
    }

    @Override
    public void start() {
        if (running) return;
        running = true;
        invalidateSelf();
    }

    @Override
    public void stop() {
        running = false;
        handler.removeCallbacks(advance);
        scheduled = false;
    }

    public void pause() {
        stop();
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    public boolean isPlaying() {
        return running;
    }

    /** Plays faster (factor above 1) or slower (below 1) than the GIF's own delays. */
    public void setSpeed(float factor) {
        speed = factor;
    }

    /** A copy of frame i as the GIF shows it; the animation moves on from there. */
    public Bitmap seekToFrameAndGet(int index) {
        current = index;
        invalidateSelf();
        return frames[index].copy(Bitmap.Config.ARGB_8888, false);
    }

    public int getNumberOfFrames() {
        return frames.length;
    }

    public void addAnimationListener(AnimationListener listener) {
        listeners.add(listener);
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
