/*
 * The constructor builds the whole overlay once: a horizontal row holding the ball image and a
 * panel layout that the FloatWindowCallback fills. show and dismiss add and remove that window,
 * both guarded by the showing flag, so a repeated call does nothing. toggle flips panelOpen and
 * calls the panel's hide or dismiss as it shows or hides the layout. The drag listener and
 * setLayoutGravity share layoutParams and only push them to the window while it is showing.
 */
package com.lordavia.gifmaker.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lordavia.gifmaker.g.FloatWindowCallback;

/**
 * A ball floating over other apps, in its own overlay window. Dragging moves it, a tap opens or
 * closes its panel beside it, a long press goes to the OnClickLongListener.
 */
public class FloatBall {

    private final Context context;
    private final WindowManager windowManager;
    private final WindowManager.LayoutParams layoutParams;
    private final LinearLayout rootView;
    private final RelativeLayout panelLayout;
    private final FloatWindowCallback panel;
    private OnClickLongListener onClickLongListener;
    private boolean showing;
    private boolean panelOpen;

    /**
     * Reads builder.icon and builder.panel straight away, so both must be set before build or this
     * throws NullPointerException.
     */
    private FloatBall(Builder builder) {
        context = builder.context;
        panel = builder.panel;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        ImageView ballView = new ImageView(context);
        ballView.setImageResource(builder.icon.resId);
        ballView.setScaleX(builder.icon.scaleX);
        ballView.setScaleY(builder.icon.scaleY);
        ballView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
        ballView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onClickLongListener != null) {
                    onClickLongListener.onClickLong();
                }
                // Returning true consumes the long press, so the click listener does not also call
                // toggle when the finger lifts.
                return true;
            }
        });
        // The touch listener runs before the view's own click handling and returns false until a
        // drag starts, so taps and long presses still reach the listeners above.
        ballView.setOnTouchListener(new DragListener());

        // The panel builds its buttons into this layout right away, so they exist once the ball
        // is built; it stays hidden until a tap.
        panelLayout = new RelativeLayout(context);
        panelLayout.setVisibility(View.GONE);
        panel.attachTo(panelLayout);

        rootView = new LinearLayout(context);
        rootView.setOrientation(LinearLayout.HORIZONTAL);
        rootView.setGravity(Gravity.CENTER_VERTICAL);
        rootView.addView(ballView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        rootView.addView(panelLayout);

        // Overlay windows need TYPE_APPLICATION_OVERLAY from Android O on and TYPE_PHONE before
        // it; either type needs the draw-over-other-apps permission.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        // FLAG_NOT_FOCUSABLE leaves key input with the app underneath while the window still takes
        // touches on itself; TRANSLUCENT keeps transparent pixels see-through.
        layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                type, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // With LEFT and TOP gravity, x and y count from the screen's top-left corner, which is
        // where the drag adds its finger offsets.
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
    }

    public void setLayoutGravity(int gravity) {
        layoutParams.gravity = gravity;
        // updateViewLayout throws on a view that is not attached, so before show the new gravity
        // only waits in layoutParams for addView.
        if (showing) {
            windowManager.updateViewLayout(rootView, layoutParams);
        }
    }

    /**
     * Adds the ball's window; the panel learns its ball and its size here.
     */
    public void show() {
        if (showing) {
            return;
        }
        // The panel receives this ball before its size is read, and that size then becomes the
        // panel layout's width and height.
        panel.show(this, context);
        panelLayout.setLayoutParams(new LinearLayout.LayoutParams(panel.getBallWidth(), panel.getBallHeight()));
        windowManager.addView(rootView, layoutParams);
        showing = true;
    }

    /**
     * Removes the ball's window, with the panel closed.
     */
    public void dismiss() {
        if (!showing) {
            return;
        }
        // Closing the panel first runs the panel's dismiss and clears panelOpen, so the next show
        // starts with the panel closed.
        if (panelOpen) {
            toggle();
        }
        windowManager.removeView(rootView);
        showing = false;
    }

    /**
     * Opens the panel on its start/stop group (the panel's hide brings that group up), or closes it.
     */
    public void toggle() {
        panelOpen = !panelOpen;
        if (panelOpen) {
            panel.hide();
            panelLayout.setVisibility(View.VISIBLE);
        } else {
            panel.dismiss();
            panelLayout.setVisibility(View.GONE);
        }
    }

    public void setOnClickLongListener(OnClickLongListener onClickLongListener) {
        this.onClickLongListener = onClickLongListener;
    }

    /**
     * Moves the window with the finger once it has gone past the touch slop; such a gesture gives
     * neither a tap nor a long press.
     */
    private class DragListener implements View.OnTouchListener {
        private final int touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        private float downX, downY;
        private int startX, startY;
        private boolean dragging;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Raw coordinates are screen positions and do not shift as the window moves
                    // under the finger, unlike view-relative ones.
                    downX = event.getRawX();
                    downY = event.getRawY();
                    // Each move adds the total offset since touch-down to the starting window
                    // position; from x 100, a finger now 30px right gives x 130.
                    startX = layoutParams.x;
                    startY = layoutParams.y;
                    dragging = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getRawX() - downX;
                    float dy = event.getRawY() - downY;
                    // The slop is the system's scaled touch slop in pixels; for example, dx 6 and
                    // dy 8 give a distance of 10, which starts a drag only when the slop is below
                    // 10.
                    if (!dragging && Math.hypot(dx, dy) > touchSlop) {
                        dragging = true;
                        // Cancels the pending long press and the pressed state so the gesture
                        // cannot end as a long press.
                        v.cancelLongPress();
                        v.setPressed(false);
                    }
                    // Skips moving a window that dismiss has already removed.
                    if (dragging && showing) {
                        layoutParams.x = startX + (int) dx;
                        layoutParams.y = startY + (int) dy;
                        windowManager.updateViewLayout(rootView, layoutParams);
                    }
                    break;
            }
            // ACTION_UP is not handled, so dragging still holds its value there and a drag's up is
            // consumed instead of becoming a tap; the next down clears it.
            return dragging;
        }
    }

    public interface OnClickLongListener {
        void onClickLong();
    }

    /**
     * The ball's picture and its scale along x and y.
     */
    public static class BallIcon {
        private final int resId;
        private final float scaleX;
        private final float scaleY;

        public BallIcon(int resId, float scaleX, float scaleY) {
            this.resId = resId;
            this.scaleX = scaleX;
            this.scaleY = scaleY;
        }
    }

    public static class Builder {
        private final Context context;
        private FloatWindowCallback panel;
        private BallIcon icon;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setPanel(FloatWindowCallback panel) {
            this.panel = panel;
            return this;
        }

        public Builder setIcon(BallIcon icon) {
            this.icon = icon;
            return this;
        }

        /**
         * Nothing is checked here; the constructor is what needs the panel and the icon.
         */
        public FloatBall build() {
            return new FloatBall(this);
        }
    }
}
