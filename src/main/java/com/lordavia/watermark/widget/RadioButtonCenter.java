/*
 * Radio button whose button drawable is centred across its width. The constructor keeps the styled
 * drawable and gives the framework a transparent one, then onDraw draws the kept one over the
 * normal output in the current state.
 */
package com.lordavia.watermark.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RadioButton;

import com.lordavia.gifmaker.xiaomi.R;

public class RadioButtonCenter extends RadioButton {
    Drawable buttonDrawable;

    public RadioButtonCenter(Context context, AttributeSet attrs) {
        super(context, attrs);
        // When the styled attribute is unset this is null and onDraw draws no button.
        buttonDrawable = context.obtainStyledAttributes(attrs, R.styleable.CompoundButton, 0, 0)
                .getDrawable(0);
        setButtonDrawable(android.R.color.transparent);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        if (buttonDrawable != null) {
            buttonDrawable.setState(getDrawableState());
            // Only bottom and vertical centre move the icon; top or any other gravity keeps y at
            // 0. Example: height 100, icon 40, centred gives y = 30.
            final int verticalGravity = getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
            final int height = buttonDrawable.getIntrinsicHeight();

            int y = 0;

            switch (verticalGravity) {
                case Gravity.BOTTOM:
                    y = getHeight() - height;
                    break;
                case Gravity.CENTER_VERTICAL:
                    y = (getHeight() - height) / 2;
                    break;
            }

            final int buttonWidth = buttonDrawable.getIntrinsicWidth();
            int x = (getWidth() - buttonWidth) / 2;
            buttonDrawable.setBounds(x, y, x + buttonWidth, y + height);
            buttonDrawable.draw(canvas);
        }
    }
}
