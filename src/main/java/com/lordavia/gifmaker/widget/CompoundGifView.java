/*
 * A bare View subclass with no drawing or state of its own; the one- and two-argument constructors
 * chain into the three-argument one with null attributes and a zero default style.
 */
package com.lordavia.gifmaker.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

/**
 *
 * 组合GIF的合成类
 *
 */
public class CompoundGifView extends View {
    public CompoundGifView(Context context) {
        this(context, null);
    }

    public CompoundGifView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CompoundGifView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
