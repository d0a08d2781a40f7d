/*
 * Shows one bitmap under a matrix built from scale, translation and rotation, with a dashed frame
 * and handle icons when the view is selected. setupSticker or setSticker turn StickerOptions into
 * the matrix and the corner and centre points; onDraw remaps those points each frame, and
 * dispatchTouchEvent hit-tests them to move, rotate, scale, flip or delete, keeping matrix and
 * options in step so setSticker can rebuild the same transform. Results reach one StickerListener.
 */
package com.lordavia.watermark.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

import app.watermark.render.GeometryUtil;

import com.lordavia.gifmaker.xiaomi.R;

/**
 * A sticker view, accepts a {@link Bitmap} object and places it on
 * top of the canvas with a dashed frame, and delete, resize and flip buttons.
 */

public class StickerView extends View {

    /**
     * One handle icon: its bitmap, size and pointIndex, the index of the x coordinate in points it
     * is centred on (y is the next entry).
     */
    private final class StickerHandle {
        int pointIndex = 0;
        int width, height;
        Bitmap bitmap;

        StickerHandle() {
        }

        StickerHandle(int resource, int index) {
            pointIndex = index;
            // A resource of -1 leaves the bitmap null and the size 0.
            if (resource != -1) {
                bitmap = BitmapFactory.decodeResource(
                        StickerView.this.getResources(),
                        resource);
                width = bitmap.getWidth();
                height = bitmap.getHeight();
            }
        }

        /**
         * Copies only the size; the caller sets pointIndex and bitmap.
         */
        StickerHandle copy() {
            StickerHandle copy = new StickerHandle();
            copy.width = this.width;
            copy.height = this.height;
            return copy;
        }
    }

    /**
     * Transform state that setSticker turns back into a matrix: scale about the origin, then
     * translate, then rotate about the centre.
     */
    public final static class StickerOptions {
        /**
         * Touch position of the last applied step, from which move and rotate deltas are measured.
         */
        float lastX = 0, lastY = 0;
        float rotation = 0;
        float translateX = 0, translateY = 0;
        float scale = 1f;
        /**
         * Toggled by the flip handle; setSticker with flipped options only notifies the listener,
         * it does not mirror again.
         */
        boolean flipped;
        boolean needsFlip = false; // flip the bitmap when these options are applied
    }

    public interface StickerListener {
        void onStickerDeleted(@NonNull View sticker);

        void onPathChanged(@NonNull String path);

        void onStickerTouched(View sticker);

        void onStickerChanged(@NonNull View sticker);

        void onTextEdit(@NonNull View sticker);
    }

    /**
     * Ten floats: four corners clockwise from top left, then the centre; basePoints in bitmap
     * space, points the same mapped by matrix.
     */
    private float[] basePoints;
    private float[] points;

    /**
     * The view's measured area, captured on the first touch; a move that would put the centre
     * outside it is dropped.
     */
    private RectF bounds;

    private Paint bitmapPaint;
    private Paint borderPaint;

    private Path borderPath;

    private Matrix matrix;
    private Bitmap bitmap;

    private StickerOptions options;

    private SparseArray<StickerHandle> handles;
    /**
     * When locked, the delete handle reports the path instead of deleting, and flipping is off and
     * its handle hidden.
     */
    private boolean locked;
    private boolean resizing;
    private boolean moving;
    private boolean deletePressed = false;
    private boolean flipping;
    private StickerListener listener;

    private boolean drawBorder = true;
    /**
     * The value "ISTEXT" makes the delete handle ask for a text edit instead of a delete.
     */
    private String path;

    private boolean allowEdit = true;


    public StickerView(Context context) {
        super(context);

        options = new StickerOptions();

        init();
    }

    private void init() {

        handles = new SparseArray<>();
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bitmapPaint.setFilterBitmap(true);

        borderPaint = new Paint(bitmapPaint);
        borderPaint.setStrokeWidth(10f);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.DKGRAY);
        borderPaint.setPathEffect(new DashPathEffect(new float[]{20f, 5f}, 0f));

        // Keys 2, 1 and 3 are what the hit tests and drawHandle use; point indices 0, 4 and 2
        // place delete at top left, resize at bottom right and flip at top right.
        handles.put(2, new StickerHandle(R.drawable.sticker_delete, 0));   // delete
        handles.put(1, new StickerHandle(R.drawable.sticker_resize, 4));   // resize
        StickerHandle flipHandle = new StickerHandle(R.drawable.sticker_flip, 2);
        handles.put(3, flipHandle);                                         // flip
        StickerHandle copy = flipHandle.copy();
        // Index 6 places this copy at the bottom-left corner.
        copy.pointIndex = 6;
        Matrix m = new Matrix();
        m.postRotate(90);
        copy.bitmap = Bitmap.createBitmap(flipHandle.bitmap,
                0, 0,
                copy.width, copy.height, // flipHandle and copy has same size
                m, true);
        handles.put(4, copy);                                               // rotated flip

        borderPath = new Path();
        setFocusable(true);
    }

    /*==================== 设置贴纸的方法 ======================*/
    public Bitmap getBitmapOrCopy(boolean copy) {
        // With copy false the view's own bitmap is returned, so recycling it affects this view.
        if (copy)
            return Bitmap.createBitmap(bitmap);
        return bitmap;
    }

    /**
     * Afterwards onDraw skips drawing because bitmap is null.
     */
    public void recycleBitmap() {
        bitmap.recycle();
        bitmap = null;
    }

    public void setupSticker(@NonNull Bitmap stickerBitmap, int viewWidth, int viewHeight, float mScale, boolean mLocked, Matrix mMatrix) {
        locked = mLocked;
        options.scale = mScale;
        // The matrix passed in becomes the view's own and is reset and rebuilt by setSticker.
        matrix = mMatrix;
        // Centres the scaled bitmap: view 1000x800, bitmap 200x100, scale 2 gives tx = (1000 -
        // 400) / 2 = 300 and ty = (800 - 200) / 2 = 300.
        float tx = (viewWidth - stickerBitmap.getWidth() * mScale) / 2;
        float ty = (viewHeight - stickerBitmap.getHeight() * mScale) / 2;
        options.translateX = tx;
        options.translateY = ty;
        setSticker(stickerBitmap, null);
    }

    /**
     * With null options the current ones are used; otherwise the given ones replace them and their
     * flip flags are honoured first.
     */
    public void setSticker(@NonNull Bitmap stickerBitmap, StickerOptions newOptions) {
        bitmap = stickerBitmap;

        boolean customOptions = newOptions != null;
        StickerOptions currentOptions = customOptions ? newOptions : options;
        if (customOptions) {
            if (currentOptions.flipped) {
                notifyChanged(false);
            } else if (currentOptions.needsFlip) {
                flipBitmap(false);
            }
            options = newOptions;
        }
        setFocusable(true);

        final float w = bitmap.getWidth();
        final float h = bitmap.getHeight();

        basePoints = new float[]{
                0, 0, // TOP LEFT
                w, 0, // TOP RIGHT
                w, h, // BOTTOM RIGHT
                0, h, // BOTTOM LEFT
                w / 2, h / 2 // CENTER
        };
        points = new float[basePoints.length];

        // The same Matrix object is reused, so anyone holding it, such as the caller of
        // setupSticker or getMatrix, sees the rebuild.
        if (matrix != null) {
            matrix.reset();
        } else {
            matrix = new Matrix();
        }

        // A scale of 1 would change nothing.
        if (currentOptions.scale != 1)
            matrix.postScale(currentOptions.scale, currentOptions.scale);
        matrix.postTranslate(currentOptions.translateX, currentOptions.translateY);

        // The centre is mapped before the rotation is added, so the rotation pivots on the
        // scaled and translated centre.
        matrix.mapPoints(points, basePoints);

        float cx = points[8];
        float cy = points[9];

        // points still hold the unrotated positions until onDraw maps them again.
        matrix.postRotate(currentOptions.rotation, cx, cy);

        invalidate();
    }

    /**
     * Checks if x,y is inside angled bounds
     *
     * @param x , x coordinate in local space
     * @param y , y coordinate in local space
     * @return true if is inside angled bounds
     */
    private boolean isInsideQuad(float x, float y) {
        PointF A = new PointF(points[0], points[1]);
        PointF B = new PointF(points[2], points[3]);
        PointF C = new PointF(points[4], points[5]);
        PointF D = new PointF(points[6], points[7]);
        PointF M = new PointF(x, y);

        // Tolerance of twice the frame stroke, 20 px with the 10 px stroke set in init.
        float PADDING = borderPaint.getStrokeWidth() * 2;

        double da = GeometryUtil.distanceToLine(A, B, M);
        double db = GeometryUtil.distanceToLine(C, D, M);
        double dc = GeometryUtil.distance(A, D);
        // For each pair of opposite edges, the point's distances to the two edges must not exceed
        // the corner distance between them plus PADDING, singly or summed.
        if (da > dc + PADDING || db > dc + PADDING || da + db > dc + PADDING)
            return false;
        da = GeometryUtil.distanceToLine(A, D, M);
        db = GeometryUtil.distanceToLine(B, C, M);
        dc = GeometryUtil.distance(A, B);
        if (da > dc + PADDING || db > dc + PADDING || da + db > dc + PADDING)
            return false;

        return true;
    }

    /**
     * Angle in degrees, from -180 to 180, of x,y around the centre, with y growing downward.
     */
    private float angleOf(float x, float y) {
        double rad = Math.atan2(y - points[9], x - points[8]);
        return (float) Math.toDegrees(rad);
    }

    private float distanceFromCenter(float x, float y) {
        float dx = x - points[8];
        float dy = y - points[9];
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Example: last touch straight right of the centre (0°), current straight below it (90°),
     * gives a 90° turn.
     */
    private float rotationDelta(MotionEvent event) {
        float start = angleOf(options.lastX, options.lastY);
        float current = angleOf(event.getX(), event.getY());
        return current - start;
    }

    /**
     * Icons are centred on their corner point; width / 2 is integer division.
     */
    private void drawHandle(Canvas canvas, int handle) {
        StickerHandle h = handles.get(handle);
        int x = h.pointIndex;
        canvas.drawBitmap(h.bitmap, points[x] - h.width / 2, points[x + 1] - h.height / 2, borderPaint);
    }

    private boolean isInsideBounds(float dx, float dy) {
        float centerX = dx + points[8];
        float centerY = dy + points[9];
        return bounds.contains(centerX, centerY);
    }

    /**
     * Handles only respond while the view is selected; a hit is the icon-sized square around its
     * corner point.
     */
    private boolean isHandleHit(float x, float y, int key) {
        if (!isSelected())
            return false;
        float dx, dy;
        StickerHandle handle = handles.get(key);
        dx = points[handle.pointIndex];
        dy = points[handle.pointIndex + 1];
        RectF bounds = new RectF(
                dx - handle.width / 2,
                dy - handle.height / 2,
                dx + handle.width / 2,
                dy + handle.height / 2
        );
        return bounds.contains(x, y);
    }

    private boolean isDeleteHit(float x, float y) {
        return isHandleHit(x, y, 2);
    }

    private boolean isResizeHit(float x, float y) {
        return isHandleHit(x, y, 1);
    }

    private boolean isFlipHit(float x, float y) {
        return isHandleHit(x, y, 3);
    }

    private void resetTouchState() {
        resizing = false;
        moving = false;
        deletePressed = false;
        flipping = false;
    }

    private void notifyChanged(boolean flippingIt) {
        if (listener != null)
            listener.onStickerChanged(this);
    }

    /**
     * Runs when the delete handle is pressed and released.
     */
    private void onTapAction() {
        if (locked) {
            if (listener != null) {
                listener.onPathChanged(path);
            }
        } else {
            // The bitmap is recycled before the listener is called, so listeners must not draw it.
            recycleBitmap();
            if (listener != null) {
                if ("ISTEXT".equals(path)) {
                    listener.onTextEdit(this);
                } else {
                    listener.onStickerDeleted(this);
                }
            }
        }
    }

    /**
     * Mirrors top to bottom with a y scale of -1 and replaces bitmap with the new copy.
     */
    private void flipBitmap(boolean postInvalidate) {
        final Matrix flip = new Matrix();
        flip.setValues(new float[]{
                1, 0, 0,
                0, -1, 0,
                0, 0, 1
        });
        bitmap = Bitmap.createBitmap(bitmap,
                0, 0,
                bitmap.getWidth(), bitmap.getHeight(),
                flip, true);
        if (postInvalidate)
            invalidate();
    }

    private void setTextColor(int color) {
        if (bitmapPaint != null)
            bitmapPaint.setColor(color);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (bounds == null)
            bounds = new RectF(0, 0, getMeasuredWidth(), getMeasuredHeight());

        float evX = event.getX();
        float evY = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Down picks one gesture in priority order: resize handle, delete handle, flip
                // handle, then the sticker body, which only starts a move when editing is allowed.
                if (isResizeHit(evX, evY)) {
                    resizing = true;
                    options.lastX = evX;
                    options.lastY = evY;
                } else if (isDeleteHit(evX, evY)) {
                    deletePressed = true;
                } else if (isFlipHit(evX, evY)) {
                    // A locked sticker ignores the flip handle.
                    if (!locked)
                        flipping = true;
                } else if (isInsideQuad(evX, evY) && allowEdit) {
                    if (listener != null)
                        listener.onStickerTouched(this);
                    options.lastX = evX;
                    options.lastY = evY;
                    moving = true;
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // The resize handle both rotates and scales, each around the centre from the last
                // draw.
                if (resizing) {
                    float rotate = rotationDelta(event);
                    matrix.postRotate(rotate, points[8], points[9]);
                    options.rotation += rotate;
                    // Only wraps upward; turning the other way leaves negative angles.
                    if (options.rotation >= 360.0f) {
                        options.rotation %= 360.0f;
                    }

                    // Scale factor is the finger's distance from the centre over the top-left
                    // corner's.
                    float before = distanceFromCenter(points[0], points[1]);
                    float after = distanceFromCenter(event.getX(), event.getY());
                    float delta = before - after;
                    float diff = (float) Math.sqrt(delta * delta);
                    if (diff > 0) {
                        float scale = after / before;
                        float newScale = options.scale * scale;
                        // Example: options.scale 1, corner 100 px from the centre, finger at 150
                        // px gives scale 1.5, accepted; a total outside 0.4 to 5 skips the scale
                        // step but keeps the rotation.
                        if (newScale >= 0.4f && newScale <= 5f) {
                            matrix.postScale(scale, scale, points[8], points[9]);
                            options.scale = newScale;
                        }
                    }
                    invalidate();
                    options.lastY = evY;
                    options.lastX = evX;
                } else if (moving) {
                    float dx = evX - options.lastX;
                    float dy = evY - options.lastY;
                    resizing = false;
                    int moveThreshold = 2;
                    // lastX and lastY only advance when a step is applied, so motions of 2 px or
                    // less add up until they pass the threshold.
                    if (Math.sqrt(dx * dx + dy * dy) > moveThreshold) {
                        if (isInsideBounds(dx, dy)) {
                            matrix.postTranslate(dx, dy);
                            options.translateX += dx;
                            options.translateY += dy;
                            postInvalidate();
                            options.lastY = evY;
                            options.lastX = evX;
                        }
                    }
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
                resetTouchState();
                break;
            case MotionEvent.ACTION_UP: {
                // Delete and flip act only if the finger goes down and up on the same handle.
                if (deletePressed && isDeleteHit(evX, evY)) {
                    onTapAction();
                } else if (flipping && isFlipHit(evX, evY)) {
                    // The flag is toggled and the picture mirrored in place, then the listener told.
                    options.flipped = !options.flipped;
                    flipBitmap(true);
                    notifyChanged(true);
                }
                resetTouchState();
                break;
            }
        }
        // While a gesture is active the event is consumed; after ACTION_UP the flags are cleared,
        // so the up event also reaches View.
        if (moving || resizing || deletePressed || flipping) {
            return true;
        } else {
            return super.dispatchTouchEvent(event);
        }
    }

    /*==================== 获取贴纸相关属性的方法 ======================*/
    public Bitmap getBitmap() {
        try {
            // Renders the view without the frame into a fixed 901x901 bitmap; parts of the view
            // outside that area are cut off, and null means memory ran out.
            Bitmap result = Bitmap.createBitmap(901, 901, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            drawBorder = false;
            draw(canvas);
            drawBorder = true;
            canvas.save();
            return result;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    public Bitmap getInnerBitmap() {
        return getBitmapOrCopy(false);
    }

    /**
     * Overrides View.getMatrix, so callers get the sticker's transform, not the view's own.
     */
    @Override
    public Matrix getMatrix() {
        return matrix;
    }

    public StickerOptions getOptions() {
        return options;
    }

    /**
     * Fully opaque (0xFF) if the paint does not exist.
     */
    public int getStickerAlpha() {
        return bitmapPaint == null ? 0xFF : bitmapPaint.getAlpha();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (bitmap == null || matrix == null)
            return;

        // Remapping every frame keeps points in step with rotations and scales posted during touch
        // handling.
        matrix.mapPoints(points, basePoints);
        canvas.drawBitmap(bitmap, matrix, bitmapPaint);

        if (drawBorder && isSelected()) {
            borderPath.reset();
            borderPath.moveTo(points[0], points[1]);
            borderPath.lineTo(points[2], points[3]);
            borderPath.lineTo(points[4], points[5]);
            borderPath.lineTo(points[6], points[7]);
            borderPath.close();
            canvas.drawPath(borderPath, borderPaint);
            drawHandle(canvas, 2);    // delete
            drawHandle(canvas, 1);    // resize
            // Flip handle hidden when locked, matching the down handler.
            if (!locked)
                drawHandle(canvas, 3); // flip
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    public void setAllowEdit(boolean allowEdit) {
        this.allowEdit = allowEdit;
    }

    /**
     * One listener receives every event, not only deletes.
     */
    public void setOnStickerDeleteListener(StickerListener listener) {
        this.listener = listener;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setStickerAlpha(int a) {
        // An unchanged alpha returns early to avoid a redraw.
        if (a == bitmapPaint.getAlpha())
            return;
        bitmapPaint.setAlpha(a);
        invalidate();
    }
}
