/*
 * Shows a color wheel with a lightness slider and returns the picked color to the caller. An
 * incoming "_color" extra preselects the wheel. OK sends the current color back under the same
 * "_color" key with RESULT_OK, while cancel just finishes without setting a result. Touches
 * outside the window do not close it.
 */
package com.lordavia.watermark.component;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.slider.LightnessSlider;
import com.lordavia.core.AdBaseApplication;
import com.lordavia.gifmaker.component.BaseAppCompatActivity;
import com.lordavia.gifmaker.xiaomi.R;

public class ColorPickerActivity extends BaseAppCompatActivity implements View.OnClickListener{
    private ColorPickerView colorPicker;
    private LightnessSlider lightnessSlider;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_color_picker;
    }

    @Override
    public void onClick(View v) {
        // Both buttons share this handler; only OK sets a result, and both close the screen.
        if (v.getId() == R.id.btn_ok) {
            int color = colorPicker.getSelectedColor();
            Intent i = new Intent();
            i.putExtra("_color", color);
            setResult(Activity.RESULT_OK, i);
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        colorPicker = findViewById(R.id.color_picker_view);
        lightnessSlider = findViewById(R.id.v_lightness_slider);
        colorPicker.setLightnessSlider(lightnessSlider);
        // 有传入颜色的话加载之
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("_color")){
            int color = getIntent().getExtras().getInt("_color", Color.WHITE);
            colorPicker.setColor(color, true);
        }

        findViewById(R.id.btn_ok).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);

        // 不允许点击外部窗口关闭
        setFinishOnTouchOutside(false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Start events are forwarded only when the application is an AdBaseApplication; any other
        // application skips the call.
        if (getApplication() instanceof AdBaseApplication){
            ((AdBaseApplication)getApplication()).onActivityStart();
        }
    }
}
