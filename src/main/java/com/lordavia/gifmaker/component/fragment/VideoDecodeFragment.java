/*
 * Lets the user choose a time span of at most 20 seconds from a video, plus an output frame size
 * and frame rate, then hands the resulting VideoFrameRange to the host callback. initContent reads
 * the Uri argument, binds views and listeners, then calls loadVideoMetadata to set defaults from
 * the video's metadata and starts playback. Afterwards the range bar, the option dialogs (through
 * onOptionSelected) and the play button keep changing frameRange. onUpdate tracks playback while
 * updates run and stops at the selected end.
 */
package com.lordavia.gifmaker.component.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lordavia.gifmaker.provider.OptionItem;
import com.lordavia.gifmaker.provider.VideoFrameRange;
import com.lordavia.gifmaker.utils.ContentPathUtils;
import com.lordavia.gifmaker.utils.FormatUtils;
import com.lordavia.gifmaker.utils.ToastUtils;
import com.lordavia.gifmaker.xiaomi.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.florescu.android.rangeseekbar.RangeSeekBar;

import wseemann.media.FFmpegMediaMetadataRetriever;

public class VideoDecodeFragment extends BasePlayControlFragment {
    /**
     * Bundle key for the video Uri, shared by newInstance and initContent.
     */
    static String URI_KEY = "_uri";

    private VideoView videoView;
    private Uri videoUri;
    private TextView durationLabel;
    private TextView sizeLabel;
    private TextView fpsLabel;
    private TextView positionLabel;
    private RangeSeekBar<Integer> rangeSeekBar;
    private ArrayList<OptionItem> optionItems;
    private VideoFrameRange frameRange = null;
    private int videoWidth = 0;
    private int videoHeight = 0;
    private ImageButton playButton;

    public static Fragment newInstance(Uri uri) {
        Fragment fragment = new VideoDecodeFragment();
        Bundle args = new Bundle();
        args.putParcelable(URI_KEY, uri);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Expects exactly the "WxH" form produced by getOptionItems, e.g. "320x180" gives {320, 180}.
     */
    private int[] parseSize(String sizeStr) {
        String[] parts = sizeStr.split("x");
        return new int[]{Integer.parseInt(parts[0]), Integer.parseInt(parts[1])};
    }

    private void showOptionsDialog(String key) {
        String title = null;
        String detail = null;
        ArrayList<OptionItem> items = new ArrayList<OptionItem>();
        // The frame rate choices are fixed at 1 to 10. The size choices reuse the cached list from
        // getOptionItems, so they always match the sizes built at load time.
        if ("caller_fps".equals(key)) {
            title = getString(R.string.fps);
            detail = Integer.toString(frameRange.getFps());
            for (int i = 1; i <= 10; i++) {
                items.add(new OptionItem(Integer.toString(i)));
            }
        } else if ("caller_size".equals(key)) {
            title = getString(R.string.frame_size);
            detail = frameRange.getWidth() + "x" + frameRange.getHeight();
            items = getOptionItems();
        }
        OptionsDialogFragment.newInstance(key, title, detail, items).show(getFragmentManager(), "OptionsDialogFragment");
    }

    private void loadVideoMetadata() {
        String filePath = ContentPathUtils.getPath(getContext(), videoUri);
        FFmpegMediaMetadataRetriever retriever = new FFmpegMediaMetadataRetriever();
        String path = new File(filePath).toString();
        retriever.setDataSource(path);
        String width = retriever.extractMetadata("video_width");
        String height = retriever.extractMetadata("video_height");
        String rotateValue = retriever.extractMetadata("rotate");
        int rotate = Integer.parseInt(rotateValue == null ? "0" : rotateValue);
        videoWidth = Integer.parseInt(width);
        videoHeight = Integer.parseInt(height);
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        // Screen size in dp. For example, 1080x2340 px at density 3 gives maxWidth 360 and
        // maxHeight 780.
        int maxWidth = (int) (metrics.widthPixels / metrics.density);
        int maxHeight = (int) (metrics.heightPixels / metrics.density);
        float aspectRatio = (float) videoWidth / (float) videoHeight;
        // Shrink the frame size to the screen size in dp, keeping the aspect ratio
        if (Math.max(videoWidth, videoHeight) > Math.max(maxWidth, maxHeight)) {
            int quarterTurns = rotate / 90;
            if (quarterTurns % 2 == 0) {
                videoWidth = maxWidth;
                videoHeight = (int) (videoWidth / aspectRatio);
            } else {
                videoWidth = (int) (maxWidth * aspectRatio);
                videoHeight = maxWidth;
            }
        }
        // Must come after scaling, because getOptionItems caches its list on the first call. The
        // last entry, the smallest size whose longer side stays at 300 or more, becomes the
        // default. For the rotated 640x360 example the options are 640x360 and 320x180, so 320x180
        // is chosen.
        List<OptionItem> options = getOptionItems();
        OptionItem option = options.get(options.size() - 1);
        int[] dimensions = parseSize(option.getTitle());
        frameRange.setWidth(dimensions[0]);
        frameRange.setHeight(dimensions[1]);
        frameRange.setFps(3);
        frameRange.setRotation(rotate);
        frameRange.setVideoUri(Uri.parse(path));
        // Metadata duration is in milliseconds; integer division gives whole seconds. A 45 s video
        // gets endMs 20000, a bar range of 0–45 and a selected maximum of 20.
        long duration = Integer.parseInt(retriever.extractMetadata("duration")) / 1000;
        frameRange.setStartMs(0);
        frameRange.setEndMs((duration > 20 ? 20 : (int) duration) * 1000);
        rangeSeekBar.setLeftLabel(FormatUtils.formatDuration(frameRange.getStartMs()));
        rangeSeekBar.setRightLabel(FormatUtils.formatDuration(duration));
        // The range bar works in whole seconds, while frameRange stores milliseconds; the bar
        // listener converts by multiplying by 1000.
        rangeSeekBar.setRangeValues(Integer.valueOf(frameRange.getStartMs()), (int) duration);
        rangeSeekBar.setNormalizedRangLength(20.0d);
        rangeSeekBar.setSelectedMaxValue(duration > 20 ? 20 : (int) duration);
        rangeSeekBar.setSelectedMinValue(0);
        durationLabel.setText(getString(R.string.duration) + "(" + FormatUtils.formatDuration(duration) + ")");
        retriever.release();
        updateLabels();
    }

    /**
     * The update loop, the video and the button icon are kept in step; pausePlayback reverses all
     * three.
     */
    private void startPlayback() {
        startUpdates();
        videoView.start();
        playButton.setImageResource(R.drawable.ic_playtrack_pause);
    }

    private void pausePlayback() {
        stopUpdates();
        videoView.pause();
        playButton.setImageResource(R.drawable.ic_playtrack_play);
    }

    private void updateLabels() {
        sizeLabel.setText(getString(R.string.frame_size) + ":" + frameRange.getWidth() + "x" + frameRange.getHeight());
        fpsLabel.setText(getString(R.string.fps) + ":" + frameRange.getFps());
    }

    @Nullable
    @Override
    protected void initContent(Bundle savedInstanceState) {
        getActionBar().setTitle(R.string.decode_video);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        videoUri = getArguments().getParcelable(URI_KEY);
        // Without a Uri nothing is bound and no metadata is loaded.
        if (videoUri == null) return;
        frameRange = new VideoFrameRange();
        rangeSeekBar = findView(R.id.rangeSeekbar1);
        videoView = findView(R.id.videoView);
        videoView.setVideoURI(videoUri);
        durationLabel = findView(R.id.frame_duration);
        sizeLabel = findView(R.id.frame_size);
        fpsLabel = findView(R.id.frame_fps);
        positionLabel = findView(R.id.frame_play_position);

        sizeLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOptionsDialog("caller_size");
            }
        });
        fpsLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOptionsDialog("caller_fps");
            }
        });
        findView(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Bar values are seconds. A span under 1 s shows a tip, and one over 20 s shows
                // the limit. Otherwise playback pauses and frameRange, already kept in step by the
                // bar listener, goes to the callback.
                int start = rangeSeekBar.getSelectedMinValue();
                int end = rangeSeekBar.getSelectedMaxValue();
                if (end - start < 1) {
                    ToastUtils.showToastResId(getContext(), R.string.frame_time_tips, Toast.LENGTH_SHORT);
                    return;
                }
                if (end - start > 20) {
                    ToastUtils.showToast(getContext(), getString(R.string.time_range_select, 20), Toast.LENGTH_SHORT);
                } else {
                    pausePlayback();
                    if (getCallback() != null) {
                        getCallback().applyFrameRange(frameRange);
                    }
                }
            }
        });
        rangeSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<Integer> bar, Integer minValue, Integer maxValue) {
                int minMillis = minValue * 1000;
                int maxMillis = maxValue * 1000;
                // Returning when nothing changed avoids pausing on a no-op event. The start thumb
                // is checked first, so if both ends moved, the preview seeks to the new start.
                if (frameRange.getStartMs() == minMillis && frameRange.getEndMs() == maxMillis) return;
                if (frameRange.getStartMs() != minMillis) {
                    videoView.seekTo(minMillis);
                } else if (frameRange.getEndMs() != maxMillis) {
                    videoView.seekTo(maxMillis);
                }
                frameRange.setStartMs(minMillis);
                frameRange.setEndMs(maxMillis);
                pausePlayback();
            }
        });
        rangeSeekBar.setTextFormatterAdapter(new RangeSeekBar.TextFormatterAdapter() {
            @Override
            public String formatText(String str) {
                return FormatUtils.formatDuration(Long.parseLong(str));
            }
        });

        TextView rangeLabel = findView(R.id.tv_time_range);
        rangeLabel.setText(getString(R.string.time_range_select, 20));
        playButton = findView(R.id.btn_play);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoView.isPlaying()) {
                    pausePlayback();
                } else {
                    // Each play restarts from the start of the selected span, not from where it
                    // was paused.
                    videoView.seekTo(frameRange.getStartMs());
                    startPlayback();
                }
            }
        });
        loadVideoMetadata();
        startPlayback();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video_decode;
    }

    /**
     * The key must be one of the two used by showOptionsDialog; an empty title is ignored and
     * leaves the values unchanged.
     */
    public void onOptionSelected(String key, OptionItem item) {
        if (TextUtils.isEmpty(item.getTitle())) return;
        if ("caller_fps".equals(key)) {
            frameRange.setFps(Integer.parseInt(item.getTitle()));
        } else if ("caller_size".equals(key)) {
            int[] size = parseSize(item.getTitle());
            frameRange.setWidth(size[0]);
            frameRange.setHeight(size[1]);
        }
        updateLabels();
    }

    @Override
    protected void onUpdate() {
        // Positions are compared as whole seconds, so playback pauses once the current second
        // equals the selected end second.
        positionLabel.setText(FormatUtils.formatDuration(videoView.getCurrentPosition() / 1000));
        if (videoView.getCurrentPosition() / 1000 == rangeSeekBar.getSelectedMaxValue()) {
            pausePlayback();
        }
    }

    /**
     * Built once and cached. The first entry is the scaled full size, followed by the size divided
     * by 2 to 5, stopping at the first divisor whose larger side falls below 300. For 360x202,
     * halving gives 180x101, so only "360x202" remains.
     */
    protected ArrayList<OptionItem> getOptionItems() {
        if (optionItems == null) {
            optionItems = new ArrayList<>();
            optionItems.add(new OptionItem(videoWidth + "x" + videoHeight));
            for (int i = 2; i <= 5; i++) {
                int width = videoWidth / i;
                int height = videoHeight / i;
                if (Math.max(width, height) < 300) {
                    break;
                }
                optionItems.add(new OptionItem(width + "x" + height));
            }
        }
        return optionItems;
    }
}
