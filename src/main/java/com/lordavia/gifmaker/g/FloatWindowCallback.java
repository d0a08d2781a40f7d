/*
 * Contract for a floating ball window: showing it, attaching it to a layout, hiding and dismissing
 * it, and reporting its ball size and state.
 */
package com.lordavia.gifmaker.g;

import android.content.Context;
import android.widget.RelativeLayout;

import com.lordavia.gifmaker.widget.FloatBall;

public interface FloatWindowCallback {
    void show(FloatBall floatBall,Context ctx);
    void dismiss();
    void attachTo(RelativeLayout relativeLayout);
    void hide();
    int getBallWidth();
    int getBallHeight();
    boolean isShowing();
    boolean isAttached();
}
