/* Stand-in for QuadFlask's LightnessSlider (com.flask.colorpicker, not served by any registry
 * here): a horizontal bar from black to the picker's colour; dragging its handle sets the
 * lightness of the colour picked in the attached ColorPickerView. */
package com.flask.colorpicker.slider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.flask.colorpicker.ColorPickerView;

public class LightnessSlider extends View {
    private ColorPickerView colorPicker;
    private int color = Color.WHITE;    // the picker's colour at full lightness
    private float lightness = 1f;
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float handleRadius;
    private final float barHeight;

    public LightnessSlider(Context context) {
        this(context, null);
    }

    public LightnessSlider(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LightnessSlider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        handleRadius = 10 * density;
        barHeight = 12 * density;
        handlePaint.setStyle(Paint.Style.STROKE);
        handlePaint.setStrokeWidth(3 * density);
    }

    public void setColorPicker(ColorPickerView colorPicker) {
        this.colorPicker = colorPicker;
    }

    /**
     * Shows the picker's colour (at full lightness) and places the handle at the given lightness.
     */
    public void update(int fullColor, float lightness) {
        this.color = fullColor;
        this.lightness = lightness;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) Math.ceil(handleRadius * 2 + getPaddingTop() + getPaddingBottom());
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    private float left() {
        return getPaddingLeft() + handleRadius;
    }

    private float right() {
        return getWidth() - getPaddingRight() - handleRadius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        barPaint.setShader(new LinearGradient(left(), 0, right(), 0, Color.BLACK, color, Shader.TileMode.CLAMP));
        canvas.drawRect(left(), centerY - barHeight / 2, right(), centerY + barHeight / 2, barPaint);
        float x = left() + lightness * (right() - left());
        handlePaint.setColor(lightness > 0.5f ? Color.BLACK : Color.WHITE);
        canvas.drawCircle(x, centerY, handleRadius - handlePaint.getStrokeWidth() / 2, handlePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                float width = right() - left();
                lightness = width <= 0 ? 1f : Math.max(0f, Math.min(1f, (event.getX() - left()) / width));
                if (colorPicker != null) {
                    colorPicker.setLightness(lightness);
                }
                invalidate();
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    performClick();
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
