/* Stand-in for the RangeSeekBar fork (org.florescu.android.rangeseekbar; the served 0.3.0 lacks
 * the side labels, the label formatter and the range length this code uses): a bar with two
 * thumbs the user drags to pick a range of values between an absolute minimum and maximum. The
 * selected values show above the thumbs through the label formatter, the left and right labels
 * under the ends of the bar. The listener is told when the user has changed the range. */
package org.florescu.android.rangeseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

public class RangeSeekBar<T extends Number> extends View {

    public interface OnRangeSeekBarChangeListener<T extends Number> {
        void onRangeSeekBarValuesChanged(RangeSeekBar<T> bar, T minValue, T maxValue);
    }

    /**
     * Turns a value label (the value as text) into the text shown.
     */
    public interface TextFormatterAdapter {
        String formatText(String value);
    }

    private static final int NONE = 0, MIN_THUMB = 1, MAX_THUMB = 2;

    private Number numberType = 0;
    private double absoluteMin = 0;
    private double absoluteMax = 100;
    private double selectedMin = 0;
    private double selectedMax = 100;
    private double rangeLength = 0;     // largest span of the selection, 0 for none
    private String leftLabel;
    private String rightLabel;
    private TextFormatterAdapter textFormatter;
    private OnRangeSeekBarChangeListener<T> listener;
    private int pressedThumb = NONE;
    private double pressedMin;
    private double pressedMax;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    private final float barHeight;
    private final float gap;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RangeSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        thumbRadius = 10 * density;
        barHeight = 4 * density;
        gap = 4 * density;
        barPaint.setColor(Color.LTGRAY);
        rangePaint.setColor(0xff3f7fe0);
        thumbPaint.setColor(Color.WHITE);
        thumbPaint.setShadowLayer(2 * density, 0, density, 0x66000000);
        textPaint.setColor(Color.GRAY);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, context.getResources().getDisplayMetrics()));
    }

    /**
     * Sets the absolute minimum and maximum and selects the whole range. The type of min decides
     * the type of the values handed out.
     */
    public void setRangeValues(T min, T max) {
        numberType = min;
        absoluteMin = min.doubleValue();
        absoluteMax = max.doubleValue();
        selectedMin = absoluteMin;
        selectedMax = absoluteMax;
        invalidate();
    }

    public T getSelectedMinValue() {
        return toType(selectedMin);
    }

    public T getSelectedMaxValue() {
        return toType(selectedMax);
    }

    /**
     * Moves the lower thumb, kept between the absolute minimum and the upper thumb.
     */
    public void setSelectedMinValue(T value) {
        selectedMin = Math.max(absoluteMin, Math.min(selectedMax, value.doubleValue()));
        invalidate();
    }

    /**
     * Moves the upper thumb, kept between the lower thumb and the absolute maximum.
     */
    public void setSelectedMaxValue(T value) {
        selectedMax = Math.min(absoluteMax, Math.max(selectedMin, value.doubleValue()));
        invalidate();
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    public void setTextFormatterAdapter(TextFormatterAdapter textFormatter) {
        this.textFormatter = textFormatter;
        invalidate();
    }

    public void setLeftLabel(String leftLabel) {
        this.leftLabel = leftLabel;
        invalidate();
    }

    public void setRightLabel(String rightLabel) {
        this.rightLabel = rightLabel;
        invalidate();
    }

    /**
     * The largest span (in values) the user can drag the selection to; a thumb dragged further
     * stops there.
     */
    public void setNormalizedRangLength(double length) {
        this.rangeLength = length;
    }

    @SuppressWarnings("unchecked")
    private T toType(double value) {
        Number n;
        if (numberType instanceof Integer) n = (int) Math.round(value);
        else if (numberType instanceof Long) n = Math.round(value);
        else if (numberType instanceof Float) n = (float) value;
        else if (numberType instanceof Short) n = (short) Math.round(value);
        else if (numberType instanceof Byte) n = (byte) Math.round(value);
        else n = value;
        return (T) n;
    }

    private String label(double value) {
        String text = String.valueOf(toType(value));
        return textFormatter == null ? text : textFormatter.formatText(text);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float textHeight = textPaint.getFontSpacing();
        int height = (int) Math.ceil(getPaddingTop() + textHeight + gap + thumbRadius * 2 + gap + textHeight + getPaddingBottom());
        int width = (int) (200 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    private float barLeft() {
        return getPaddingLeft() + thumbRadius;
    }

    private float barRight() {
        return getWidth() - getPaddingRight() - thumbRadius;
    }

    private float barY() {
        return getPaddingTop() + textPaint.getFontSpacing() + gap + thumbRadius;
    }

    private float valueToX(double value) {
        double span = absoluteMax - absoluteMin;
        double fraction = span <= 0 ? 0 : (value - absoluteMin) / span;
        return (float) (barLeft() + fraction * (barRight() - barLeft()));
    }

    private double xToValue(float x) {
        float width = barRight() - barLeft();
        double fraction = width <= 0 ? 0 : Math.max(0, Math.min(1, (x - barLeft()) / width));
        return toType(absoluteMin + fraction * (absoluteMax - absoluteMin)).doubleValue();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = barY();
        float minX = valueToX(selectedMin);
        float maxX = valueToX(selectedMax);
        canvas.drawRect(barLeft(), y - barHeight / 2, barRight(), y + barHeight / 2, barPaint);
        canvas.drawRect(minX, y - barHeight / 2, maxX, y + barHeight / 2, rangePaint);
        canvas.drawCircle(minX, y, thumbRadius, thumbPaint);
        canvas.drawCircle(maxX, y, thumbRadius, thumbPaint);

        float valueBaseline = y - thumbRadius - gap - textPaint.descent();
        String minText = label(selectedMin);
        String maxText = label(selectedMax);
        drawText(canvas, minText, minX, valueBaseline, Paint.Align.CENTER);
        if (!maxText.equals(minText) || maxX - minX > thumbRadius) {
            drawText(canvas, maxText, maxX, valueBaseline, Paint.Align.CENTER);
        }
        float labelBaseline = y + thumbRadius + gap - textPaint.ascent();
        if (leftLabel != null) drawText(canvas, leftLabel, barLeft() - thumbRadius, labelBaseline, Paint.Align.LEFT);
        if (rightLabel != null) drawText(canvas, rightLabel, barRight() + thumbRadius, labelBaseline, Paint.Align.RIGHT);
    }

    private void drawText(Canvas canvas, String text, float x, float baseline, Paint.Align align) {
        textPaint.setTextAlign(align);
        if (align == Paint.Align.CENTER) {
            // Kept inside the view.
            float half = textPaint.measureText(text) / 2;
            x = Math.max(half, Math.min(getWidth() - half, x));
        }
        canvas.drawText(text, x, baseline, textPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float minDistance = Math.abs(x - valueToX(selectedMin));
                float maxDistance = Math.abs(x - valueToX(selectedMax));
                // The nearer thumb is taken; on a tie the one that can move that way.
                if (minDistance < maxDistance || (minDistance == maxDistance && x < valueToX(selectedMin))) {
                    pressedThumb = MIN_THUMB;
                } else {
                    pressedThumb = MAX_THUMB;
                }
                pressedMin = selectedMin;
                pressedMax = selectedMax;
                setPressed(true);
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                moveThumb(x);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pressedThumb != NONE) moveThumb(x);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pressedThumb == NONE) return true;
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    moveThumb(x);
                }
                pressedThumb = NONE;
                setPressed(false);
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    performClick();
                }
                // The listener hears only about a drag that ended with a changed range, and a
                // cancelled drag reports too. RangeSeekBar 0.3.0 calls the listener on every
                // ACTION_UP, even when nothing moved.
                if (listener != null && (pressedMin != selectedMin || pressedMax != selectedMax)) {
                    listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void moveThumb(float x) {
        double value = xToValue(x);
        if (pressedThumb == MIN_THUMB) {
            value = Math.min(value, selectedMax);
            if (rangeLength > 0) value = Math.max(value, selectedMax - rangeLength);
            selectedMin = value;
        } else if (pressedThumb == MAX_THUMB) {
            value = Math.max(value, selectedMin);
            if (rangeLength > 0) value = Math.min(value, selectedMin + rangeLength);
            selectedMax = value;
        }
        invalidate();
    }
}
