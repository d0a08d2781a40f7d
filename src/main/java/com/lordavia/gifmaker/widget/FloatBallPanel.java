/*
 * Builds a strip of stop and start text buttons inside a RelativeLayout handed over by the
 * floating-window code, and switches which copy of that strip is visible. attachTo creates two
 * overlapping groups and hides both. Each group has a stop button at one edge, a gray divider in
 * the middle and an accent-colored start button at the other edge. show records the strip size and
 * the FloatBall; after that, dismiss reveals group one and hide reveals group two. Every button,
 * start or stop, forwards its click to the same FloatBall toggle, so show has to run before the
 * first click.
 */
package com.lordavia.gifmaker.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordavia.gifmaker.g.FloatWindowCallback;
import com.lordavia.gifmaker.utils.DisplayUtils;
import com.lordavia.gifmaker.utils.IdGenerator;
import com.lordavia.gifmaker.xiaomi.R;

public class FloatBallPanel implements FloatWindowCallback {

    private int collapsedWidth;
    private int collapsedHeight;
    /**
     * Button text and colors are read from this constructor context, while the views themselves
     * are created with the layout's context.
     */
    private Context context;

    public TextView startButtonOne;
    private View dividerOne;
    public TextView stopButtonOne;

    public TextView startButtonTwo;
    private View dividerTwo;
    public TextView stopButtonTwo;

    /**
     * Assigned only in show, which therefore has to run before any button can be clicked.
     */
    private FloatBall floatBall;

    public FloatBallPanel(Context context) {
        this.context = context;
    }

    private void setGroupTwoVisible(boolean isVisible) {
        startButtonTwo.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
        stopButtonTwo.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
        dividerTwo.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Adds group one in the order stop, divider, start. Each button is 52 by 30 dp with 14 dp side
     * margins and is pinned to an edge by both a start/end rule and a left/right rule.
     */
    private void buildGroupOne(RelativeLayout layout) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DisplayUtils.dpToPx(layout.getContext(), 52.0F), DisplayUtils.dpToPx(layout.getContext(), 30.0F));
        params.setMargins(DisplayUtils.dpToPx(layout.getContext(), 14.0F), 0, DisplayUtils.dpToPx(layout.getContext(), 14.0F), 0);
        params.addRule(RelativeLayout.ALIGN_PARENT_START);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        stopButtonOne = new TextView(layout.getContext());
        // Every created view gets a freshly generated id; the divider rule below reads this
        // button's id.
        stopButtonOne.setId(newViewId());
        stopButtonOne.setText(context.getResources().getString(R.string.stop));
        // Stop and start call the same handler, so the label shown does not change what a click
        // does.
        stopButtonOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onButtonClicked();
            }
        });
        stopButtonOne.setTextSize(14);
        stopButtonOne.setGravity(Gravity.CENTER);
        stopButtonOne.setTextColor(Color.GRAY);
        layout.addView(stopButtonOne, params);

        params = new RelativeLayout.LayoutParams(DisplayUtils.dpToPx(layout.getContext(), 1.0F), DisplayUtils.dpToPx(layout.getContext(), 30.0F));
        params.setMargins(0, DisplayUtils.dpToPx(layout.getContext(), 8.0F), 0, DisplayUtils.dpToPx(layout.getContext(), 8.0F));
        // CENTER_IN_PARENT is a boolean rule, so the button id passed here only serves as a
        // nonzero "true". The divider is centered in the whole layout, not on the button.
        params.addRule(RelativeLayout.CENTER_IN_PARENT, stopButtonOne.getId());

        dividerOne = new View(layout.getContext());
        dividerOne.setId(newViewId());
        dividerOne.setBackgroundColor(Color.GRAY);
        layout.addView(dividerOne, params);

        params = new RelativeLayout.LayoutParams(DisplayUtils.dpToPx(layout.getContext(), 52.0F), DisplayUtils.dpToPx(layout.getContext(), 30.0F));
        params.setMargins(DisplayUtils.dpToPx(layout.getContext(), 14.0F), 0, DisplayUtils.dpToPx(layout.getContext(), 14.0F), 0);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_END);

        startButtonOne = new TextView(layout.getContext());
        startButtonOne.setId(newViewId());
        startButtonOne.setText(context.getResources().getString(R.string.start));
        startButtonOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onButtonClicked();
            }
        });
        startButtonOne.setTextSize(14);
        startButtonOne.setGravity(Gravity.CENTER);
        // The accent color on start and gray on stop are the only visual difference between the
        // two buttons.
        startButtonOne.setTextColor(context.getResources().getColor(R.color.colorAccent));
        layout.addView(startButtonOne, params);
    }

    /**
     * Views become INVISIBLE rather than GONE, so they keep their place in the layout while
     * hidden.
     */
    private void setGroupOneVisible(boolean isVisible) {
        startButtonOne.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
        stopButtonOne.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
        dividerOne.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Builds a second copy with the same sizes and positions as group one, created start first. It
     * lies exactly on top of group one, so only visibility decides which copy the user sees.
     */
    private void buildGroupTwo(RelativeLayout layout) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DisplayUtils.dpToPx(layout.getContext(), 52.0F), DisplayUtils.dpToPx(layout.getContext(), 30.0F));
        params.setMargins(DisplayUtils.dpToPx(layout.getContext(), 14.0F), 0, DisplayUtils.dpToPx(layout.getContext(), 14.0F), 0);
        params.addRule(RelativeLayout.ALIGN_PARENT_END);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        startButtonTwo = new TextView(layout.getContext());
        startButtonTwo.setId(newViewId());
        startButtonTwo.setText(context.getResources().getString(R.string.start));
        startButtonTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onButtonClicked();
            }
        });
        startButtonTwo.setTextSize(14);
        startButtonTwo.setGravity(Gravity.CENTER);
        startButtonTwo.setTextColor(context.getResources().getColor(R.color.colorAccent));
        layout.addView(startButtonTwo, params);

        params = new RelativeLayout.LayoutParams(DisplayUtils.dpToPx(layout.getContext(), 1.0F), DisplayUtils.dpToPx(layout.getContext(), 30.0F));
        params.setMargins(0, DisplayUtils.dpToPx(layout.getContext(), 8.0F), 0, DisplayUtils.dpToPx(layout.getContext(), 8.0F));
        params.addRule(RelativeLayout.CENTER_IN_PARENT, startButtonTwo.getId());

        dividerTwo = new View(layout.getContext());
        dividerTwo.setId(newViewId());
        dividerTwo.setBackgroundColor(Color.GRAY);
        layout.addView(dividerTwo, params);

        params = new RelativeLayout.LayoutParams(DisplayUtils.dpToPx(layout.getContext(), 52.0F), DisplayUtils.dpToPx(layout.getContext(), 30.0F));
        params.setMargins(DisplayUtils.dpToPx(layout.getContext(), 14.0F), 0, DisplayUtils.dpToPx(layout.getContext(), 14.0F), 0);
        params.addRule(RelativeLayout.ALIGN_PARENT_START);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        stopButtonTwo = new TextView(layout.getContext());
        stopButtonTwo.setId(newViewId());
        stopButtonTwo.setText(context.getResources().getString(R.string.stop));
        stopButtonTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onButtonClicked();
            }
        });
        stopButtonTwo.setTextSize(14);
        stopButtonTwo.setGravity(Gravity.CENTER);
        stopButtonTwo.setTextColor(Color.GRAY);
        layout.addView(stopButtonTwo, params);
    }

    /**
     * Each call yields a new id from IdGenerator, used for one created view.
     */
    private int newViewId() {
        return IdGenerator.generateUniqueId();
    }

    /**
     * Shared by all four buttons; the panel keeps no record of which button was pressed.
     */
    private void onButtonClicked() {
        floatBall.toggle();
    }

    /**
     * Shows group two and hides group one; dismiss does the reverse, and attachTo leaves both
     * hidden.
     */
    @Override
    public void hide() {
        setGroupOneVisible(false);
        setGroupTwoVisible(true);
    }

    @Override
    public void attachTo(RelativeLayout layout) {
        // Both groups are built before any visibility is set, because the visibility setters
        // dereference the views each build creates.
        layout.setBackgroundColor(context.getResources().getColor(R.color.text_disable_hint_dark));
        buildGroupOne(layout);
        buildGroupTwo(layout);
        setGroupTwoVisible(false);
        setGroupOneVisible(false);
    }

    @Override
    public void show(FloatBall floatBall, Context context) {
        // Pixel sizes come from the context passed to show, not the constructor's. Both values
        // stay 0 until show runs, and getBallWidth and getBallHeight report them.
        collapsedWidth = DisplayUtils.dpToPx(context, 135.0F);
        collapsedHeight = DisplayUtils.dpToPx(context, 30.0F);
        this.floatBall = floatBall;
    }

    @Override
    public void dismiss() {
        setGroupOneVisible(true);
        setGroupTwoVisible(false);
    }

    @Override
    public int getBallWidth() {
        return collapsedWidth;
    }

    @Override
    public int getBallHeight() {
        return collapsedHeight;
    }

    /**
     * Reports true in every state, even before attachTo or show has run.
     */
    @Override
    public boolean isShowing() {
        return true;
    }

    /**
     * Likewise fixed at true, independent of attachTo.
     */
    @Override
    public boolean isAttached() {
        return true;
    }
}
