/*
 * Wraps a RangeSeekBar whose seek scale runs from 10 to 100 and is shown and reported as a frame
 * delay in milliseconds, with slow on the left and fast on the right. seekToMs converts a seek
 * value to milliseconds for both the labels and the listener, and setValue applies the inverse to
 * place the thumb.
 */
package com.lordavia.gifmaker.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordavia.gifmaker.xiaomi.R;

import org.florescu.android.rangeseekbar.RangeSeekBar;

public class SpeedValueSeekBarView extends LinearLayout {

    public interface ValueChangeListener {
        void onValueChanged(int value);
    }

    private float minMs = 50;
    private float maxMs = 1000;
    private float minSeek = 10;
    private float maxSeek = 100;
    protected RangeSeekBar<Float> rangeSeekBar;
    protected ValueChangeListener valueChangeListener;
    public TextView titleView;
    public TextView resetView;
    public TextView saveView;

    public SpeedValueSeekBarView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflated before initViews, since initViews looks up its views by id in this layout.
        LayoutInflater.from(getContext()).inflate(getLayoutId(), this, true);

        initViews();
    }

    protected int getLayoutId() {
        return R.layout.layout_speed_value_seekbar;
    }

    protected void initViews() {
        rangeSeekBar = findViewById(R.id.rangeSeekbar1);
        titleView = findViewById(R.id.tv_tittle);
        saveView = findViewById(R.id.iv_save);
        resetView = findViewById(R.id.iv_reset);

        rangeSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Float>() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<Float> bar, Float minValue, Float maxValue) {
                if (valueChangeListener != null) {
                    // Only the selected maximum is converted and reported; the minimum thumb's
                    // value is not used.
                    valueChangeListener.onValueChanged(seekToMs(bar.getSelectedMaxValue()));
                }
            }
        });
        rangeSeekBar.setRangeValues(minSeek, maxSeek);
        rangeSeekBar.setLeftLabel(getContext().getString(R.string.slow));
        rangeSeekBar.setRightLabel(getContext().getString(R.string.fast));
        rangeSeekBar.setTextFormatterAdapter(new RangeSeekBar.TextFormatterAdapter() {
            @Override
            public String formatText(String label) {
                return Integer.toString(seekToMs(Float.parseFloat(label))) + " ms";
            }
        });
    }

    private int seekToMs(float seek) {
        // A higher seek means a shorter delay: seek 50 gives 0.5 × 1000 + 50 = 550 ms, and seek
        // 100 gives 50 ms. The clamp keeps results within 50 to 1000.
        double ms = (int) ((1.0F - seek / 100.0F) * maxMs + minMs);
        if (ms > maxMs)
            return (int) maxMs;
        else if (ms < minMs)
            return (int) minMs;
        else
            return (int) ms;
    }

    public void setValue(int max) {
        // The argument is a delay in milliseconds: 500 becomes seek 105 − 50 = 55, which seekToMs
        // turns back into 500.
        rangeSeekBar.setSelectedMaxValue(105.0F - max * 0.1F);
    }

    public void setOnValueChangeListener(ValueChangeListener listener) {
        this.valueChangeListener = listener;
    }
}
