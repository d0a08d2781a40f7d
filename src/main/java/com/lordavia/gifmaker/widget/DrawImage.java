/*
 * A transparent overlay bitmap, sized to the view, on which the user paints or erases freehand
 * strokes, with a bounded undo and redo history. setSize and a drawable must be set before
 * initialize, which turns the drawable into a nearly transparent bitmap scaled to the view and
 * builds the canvas and paint that touch handling draws into. Touch moves draw smoothed curves
 * straight into that bitmap, and on release a copy of the path and paint is stored as a Stroke.
 * Undo and redo move strokes between two lists and rebuild the bitmap from the remaining ones,
 * while onDraw draws the bitmap over the image and the listener hears of each change.
 */
package com.lordavia.gifmaker.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.view.MotionEventCompat;

import java.util.ArrayList;
import java.util.List;

public class DrawImage extends AppCompatImageView {
    float touchX;
    float touchY;
    private Drawable drawable;
    private Bitmap bitmap;
    private Paint paint;
    private Canvas canvas;
    private Xfermode srcXfermode;
    private Xfermode clearXfermode;
    private Path path;
    /**
     * Created on each touch-down; it shares the live path and paint rather than copies of them.
     */
    private Stroke currentStroke;
    private float lastX;
    private float lastY;
    private int paintWidth;
    private DrawListener listener;

    // 1 draws, any other value erases
    private int mode = 1;

    /**
     * Set by setSize. onMeasure reports these as the view size and initialize scales the overlay
     * bitmap to them, so setSize must come before both.
     */
    int viewWidth;
    int viewHeight;

    public void setSize(int width, int height) {
        this.viewWidth = width;
        this.viewHeight = height;
    }

    /**
     * Finished strokes, oldest first, capped at 20 by saveStroke; each one owns its own copies of
     * a path and paint.
     */
    public List<Stroke> strokes;
    /**
     * Stack of undone strokes; the last entry is the next one redo restores.
     */
    public List<Stroke> undoneStrokes;


    public DrawImage(Context context) {
        this(context, null);
    }

    public DrawImage(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DrawImage(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    // Copies the bitmap with the given alpha on every pixel except the first, which stays transparent
    private Bitmap applyAlpha(Bitmap sourceImg, int alpha) {
        // Example: with alpha 1, a source pixel of 0xFF3366CC becomes 0x013366CC, which keeps its
        // colour at 1/255 opacity.
        int[] argb = new int[sourceImg.getWidth() * sourceImg.getHeight()];
        int[] result = new int[sourceImg.getWidth() * sourceImg.getHeight()];
        Bitmap alphaBitmap = Bitmap.createBitmap(sourceImg.getWidth(), sourceImg.getHeight(), Bitmap.Config.ARGB_8888);
        sourceImg.getPixels(argb, 0, sourceImg.getWidth(), 0, 0, sourceImg.getWidth(), sourceImg.getHeight());
        for (int i = 1; i < argb.length; i++) {
            result[i] = (alpha << 24) | (argb[i] & 0x00FFFFFF);
        }
        alphaBitmap.setPixels(result, 0, alphaBitmap.getWidth(), 0, 0, alphaBitmap.getWidth(), alphaBitmap.getHeight());
        return alphaBitmap;
    }

    private Bitmap toBitmap(Drawable drawable) {
        // A BitmapDrawable returns its own bitmap. Any other drawable is rendered at its intrinsic
        // size into ARGB_8888, or into RGB_565 if it reports itself opaque.
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        } else {
            int width = drawable.getIntrinsicWidth();
            int height = drawable.getIntrinsicHeight();

            Bitmap bitmap = Bitmap.createBitmap(width, height,
                    drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                            : Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
            return bitmap;
        }
    }

    private void drawCachedBitmap(Canvas canvas) {
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, 0, 0, null);
        }
    }

    private void redrawStrokes() {
        if (strokes != null) {
            // Wipes the whole bitmap, including the faint image copy made in initialize, then
            // replays the remaining strokes oldest first with their saved paints. Erase strokes
            // therefore clear only what earlier strokes drew.
            bitmap.eraseColor(Color.TRANSPARENT);
            for (Stroke stroke : strokes) {
                canvas.drawPath(stroke.path, stroke.paint);
            }
            invalidate();
        }
        if (listener != null) {
            listener.onChanged();
        }
    }

    private void saveStroke() {
        // At 20 strokes the oldest is dropped before the new one is added. The bitmap is not
        // redrawn here, so the dropped stroke's pixels stay until a later undo or redo replays the
        // list.
        if (strokes.size() == 20) {
            strokes.remove(0);
        }
        // Copies are needed because onTouchEvent resets the path right after this call, and the
        // shared paint changes with later colour, width or mode calls. Without them, stored
        // strokes would replay empty or with the current settings.
        Path newPath = new Path(path);
        Paint newPaint = new Paint(paint);
        Stroke stroke = new Stroke();
        stroke.path = newPath;
        stroke.paint = newPaint;
        strokes.add(stroke);
        // A new stroke ends the redo history.
        undoneStrokes.clear();
        if (listener != null) {
            listener.onChanged();
        }
    }

    public boolean canRedo() {
        int count = undoneStrokes == null ? 0 : undoneStrokes.size();
        return count > 0;
    }

    public boolean canUndo() {
        int count = strokes == null ? 0 : strokes.size();
        return count > 0;
    }

    public void clear() {
        // Before initialize there is no bitmap, so nothing is cleared, but the listener is still
        // notified.
        if (bitmap != null) {
            if (undoneStrokes != null) {
                undoneStrokes.clear();
            }
            if (strokes != null) {
                strokes.clear();
            }
            bitmap.eraseColor(Color.TRANSPARENT);
            this.invalidate();
        }
        if (listener != null) {
            listener.onChanged();
        }
    }

    public Bitmap exportBitmap() {
        // Draws the whole view, background and image included, into a new bitmap the size of the
        // overlay; initialize must have run first, or bitmap is null.
        Bitmap b = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        this.draw(c);
        return b;
    }

    public void initialize() {
        drawable = getDrawable();
        bitmap = toBitmap(drawable);
        strokes = new ArrayList<Stroke>();
        undoneStrokes = new ArrayList<Stroke>();
        this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // With alpha 1 of 255 the image is nearly invisible in the overlay, while super.onDraw
        // still shows the drawable beneath it.
        bitmap = applyAlpha(bitmap, 1);

        // 调整bitmap大小
        Matrix matrix = new Matrix();
        // Float division matters here: with setSize(800, 450), a 400x300 image gets factors 2.0
        // and 1.5, where integer division would give 1. The two axes scale independently, so the
        // aspect ratio is not kept.
        matrix.postScale(viewWidth / (float)bitmap.getWidth(), viewHeight / (float)bitmap.getHeight());
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        canvas = new Canvas(bitmap);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setFilterBitmap(true);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(20);
        paint.setColor(Color.RED);
        // SRC writes the stroke colour over overlay pixels, while CLEAR sets them to transparent,
        // which is how erasing works.
        srcXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC);
        clearXfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
        paint.setXfermode(srcXfermode);
        invalidate();

    }

    public void redo() {
        int count = undoneStrokes == null ? 0 : undoneStrokes.size();
        if (count > 0) {
            Stroke stroke = undoneStrokes.remove(count - 1);
            strokes.add(stroke);
            redrawStrokes();
        }
        if (listener != null) {
            listener.onChanged();
        }
    }

    public void undo() {
        int count = strokes == null ? 0 : strokes.size();
        if (count > 0) {
            // Moves the newest stroke onto the redo stack, then rebuilds the bitmap without it.
            Stroke stroke = strokes.remove(count - 1);
            if (undoneStrokes == null) {
                undoneStrokes = new ArrayList<>(20);
            }
            undoneStrokes.add(stroke);
            redrawStrokes();
        }
        if (listener != null) {
            listener.onChanged();
        }
    }

    public int getPaintColor() {
        return paint.getColor();
    }

    public DrawListener getmCallback() {
        return listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawCachedBitmap(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Ignores the measure specs and uses the setSize values, so the view is 0x0 until setSize
        // is called.
        setMeasuredDimension(viewWidth, viewHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = MotionEventCompat.getActionMasked(event);
        touchX = event.getX();
        touchY = event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Starts a fresh path at the touch point. The paint is the shared one, so the
                // stroke uses whatever colour, width and mode are current.
                currentStroke = new Stroke();
                this.path = new Path();
                currentStroke.path = this.path;
                currentStroke.paint = this.paint;
                lastX = touchX;
                lastY = touchY;
                path.moveTo(lastX, lastY);
                break;

            case MotionEvent.ACTION_UP:
                // Saves copies first, then resets the path; currentStroke holds the same path
                // object, so it is emptied too.
                saveStroke();
                path.reset();
                break;

            case MotionEvent.ACTION_MOVE:
                // Smooths the line by using the previous point as the control point and the
                // midpoint as the end. For example, last (10,10) and touch (20,30) add a curve
                // ending at (15,20). The whole path so far is drawn onto the overlay on each move.
                path.quadTo(lastX, lastY, (touchX + lastX) / 2, (touchY + lastY) / 2);
                canvas.drawPath(path, paint);
                lastX = touchX;
                lastY = touchY;
                break;
        }
        invalidate();
        // Consuming every event keeps MOVE and UP events arriving after DOWN.
        return true;
    }

    public void setMode(int mode) {
        if (this.mode != mode) {
            this.mode = mode;
            // Only future strokes change; saved strokes keep the xfermode in their copied paint.
            if (this.mode == 1) {
                paint.setXfermode(srcXfermode);
            } else {
                paint.setXfermode(clearXfermode);
            }
        }
    }

    public void setPaintColor(int color) {
        paint.setColor(color);
    }

    public void setPaintWidth(int width) {
        this.paintWidth = width;
        paint.setStrokeWidth(paintWidth);
    }

    public void setmCallback(DrawListener callback) {
        this.listener = callback;
    }

    public interface DrawListener {
        void onChanged();
    }

    class Stroke {
        public Path path;
        public Paint paint;
    }
}
