/*
 * Floating action button behavior for a CoordinatorLayout. It hides the button with a
 * shrink-and-fade animation when content scrolls forward and brings it back when content scrolls
 * the other way. Vertical nested scrolls are accepted so that onNestedScroll receives the consumed
 * distances. Each animation first cancels the one still running, and the hide listener's cancelled
 * flag keeps a cancelled hide from making the button invisible.
 */
package com.lordavia.gifmaker.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.interpolator.view.animation.FastOutLinearInInterpolator;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class ScrollingViewBehavior extends FloatingActionButton.Behavior {

    /**
     * A (Context, AttributeSet) constructor is what CoordinatorLayout needs to create a behavior
     * named in layout XML.
     */
    public ScrollingViewBehavior(Context ctx, AttributeSet attrs) {
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull FloatingActionButton child, @NonNull View directTargetChild, @NonNull View target, int nestedScrollAxes, int type) {
        // Accepting any vertical scroll is what lets onNestedScroll receive the scroll distances.
        return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL
                || super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes, type);
    }

    @Override
    public void onNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull FloatingActionButton child, @NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, @ViewCompat.NestedScrollType int type) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);

        // 上滚
        if (dyConsumed > 0 &&
                child.getVisibility() == View.VISIBLE
        ) {
            hideView(child);
        // 下滑
        } else if (dyConsumed < 0 &&
                child.getVisibility() != View.VISIBLE
        ) {
            showView(child);
        }
    }

    private void showView(View view) {
        // Cancelling a running hide fires its onAnimationCancel, so that hide will not set
        // INVISIBLE after this show.
        view.animate().cancel();

        // Starts from fully shrunk and transparent so the show always grows from nothing.
        view.setAlpha(0.0f);
        view.setScaleY(0.0f);
        view.setScaleX(0.0f);

        view.animate().scaleX(1).scaleY(1).alpha(1).setDuration(200)
                .setInterpolator(new LinearOutSlowInInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        view.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                    }
                });
    }

    private void hideView(View view) {
        view.animate().cancel();

        view.animate().scaleX(0).scaleY(0).alpha(0).setDuration(200)
                .setInterpolator(new FastOutLinearInInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    // Set when this hide is cancelled, so its end leaves visibility alone.
                    private boolean cancelled;

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        cancelled = true;
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        // Keeps the button visible while it shrinks, and clears any earlier
                        // cancel.
                        view.setVisibility(View.VISIBLE);
                        cancelled = false;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (!cancelled) {
                            // INVISIBLE keeps the button's layout space; since it is no longer
                            // VISIBLE, the next reverse scroll shows it again.
                            view.setVisibility(View.INVISIBLE);
                        }
                    }
                });
    }
}
