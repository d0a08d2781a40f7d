/*
 * A RelativeLayout that draws itself into an offscreen layer, then cuts part of it away with a
 * DST_OUT path. What stays visible is a strip ending in a half-circle of radius height/2.
 * Orientation chooses which side is cut and offset sets how wide the strip is, so at offset 0
 * everything is cut. setOffset requests an animated redraw, so the offset can be driven frame by
 * frame.
 */
package com.lordavia.gifmaker.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.core.view.ViewCompat;

import com.lordavia.gifmaker.utils.DisplayUtils;

/**
 *
 * Layout that cuts away one side, ending in a round edge, shifted by the offset.
 *
 */
public class ExpanableLayout extends RelativeLayout {
    // 额外扩展的圆角半径
    private int cornerRadius = 8;
    private int cornerSize = cornerRadius;
    private Paint cutPaint;
    private Paint layerPaint;
    private Path path;
    private int offset;
    public static int ORIENTATION_LEFT = 0;
    public static int ORIENTATION_RIGHT = 1;
    private int orientation = ORIENTATION_LEFT;

    public ExpanableLayout(Context context) {
        super(context);
        init(context, null);
    }

    private void init(Context context, AttributeSet attrs) {
        offset = 0;
        path = new Path();
        // Converts the 8 dp defaults to pixels once; the edge paths below size their arc from the
        // view height instead.
        cornerRadius = DisplayUtils.dpToPx(getContext(), cornerRadius);
        cornerSize = DisplayUtils.dpToPx(getContext(), cornerSize);
        cutPaint = new Paint();
        cutPaint.setAntiAlias(true);
        // DST_OUT removes the layer's pixels wherever the path is filled.
        PorterDuffXfermode mode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
        cutPaint.setXfermode(mode);

        layerPaint = new Paint();
        layerPaint.setAntiAlias(true);
    }

    /**
     * Cuts from the left edge up to the arc, leaving a right-hand strip with a rounded left end.
     * With width 600, height 100 and offset 200, the cut reaches x=450 along the top and bottom
     * and x=400 at mid-height.
     */
    private void drawRightEdge(Canvas canvas) {
        final int cornerSize = getHeight();

        path.reset();
        path.moveTo(0, getHeight());
        path.lineTo(0, 0);
        path.lineTo( getWidth() - cornerSize / 2 - offset , 0);
        path.arcTo(new RectF(getWidth() - offset, 0, getWidth() - offset + cornerSize , getHeight()), -90, -180);
        path.close();
        canvas.drawPath(path, cutPaint);
    }

    private void drawLeftEdge(Canvas canvas) {
        // Mirror of drawRightEdge: it cuts from the arc to the right edge, leaving a left-hand
        // strip whose rounded right end reaches x=offset at mid-height.
        final int cornerSize = getHeight();
        path.reset();
        path.moveTo(getWidth(), getHeight());
        path.lineTo(getWidth(), 0);
        path.lineTo(offset - cornerSize / 2 , 0);
        path.arcTo(new RectF(offset - cornerSize, 0, offset, getHeight()), -90, 180);
        path.close();
        canvas.drawPath(path, cutPaint);
    }

    @Override
    public void draw(Canvas canvas) {
        // The cut needs its own layer, because DST_OUT drawn straight onto the window canvas would
        // also erase whatever lies beneath this view; restore then composites the result.
        canvas.saveLayer(new RectF(0, 0, canvas.getWidth(), canvas.getHeight()),
                layerPaint,
                Canvas.ALL_SAVE_FLAG);
        super.draw(canvas);
        if (orientation == ORIENTATION_LEFT) {
            drawRightEdge(canvas);
        } else if (orientation == ORIENTATION_RIGHT) {
            drawLeftEdge(canvas);
        }
        canvas.restore();
    }

    public void setOffset(int offset) {
        this.offset = offset;
        ViewCompat.postInvalidateOnAnimation(this);
    }

    /**
     * Takes effect on the next draw; unlike setOffset, it does not invalidate.
     */
    public void setOritation(int oritation) {
        this.orientation = oritation;
    }
}
