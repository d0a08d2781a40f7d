/* Stand-in for Android-Image-Cropper's CropImageView (com.theartofdev.edmodo.cropper, not served
 * by any registry here): draws a picture fitted to the view with a crop rectangle over it; the user
 * drags a corner or an edge to resize the rectangle, or its inside to move it. The rectangle is
 * kept in the picture's pixels. */
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * A single View that fits the picture inside a margin of half the touch radius and keeps one crop
 * rectangle in picture pixels; the library's CropImageView is a FrameLayout holding an image view
 * and a separate overlay, and offers aspect ratios, guidelines and rotation, none of which exist
 * here.
 */
public class CropImageView extends View {
    private static final int LEFT = 1, TOP = 2, RIGHT = 4, BOTTOM = 8, MOVE = 16;

    private Bitmap bitmap;
    private final Rect cropRect = new Rect();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint shadePaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float touchRadius;
    // picture to view: view = picture * scale + offset
    private float scale = 1f;
    private float offsetX;
    private float offsetY;
    private int dragMode;
    private float lastX;
    private float lastY;
    private final RectF dragRect = new RectF();

    public CropImageView(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        touchRadius = 24 * density;
        shadePaint.setColor(0x99000000);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * density);
    }

    /**
     * Shows the picture with the crop rectangle around all of it.
     */
    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // The rectangle starts around the whole picture; the library's default starts it inset
        // from the edges by a padding ratio.
        cropRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        updateScale();
        invalidate();
    }

    public Bitmap getImageBitmap() {
        return bitmap;
    }

    /**
     * The crop rectangle in the picture's pixels.
     */
    public Rect getCropRect() {
        return new Rect(cropRect);
    }

    /**
     * Sets the crop rectangle (picture pixels), kept inside the picture.
     */
    public void setCropRect(Rect rect) {
        dragRect.set(rect);
        applyDragRect();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateScale();
    }

    private void updateScale() {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) return;
        float margin = touchRadius / 2;
        scale = Math.min((getWidth() - 2 * margin) / bitmap.getWidth(), (getHeight() - 2 * margin) / bitmap.getHeight());
        offsetX = (getWidth() - bitmap.getWidth() * scale) / 2;
        offsetY = (getHeight() - bitmap.getHeight() * scale) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) return;
        RectF image = new RectF(offsetX, offsetY, offsetX + bitmap.getWidth() * scale, offsetY + bitmap.getHeight() * scale);
        canvas.drawBitmap(bitmap, null, image, bitmapPaint);
        RectF crop = toView(cropRect);
        // Shade the picture outside the rectangle.
        canvas.drawRect(image.left, image.top, image.right, crop.top, shadePaint);
        canvas.drawRect(image.left, crop.bottom, image.right, image.bottom, shadePaint);
        canvas.drawRect(image.left, crop.top, crop.left, crop.bottom, shadePaint);
        canvas.drawRect(crop.right, crop.top, image.right, crop.bottom, shadePaint);
        canvas.drawRect(crop, borderPaint);
    }

    private RectF toView(Rect r) {
        return new RectF(offsetX + r.left * scale, offsetY + r.top * scale, offsetX + r.right * scale, offsetY + r.bottom * scale);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) return false;
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragMode = hitTest(x, y);
                dragRect.set(cropRect);
                lastX = x;
                lastY = y;
                return dragMode != 0;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (dragMode == 0) return false;
                float dx = (x - lastX) / scale;
                float dy = (y - lastY) / scale;
                lastX = x;
                lastY = y;
                drag(dx, dy);
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    dragMode = 0;
                    performClick();
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragMode = 0;
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * Which edges (or the whole rectangle) a touch at x, y takes hold of; 0 for none.
     */
    private int hitTest(float x, float y) {
        RectF crop = toView(cropRect);
        if (x < crop.left - touchRadius || x > crop.right + touchRadius
                || y < crop.top - touchRadius || y > crop.bottom + touchRadius) {
            return 0;
        }
        int mode = 0;
        if (Math.abs(x - crop.left) <= touchRadius) mode |= LEFT;
        else if (Math.abs(x - crop.right) <= touchRadius) mode |= RIGHT;
        if (Math.abs(y - crop.top) <= touchRadius) mode |= TOP;
        else if (Math.abs(y - crop.bottom) <= touchRadius) mode |= BOTTOM;
        if (mode == 0 && crop.contains(x, y)) mode = MOVE;
        return mode;
    }

    private void drag(float dx, float dy) {
        if (dragMode == MOVE) {
            // Moved whole, stopping at the picture's edges.
            dx = Math.max(-dragRect.left, Math.min(bitmap.getWidth() - dragRect.right, dx));
            dy = Math.max(-dragRect.top, Math.min(bitmap.getHeight() - dragRect.bottom, dy));
            dragRect.offset(dx, dy);
        } else {
            if ((dragMode & LEFT) != 0) dragRect.left = Math.min(dragRect.left + dx, dragRect.right - 1);
            if ((dragMode & RIGHT) != 0) dragRect.right = Math.max(dragRect.right + dx, dragRect.left + 1);
            if ((dragMode & TOP) != 0) dragRect.top = Math.min(dragRect.top + dy, dragRect.bottom - 1);
            if ((dragMode & BOTTOM) != 0) dragRect.bottom = Math.max(dragRect.bottom + dy, dragRect.top + 1);
            dragRect.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }
        applyDragRect();
    }

    /**
     * Rounds dragRect into cropRect, inside the picture and at least one pixel each way.
     */
    private void applyDragRect() {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int left = Math.max(0, Math.min(w - 1, Math.round(dragRect.left)));
        int top = Math.max(0, Math.min(h - 1, Math.round(dragRect.top)));
        // The rectangle may shrink to one pixel each way here, while the library keeps a minimum
        // crop window size.
        int right = Math.max(left + 1, Math.min(w, Math.round(dragRect.right)));
        int bottom = Math.max(top + 1, Math.min(h, Math.round(dragRect.bottom)));
        cropRect.set(left, top, right, bottom);
    }
}
