/*
 * Dialog that shows a GifInfo passed through the "_data" argument. It displays the path, a size
 * formatted with FormatUtils.formatFileSize, the resolution and a frames line. Rows whose values
 * are zero are hidden.
 */
package com.lordavia.gifmaker.component.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.lordavia.gifmaker.provider.GifInfo;
import com.lordavia.gifmaker.utils.FormatUtils;
import com.lordavia.gifmaker.xiaomi.R;

import java.util.Locale;

/**
 * GIF详情对话框
 */
public class GifInfoDialogFragment extends DialogFragment {
    private TextView locationText;
    private TextView sizeText;
    private TextView resolutionText;
    private TextView framesText;

    public static final DialogFragment newInstance(GifInfo gifInfo) {
        DialogFragment frag = new GifInfoDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable("_data", gifInfo);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public int getTheme() {
        return R.style.AppCompatAlertDialogStyle;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_gif_info, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        GifInfo gifInfo = getArguments().getParcelable("_data");
        locationText = view.findViewById(R.id.info_location);
        sizeText = view.findViewById(R.id.info_size);
        resolutionText = view.findViewById(R.id.info_resolution);
        framesText = view.findViewById(R.id.info_frames);
        locationText.setText(gifInfo.getPath());
        // The value from getDuration is what gets formatted as the file size.
        sizeText.setText(FormatUtils.formatFileSize(gifInfo.getDuration()));
        // The row is hidden when either dimension is 0, yet its text is still filled in below.
        if (gifInfo.getWidth() == 0 || gifInfo.getHeight() == 0) {
            resolutionText.setVisibility(View.GONE);
        }
        resolutionText.setText(String.format(Locale.getDefault(), "%1$d x %2$d", gifInfo.getWidth(), gifInfo.getHeight()));
        // The frames row is hidden when getDelay returns 0; otherwise that value fills the frames
        // string.
        if (gifInfo.getDelay() == 0) {
            framesText.setVisibility(View.GONE);
        }
        framesText.setText(getString(R.string.frames, gifInfo.getDelay()));
    }
}
