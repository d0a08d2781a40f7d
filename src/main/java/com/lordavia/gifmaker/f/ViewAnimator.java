/*
 * Plays a show or hide animation on a view and keeps its visibility in step. A show makes the view
 * VISIBLE as the animation starts, and a hide makes it INVISIBLE when it ends. The type chosen at
 * construction picks one of four animation pairs. An optional VisibilityListener, set through the
 * chainable setListener before start, is told the final visibility.
 */
package com.lordavia.gifmaker.f;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.lordavia.gifmaker.widget.AnimationRepeatListener;
import com.lordavia.gifmaker.xiaomi.R;

public class ViewAnimator {
    View view;
    Context context;
    int type = 0;
    boolean show;
    private VisibilityListener listener;

    public ViewAnimator(View view, boolean show, int type) {
        this.view = view;
        this.show = show;
        this.context = view.getContext();
        this.type = type;
    }

    /**
     * Maps type 0 to top slides, 1 to bottom slides, 2 to centre fade-pops and 3 to plain fades;
     * for example, type 1 with show false picks slide_out_to_bottom. Any other type returns 0.
     */
    int getAnimRes() {
        if (type == 0) {
            return show ? R.anim.slide_in_from_top : R.anim.slide_out_to_top;
        } else if (type == 1) {
            return show ? R.anim.slide_in_from_bottom : R.anim.slide_out_to_bottom;
        } else if (type == 2){
            return show ? R.anim.fade_pop_in_from_center : R.anim.fade_pop_out_to_center;
        } else if (type == 3){
            return  show? R.anim.fade_in : R.anim.fade_out;
        }
        return 0;
    }

    public ViewAnimator setListener(VisibilityListener listener) {
        this.listener = listener;
        return this;
    }

    public interface VisibilityListener {
        void onVisibilityChanged(boolean visible);
    }

    /**
     * Returns early when the view already has the target visibility, so a repeated show or hide
     * does not replay. A hide on a GONE view is not skipped, because only INVISIBLE counts as
     * already hidden.
     */
    public void start() {
        if (show && view.getVisibility() == View.VISIBLE) {
            return;
        } else if (!show && view.getVisibility() == View.INVISIBLE) {
            return;
        }
        // Cancels any running animation on the view before the new one is loaded.
        view.clearAnimation();
        Animation animation = AnimationUtils.loadAnimation(context, getAnimRes());
            animation.setAnimationListener(new AnimationRepeatListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // Showing sets VISIBLE at the start so that the entering animation is drawn.
                    if (show)
                        view.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Hiding waits until the end so that the exit animation stays on screen while
                    // it plays.
                    if (!show)
                        view.setVisibility(View.INVISIBLE);
                    // Reports the visibility read back from the view after this animation has
                    // finished.
                    if (listener != null)
                        listener.onVisibilityChanged(view.getVisibility() == View.VISIBLE);
                }
            });

        view.startAnimation(animation);
    }
}
