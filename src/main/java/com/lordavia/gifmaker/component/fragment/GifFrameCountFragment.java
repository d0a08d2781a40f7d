/*
 * Loads a GIF from the file path in the "_uri" argument, decodes its frames into a frame adapter,
 * and lets the user pick a lower frame count with a seek bar before saving a re-encoded copy. Data
 * flows from initContent to loadGif, which reads the bytes and starts FrameLoadTask. That task
 * parses the bytes and fills the GifEditView header on the UI thread, then publishes one copied
 * frame at a time into frameAdapter. The seek bar listener rebuilds selectedFrames and rebinds the
 * OK button, which removes those frames and calls saveGif. saveGif starts GifSaveTask, which
 * encodes the remaining adapter frames at the header's size, writes them under Pictures/GifMaker
 * and notifies the media scanner.
 */
package com.lordavia.gifmaker.component.fragment;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.fragment.app.Fragment;

import com.lordavia.gifmaker.GifEncoder;
import com.lordavia.gifmaker.GifProcessor;
import com.lordavia.gifmaker.adapter.GifFrameAdapter;
import com.lordavia.gifmaker.provider.GifDraft;
import com.lordavia.gifmaker.utils.AsyncTaskUtils;
import com.lordavia.gifmaker.utils.ContentPathUtils;
import com.lordavia.gifmaker.utils.DisplayUtils;
import com.lordavia.gifmaker.utils.FileUtils;
import com.lordavia.gifmaker.utils.FormatUtils;
import com.lordavia.gifmaker.utils.ImageUtils;
import com.lordavia.gifmaker.utils.ToastUtils;
import com.lordavia.gifmaker.widget.GifEditView;
import com.lordavia.gifmaker.xiaomi.R;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 压缩GIF帧数的页面
 */

public class GifFrameCountFragment extends BaseFragment {
    /**
     * Preview widget; it pulls its frames through getFrameBitmap and holds the header whose values
     * GifSaveTask later reads as output size, delay and repeat.
     */
    private GifEditView gifEditView;
    private View loadingView;
    private boolean loading;
    /**
     * Replaced on each loadGif and set to null when parsing fails; a null here makes getGifFrame
     * and FrameLoadTask.doInBackground return at once.
     */
    private GifProcessor gifDecoder;
    /**
     * Starts at 1 until FrameLoadTask.onPreExecute stores the decoded size; every preview and
     * saved frame is scaled to frameWidth x frameHeight.
     */
    private int frameWidth = 1;
    private int frameHeight = 1;
    private GifFrameAdapter frameAdapter;
    /**
     * When null, mergeBitmap returns each frame unchanged.
     */
    private Bitmap overlayBitmap;
    private ProgressDialog progressDialog;
    private Uri gifUri;
    private SeekBar frameSeekBar;
    /**
     * Drafts marked for removal, rebuilt on each seek bar change above 10 and consumed by the OK
     * button handler.
     */
    private List<GifDraft> selectedFrames = null;
    private TextView frameCountText;
    private TextView preFrameText;

    /**
     * Returns null for skipped drafts unless forOutput is true. Both the preview and GifSaveTask
     * pass false, so neither of them gets those drafts. Other frames are scaled to frameWidth x
     * frameHeight.
     */
    private Bitmap getFrameBitmap(int position, boolean forOutput) {
        GifDraft draft = frameAdapter.getFrame(position);
        if (draft.isSkipped() && !forOutput) return null;
        return ImageUtils.scaleBitmap(draft.getBitmap(), frameWidth, frameHeight, true);
    }

    //合并两个Bitmap
    private Bitmap mergeBitmap(Bitmap bitmap, Bitmap overlay) {
        // With no overlay the same bitmap object comes back, with no copy made.
        if (overlay == null) return bitmap;
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        canvas.drawBitmap(bitmap, new Matrix(), null);
        // The overlay is stretched to the base frame's size without filtering, then drawn over it
        // at the origin.
        Bitmap newOverlay = Bitmap.createScaledBitmap(overlay, bitmap.getWidth(), bitmap.getHeight(), false);
        canvas.drawBitmap(newOverlay, 0, 0, null);
        return output;
    }

    private void loadGif(final Uri uri) {
        this.gifDecoder = new GifProcessor();

        // The Uri's path component is opened directly as a local file, and the whole file is read
        // into memory before decoding.
        try (FileInputStream in = new FileInputStream(new File(uri.getPath()))) {
            byte[] bytes= FileUtils.readAllBytes(in);
            // 异步加载GIF
            AsyncTaskUtils.execute(new FrameLoadTask(bytes));
        } catch (Resources.NotFoundException e) {
            // On a read failure the error is only logged and no load task starts, so the loading
            // view and header stay as they were.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //通知系统更新文件列表
    static void notifyMediaScanner(Context context, File file) {
        // Inserts a MediaStore row with MIME type image/gif and the file path. It then broadcasts
        // a scan request for the returned content Uri and finally sends the app's own
        // "photomarked" action.
        Uri photoUri = Uri.fromFile(file);
        ContentValues mImageContentValues = new ContentValues(2);
        mImageContentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/gif");
        mImageContentValues.put(MediaStore.Images.Media.DATA, photoUri.getPath());
        Uri uri = context.getContentResolver().insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mImageContentValues);
        // 通知媒体库更新
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            mediaScanIntent.setData(uri);
            context.sendBroadcast(mediaScanIntent);
        } else {
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, uri));
        }
        context.sendBroadcast(new Intent("com.lordavia.gifmaker.action.photomarked"));
    }

    public static Fragment newInstance(Uri gifUri) {
        Fragment frag = new GifFrameCountFragment();
        Bundle args = new Bundle();
        // Stored under "_uri", the key initContent reads back.
        args.putParcelable("_uri", gifUri);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Synchronized on the fragment, so only one caller at a time reaches the decoder through here.
     */
    private synchronized Bitmap getGifFrame(int position) {
        if (gifDecoder == null) return null;
        return gifDecoder.getFrame(position);

    }

    private void hideLoadingView() {
        // Playback restarts from frame 0 once loading ends, whether or not decoding succeeded.
        loadingView.setVisibility(View.GONE);
        gifEditView.playFrom(0);
    }

    /**
     * Each draft keeps its original frame index i and gets a frame count of 0.
     */
    private final class FrameLoadTask extends AsyncTask<Object, GifDraft, Object> {
        private int thumbSize = 0;
        private byte[] gifData;

        FrameLoadTask(byte[] bytes) {
            this.thumbSize = DisplayUtils.dpToPx(getContext(), 60.0F);
            this.gifData = bytes;
        }


        @Override
        protected void onProgressUpdate(GifDraft... values) {
            super.onProgressUpdate(values);
            // Drafts arrive one per publishProgress call, so the adapter grows by one item, and
            // the new last position is refreshed.
            frameAdapter.addFrame(values[0]);
            int position = frameAdapter.getItemCount() - 1;
            frameAdapter.notifyItemChanged(position);

        }

        @Override
        protected Object doInBackground(Object... voids) {
            if (gifDecoder == null) return null;
            //循环解析GIF的所有帧
            try {
                for (int i = 0; i < gifDecoder.getFrameCount(); i++) {
                    Bitmap src = getGifFrame(i);
                    // Bitmap.copy makes a new mutable bitmap, so the draft holds its own pixels
                    // rather than the one the decoder returned.
                    Bitmap result = src.copy(src.getConfig(), true);
                    GifDraft frame = new GifDraft(result, i);
                    frame.setFrameCount(0);
                    publishProgress(frame);
                }
            } catch (ArrayIndexOutOfBoundsException | IllegalArgumentException e) {
                // The exception becomes the task result, which onPostExecute treats as a partial
                // load.
                return e;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object error) {
            //隐藏加载动画
            hideLoadingView();
            // An exception means a frame failed to decode or copy, so only the frames before it
            // loaded.
            if (error != null) {
                ToastUtils.showToastResId(getContext(), R.string.load_error, Toast.LENGTH_SHORT);
            }
        }

        @Override
        protected void onPreExecute() {
            loading = true;

            try {
                // If parsing throws, gifDecoder becomes null. doInBackground then returns null at
                // once and onPostExecute hides the loading view without showing an error toast.
                gifDecoder.read(gifData);

            } catch (Exception e) {
                gifDecoder = null;
                e.getMessage();
            }

            if (gifDecoder == null) return;
            //显示加载动画
            loadingView.setVisibility(View.VISIBLE);
            //记录GIF帧的宽高
            frameWidth = gifDecoder.getWidth();
            frameHeight = gifDecoder.getHeight();

            GifEditView.GifHeader gifHeader = new GifEditView.GifHeader();
            gifDecoder.getFrameCount();
            //设置GIF Header
            gifHeader.setFrameCount(gifDecoder.getFrameCount());
            gifHeader.setLoopCount(0);
            // The delay comes from frame 1 when there are at least two frames. A single-frame GIF
            // gets 100 instead.
            gifHeader.setFrameDelay(gifDecoder.getFrameCount() > 1 ? gifDecoder.getDelay(1) : 100);
            // The palette-size and transparent-index fields carry the frame width and height;
            // GifSaveTask.onPreExecute reads them back as the output canvas size.
            gifHeader.setPaletteSize(frameWidth);
            gifHeader.setTransparentIndex(frameHeight);
            gifEditView.setGifEditHeader(gifHeader);

            gifDecoder.getWidth();
            gifDecoder.getHeight();

        }
    }

    //在后台合成并保存GIF
    private final class GifSaveTask extends AsyncTask<Object, Integer, File> {
        /**
         * One encoder, paint and cache per save run; scale applies only to tag drawing.
         */
        GifEncoder encoder = new GifEncoder();
        Paint paint = new Paint();
        float scale = 1;
        int gifWidth = 0;
        int gifHeight = 0;
        /**
         * Tag bitmaps are looked up by tag string, and tags with no cached bitmap are skipped when
         * drawing.
         */
        Map<String, Bitmap> bitmapCache = new ArrayMap<>();


        @Override
        protected void onPostExecute(File file) {
            // On success the file is registered with the media store, a toast is shown and the
            // callback switches to the GIF pager at index 0.
            progressDialog.dismiss();
            // Null means storage was missing, the folder could not be made, or the write failed.
            if (file == null) {
                ToastUtils.showToastResId(getContext(), R.string.msg_save_failed, Toast.LENGTH_SHORT);
                return;
            }
            notifyMediaScanner(getContext(), file);
            ToastUtils.showToastResId(getContext(), R.string.msg_save_to_success, Toast.LENGTH_SHORT);
            if (getCallback() != null) {
                getCallback().showGifPager(0, true);
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Shows the frame about to be encoded out of the total, for example " (3/20)" after
            // the loading text.
            progressDialog.setMessage(getString(R.string.loading) + "  (" + values[0] + "/" + values[1] + ")");
        }

        @Override
        protected File doInBackground(Object... voids) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            encoder.start(bos);
            // The count is taken after the OK handler has already removed the selected drafts.
            int count = frameAdapter.getItemCount();
            for (int i = 0; i < count; i++) {
                Bitmap bitmap = getFrameBitmap(i, false);
                bitmap = mergeBitmap(bitmap, overlayBitmap);
                if (bitmap == null) continue;
                // Each output frame is a fresh gifWidth x gifHeight RGB_565 bitmap, a format with
                // no alpha channel.
                Bitmap dstFrame = Bitmap.createBitmap(gifWidth, gifHeight, Bitmap.Config.RGB_565);
                Canvas canvas = new Canvas(dstFrame);
                canvas.drawARGB(0, 0, 0, 0);

                // The frame is centred using integer division before the float conversion. For
                // example, 201 - 150 gives 51, and 51 / 2 gives 25, not 25.5.
                float left = (gifWidth - bitmap.getWidth()) / 2;
                float top = (gifHeight - bitmap.getHeight()) / 2;
                canvas.drawBitmap(bitmap, left, top, paint);
                // Progress is published before the tags are drawn and before the frame is encoded.
                publishProgress(i + 1, count);

                GifDraft draft = frameAdapter.getFrame(i);
                // Tags are drawn at the origin under the scale factor, then the canvas state is
                // restored for the next frame.
                if (draft.hasTags()) {
                    canvas.save();
                    canvas.scale(scale, scale);
                    for (String tag : draft.getTags()) {
                        Bitmap tagBitmap = null;
                        if (bitmapCache.containsKey(tag))
                            tagBitmap = bitmapCache.get(tag);
                        if (tagBitmap != null)
                            canvas.drawBitmap(tagBitmap, 0, 0, paint);
                    }
                    canvas.restore();
                }


                // dstFrame is recycled right after addFrame, so the encoder has to finish reading
                // its pixels within that call.
                encoder.addFrame(dstFrame);

                dstFrame.recycle();
            }
            // finish completes the GIF in bos before the bytes are taken out.
            encoder.finish();

            for (String key : bitmapCache.keySet()) {
                Bitmap bitmap = bitmapCache.get(key);
                if (bitmap != null && bitmap.isRecycled())
                    bitmap.recycle();
            }

            // Encoding happens before the storage check, so with no mounted storage the encoded
            // bytes are dropped and null is returned.
            byte[] bytes = bos.toByteArray();
            if (!ContentPathUtils.isExternalStorageMounted()) {
                return null;
            }
            File path = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "GifMaker");
            if (!path.exists()) {
                // A missing folder is created, and a failure to create it ends the save with null.
                if (!path.mkdirs()) {
                    return null;
                }
            }
            String filename = FormatUtils.createGifFileName(false);
            File file = new File(path, filename);
            // try-with-resources closes the stream; any write failure is logged and falls through
            // to the null return.
            try (BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
                out.write(bytes);
                out.flush();
                return file;

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            // Width and height come back out of the palette-size and transparent-index fields that
            // FrameLoadTask.onPreExecute set.
            gifWidth = gifEditView.getGifEditHeader().getPaletteSize();
            gifHeight = gifEditView.getGifEditHeader().getTransparentIndex();
            encoder.setFrameDelay(gifEditView.getGifEditHeader().getFrameDelay());
            encoder.setRepeat(gifEditView.getGifEditHeader().getLoopCount());
            progressDialog.show();
        }
    }


    private void saveGif() {
        int count = 0;
        // Only the first count - 1 frames are checked. The scan stops at the first non-skipped
        // one, so count ends as 0 or 1.
        for (int i = 0; i < frameAdapter.getItemCount() - 1; i++) {
            GifDraft draft = frameAdapter.getFrame(i);
            if (!draft.isSkipped()) {
                count++;
            }
            if (count >= 1) {
                break;
            }
        }
        // With a single frame the loop never runs, since getItemCount() - 1 is 0, so count stays 0
        // and only the tip toast is shown.
        if (count == 0) {
            ToastUtils.showToastResId(getContext(), R.string.frame_size_tips, Toast.LENGTH_SHORT);
        } else {
            if (gifEditView.isPlaying()) {
                gifEditView.interruptThread();
            }


            // A new dialog is built for each save; GifSaveTask shows it in onPreExecute and
            // dismisses it in onPostExecute.
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.setIndeterminate(true);
            progressDialog.setCanceledOnTouchOutside(false);
            // 后台保存GIF
            AsyncTaskUtils.execute(new GifSaveTask());
        }

    }

    @Nullable
    @Override
    protected void initContent(Bundle savedInstanceState) {
        ((TextView) findView(R.id.tv_title)).setText(getResources().getString(R.string.compressGIf));

        loadingView = findView(R.id.tv_loading);
        gifEditView = findView(R.id.gifView);
        // The preview gets the same scaled frames as the save path, with skipped drafts returned
        // as null.
        gifEditView.setFrameSourceAdapter(new GifEditView.FrameSourceAdapter() {
            @Override
            public Bitmap getFrame(int position) {

                return getFrameBitmap(position, false);
            }
        });

        frameAdapter = new GifFrameAdapter(getContext());
        findView(R.id.draw_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getCallback() != null) {
                    getCallback().goBack();
                }
            }
        });

        gifUri = getArguments().getParcelable("_uri");
        loadGif(gifUri);

        frameSeekBar = findView(R.id.frame_progress);
        // The range and labels use the frame count in the header that FrameLoadTask.onPreExecute
        // sets when parsing succeeds.
        frameSeekBar.setMax(gifEditView.getGifEditHeader().getFrameCount());
        frameSeekBar.setProgress(gifEditView.getGifEditHeader().getFrameCount());
        frameCountText = findView(R.id.tv_frame);
        preFrameText = findView(R.id.tv_preframe);
        //显示GIF抽帧的帧数
        frameCountText.setText(getResources().getString(R.string.compress_frame) + "\n" + gifEditView.getGifEditHeader().getFrameCount());
        preFrameText.setText(getResources().getString(R.string.original_frame) + "\n" + gifEditView.getGifEditHeader().getFrameCount());

        // Captured once, so later header updates made by the listener do not change this value.
        int frameCount = gifEditView.getGifEditHeader().getFrameCount();

        selectedFrames = new ArrayList<>();
        TextView tv_show = findView(R.id.tv_show);
        frameSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                frameCountText.setText(getResources().getString(R.string.compress_frame) + "\n" + progress);
                seekBar.setProgress(progress);
                // Equal values mean no frames are to be dropped. This return also keeps dropCount from
                // being zero in the division below.
                if (frameCount==progress)return;
                int dropCount = frameCount - progress;
                // For example, 30 frames with progress 20 give dropCount = 10 and step = 3: frames 0, 3,
                // ... 27 are dropped. With 30 and 12, one of every 30/18 frames is dropped.
                int step = frameCount / dropCount;//每隔step帧抽一帧

                // Selection is rebuilt only above 10. For 30 frames at 12, dropCount is 18 and i *
                // 30 / 18 picks drafts 0, 1, 3, 5, 6, 8, 10, 11, 13, 15, 16, 18, 20, 21, 23, 25,
                // 26 and 28.
                if (progress>10){
                    int index = 0;
                    selectedFrames.clear();
                    for (int i = 0; i < dropCount; i++) {
                        int current = index - i;
                        if (current == 0 && current == frameCount) continue;

                        frameAdapter.getFrame(current).isSkipped();
                        index += step;
                        selectedFrames.add(frameAdapter.getFrame(i * frameCount / dropCount));

                    }
                    //更新GIF编辑区
                    frameAdapter.notifyDataSetChanged();
                    //更新GIF Header信息
                    GifEditView.GifHeader gifHeader = gifEditView.getGifEditHeader();
                    gifHeader.setFrameCount(progress);
                    gifEditView.setGifEditHeader(gifHeader);
                    tv_show.setTextColor(Color.BLACK);
                }else {
                    // setProgress calls this listener again. Snapping to 10 re-enters with 10,
                    // which matches neither branch. With fewer than 10 frames, snapping to
                    // frameCount re-enters and returns at the equality check.
                    if (progress<10&&frameCount>10){
                        seekBar.setProgress(10);
                        tv_show.setTextColor(Color.RED);
                    }else if (frameCount<10) {
                        tv_show.setTextColor(Color.RED);
                        seekBar.setProgress(frameCount);
                    }
                }

                // The OK handler is replaced on every change and keeps that change's progress.
                // Before any seek bar change, no handler is set here.
                findView(R.id.draw_ok).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // At 10 or below the button does nothing, so no save starts.
                        if (progress>10){
                            // Removal runs from the last index down, so each removal leaves the
                            // indexes still to be checked in place.
                            for (int i = frameAdapter.getItemCount() - 1; i >= 0; i--) {
                                if (selectedFrames.contains(frameAdapter.getFrame(i)))
                                    frameAdapter.removeFrame(i);
                            }

                            saveGif();

                        }


                    }
                });
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_frame_count;
    }
}
