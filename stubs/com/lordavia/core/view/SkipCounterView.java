/*
 * Stand-in for the maker's core module (com.lordavia.core, not served by any registry here).
 * Ads: none are shown. The splash ad's skip counter: a plain TextView here.
 */
package com.lordavia.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class SkipCounterView extends TextView {

    public SkipCounterView(Context context) {
        super(context);
    }

    public SkipCounterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SkipCounterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
