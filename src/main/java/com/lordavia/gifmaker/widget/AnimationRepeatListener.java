/*
 * Implements every Animation.AnimationListener callback with an empty body, so subclasses override
 * only the events they handle.
 */
package com.lordavia.gifmaker.widget;

import android.view.animation.Animation;

public class AnimationRepeatListener implements Animation.AnimationListener {
    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
