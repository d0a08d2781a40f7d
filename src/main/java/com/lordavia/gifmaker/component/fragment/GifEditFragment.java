package com.lordavia.gifmaker.component.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.lordavia.gifmaker.GifEncoder;
import com.lordavia.gifmaker.GifProcessor;
import com.lordavia.gifmaker.adapter.GifFrameAdapter;
import com.lordavia.gifmaker.provider.GifDraft;
import com.lordavia.gifmaker.provider.OptionItem;
import com.lordavia.gifmaker.provider.Photo;
import com.lordavia.gifmaker.provider.VideoFrameRange;
import com.lordavia.gifmaker.utils.AsyncTaskUtils;
import com.lordavia.gifmaker.utils.ContentPathUtils;
import com.lordavia.gifmaker.utils.DisplayUtils;
import com.lordavia.gifmaker.utils.FileUtils;
import com.lordavia.gifmaker.utils.FormatUtils;
import com.lordavia.gifmaker.utils.ImageUtils;
import com.lordavia.gifmaker.utils.ToastUtils;
import com.lordavia.gifmaker.widget.GifEditView;
import com.lordavia.gifmaker.xiaomi.R;
import com.lordavia.watermark.provider.BitmapMark;
import com.lordavia.watermark.provider.Watermark;
import com.lordavia.watermark.widget.StickerView;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import pl.droidsonroids.gif.GifDrawable;

/**
 * GIF编辑页面: the frames play in the preview, stickers and marks lie over it in the sticker
 * container, and the save encodes every frame at the chosen size and frame rate.
 */
public class GifEditFragment extends StickerEditFragment implements FrameDialogFragment.FrameDialogListener {
    private GifEditView gifEditView;
    private View loadingView;
    private RecyclerView frameList;
    private GifFrameAdapter frameAdapter;
    private TabLayout tabLayout;
    private TabLayout.OnTabSelectedListener tabListener;
    private ProgressDialog progressDialog;
    /**
     * Output size of the GIF. 0 until the first frame arrives, which then gives it.
     */
    private int outWidth = 0;
    private int outHeight = 0;
    /**
     * Milliseconds a frame shows: 3 frames per second until a GIF, a video or the options give
     * another.
     */
    private int frameDelay = 1000 / 3;
    private Bitmap backgroundBitmap;
    private Bitmap overlayBitmap;
    /**
     * Overlays offered in the frames dialog, paths in the assets. overlayIndex 0 means none and
     * n means overlayPaths[n - 1], as FrameAdapter counts.
     */
    private ArrayList<String> overlayPaths = new ArrayList<>();
    private int overlayIndex = 0;
    /**
     * Animated stickers by their tag; the sticker view shows the first frame.
     */
    private Map<String, GifDrawable> gifStickers = new HashMap<>();

    /**
     * Frames from the photos the host holds as selected (getSelectedPhotos).
     */
    public static Fragment newInstanceFromPhotos(boolean fromSelection) {
        Fragment fragment = new GifEditFragment();
        Bundle args = new Bundle();
        args.putBoolean("_photos", fromSelection);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Frames of the GIF at the uri.
     */
    public static Fragment newInstanceFromUri(Uri uri) {
        Fragment fragment = new GifEditFragment();
        Bundle args = new Bundle();
        args.putParcelable("_uri", uri);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Frames of a GIF given by path, e.g. a template "file:///android_asset/templete/x.gif".
     */
    public static Fragment newInstanceFromPath(String path) {
        return newInstanceFromUri(Uri.parse(path));
    }

    /**
     * Frames taken from the video between the range's start and end at its frame rate.
     */
    public static Fragment newInstanceFromVideo(VideoFrameRange range) {
        Fragment fragment = new GifEditFragment();
        Bundle args = new Bundle();
        args.putParcelable("_range", range);
        fragment.setArguments(args);
        return fragment;
    }

    public void addFrame(Uri uri) {
        AsyncTaskUtils.execute(new FrameLoadTask(Collections.singletonList(uri), 0));
    }

    public void addPhotos(List<Photo> photos) {
        List<Uri> uris = new ArrayList<>();
        for (Photo photo : photos) {
            uris.add(Uri.parse(photo.getPath()));
        }
        AsyncTaskUtils.execute(new FrameLoadTask(uris, 0));
    }

    /**
     * A GIF replaces the frames with its own and plays from startFrame; a picture is added as a
     * frame. A null mimeType is found out from the content.
     */
    public void loadUri(Uri uri, String mimeType, int startFrame) {
        byte[] bytes = readBytes(uri);
        if (bytes == null) return;
        boolean isGif = mimeType != null ? "image/gif".equals(mimeType)
                : bytes.length > 3 && bytes[0] == 'G' && bytes[1] == 'I' && bytes[2] == 'F';
        if (isGif) {
            AsyncTaskUtils.execute(new FrameLoadTask(bytes, startFrame));
        } else {
            addFrame(uri);
        }
    }

    /**
     * Selects the tab without running its tool.
     */
    public void selectTab(int position) {
        tabLayout.removeOnTabSelectedListener(tabListener);
        tabLayout.getTabAt(position).select();
        tabLayout.addOnTabSelectedListener(tabListener);
    }

    public void updateTab(int position, String text) {
        tabLayout.getTabAt(position).setText(text);
    }

    /**
     * The item chosen in the options dialog: "WxH" is the output size, a plain number the frames
     * per second.
     */
    public void applyOption(OptionItem item) {
        String value = item.getTitle();
        if (TextUtils.isEmpty(value)) return;
        if (value.contains("x")) {
            String[] size = value.split("x");
            outWidth = Integer.parseInt(size[0]);
            outHeight = Integer.parseInt(size[1]);
        } else {
            frameDelay = 1000 / Integer.parseInt(value);
        }
        play(0);
    }

    /**
     * The sticker with this tag is drawn on exactly these frames.
     */
    public void setStickerFrames(String tag, List<Integer> frames) {
        for (int i = 0; i < frameAdapter.getItemCount(); i++) {
            GifDraft draft = frameAdapter.getFrame(i);
            if (frames.contains(i)) {
                draft.addTag(tag);
            } else if (draft.getTags() != null) {
                draft.getTags().remove(tag);
            }
        }
        showBadges();
    }

    public void onFrameDialogShown() {
        getCallback().getFrameDialog().setListener(this);
    }

    public void setWatermark(Watermark watermark) {
        addMark(watermark, true);
    }

    /**
     * An animated mark: the sticker shows its first frame, the saved GIF frame i shows its frame i
     * (repeating).
     */
    public void setGifDrawable(GifDrawable drawable) {
        BitmapMark mark = new BitmapMark(drawable.seekToFrameAndGet(0));
        gifStickers.put(mark.getId(), drawable);
        addMark(mark, false);
    }

    public void setBackgroundBitmap(Bitmap bitmap) {
        backgroundBitmap = bitmap;
        play(0);
    }

    /**
     * The picture picked to add (request 203), cropped, becomes a sticker.
     */
    public void onImageCropped(Uri uri) {
        Bitmap bitmap = ImageUtils.loadBitmap(getContext(), uri);
        if (bitmap != null) {
            addMark(new BitmapMark(bitmap), false);
        }
    }

    /**
     * The cropped current frame (request 39) replaces its picture.
     */
    public void onFrameCropped(Uri uri) {
        Bitmap bitmap = ImageUtils.loadBitmap(getContext(), uri);
        if (bitmap == null) return;
        int position = getCurrentFrame();
        frameAdapter.getFrame(position).setBitmap(bitmap);
        frameAdapter.notifyItemChanged(position);
        play(0);
    }

    /**
     * Request 200: the current frame was cropped; the same rectangle, in proportion to each
     * frame's size, crops every frame. The output size follows the new first frame.
     */
    public void onCropResult(CropImage.ActivityResult result) {
        Rect rect = result.getCropRect();
        Bitmap source = frameAdapter.getFrame(getCurrentFrame()).getBitmap();
        float sourceWidth = source.getWidth();
        float sourceHeight = source.getHeight();
        for (int i = 0; i < frameAdapter.getItemCount(); i++) {
            GifDraft draft = frameAdapter.getFrame(i);
            Bitmap bitmap = draft.getBitmap();
            float sx = bitmap.getWidth() / sourceWidth;
            float sy = bitmap.getHeight() / sourceHeight;
            Rect r = new Rect((int) (rect.left * sx), (int) (rect.top * sy), (int) (rect.right * sx), (int) (rect.bottom * sy));
            if (r.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight())) {
                draft.setBitmap(Bitmap.createBitmap(bitmap, r.left, r.top, r.width(), r.height()));
            }
        }
        Bitmap first = frameAdapter.getFrame(0).getBitmap();
        outWidth = first.getWidth();
        outHeight = first.getHeight();
        frameAdapter.notifyDataSetChanged();
        play(0);
    }

    /**
     * Request 201: the cropped background replaces it. uri is the picture the host loaded last;
     * the result already holds the cropped picture.
     */
    public void onBackgroundCropResult(CropImage.ActivityResult result, Uri uri) {
        Bitmap bitmap = ImageUtils.loadBitmap(getContext(), result.getUri());
        if (bitmap != null) {
            setBackgroundBitmap(bitmap);
        }
    }

    /**
     * Event 1: the sticker was deleted; event 2: a text sticker was taken out, so the text marks
     * open for a new one. Either way no frame carries its tag any more.
     */
    @Override
    public void onStickerEvent(int event, String stickerId) {
        for (int i = 0; i < frameAdapter.getItemCount(); i++) {
            GifDraft draft = frameAdapter.getFrame(i);
            if (draft.getTags() != null) {
                draft.getTags().remove(stickerId);
            }
        }
        gifStickers.remove(stickerId);
        showBadges();
        if (event == 2) {
            getCallback().showTextMarks(0);
        }
    }

    @Override
    public void onPathChanged(String path) {
    }

    @Override
    public void onStickerChanged(View sticker) {
    }

    @Override
    public void onImagePickRequested() {
        getCallback().showAlbums(12);
    }

    /**
     * Index 0 takes the overlay away; n lays overlayPaths[n - 1] on every frame.
     */
    @Override
    public void onFrameSelected(int index) {
        overlayIndex = index;
        overlayBitmap = index > 0 ? loadAsset(overlayPaths.get(index - 1)) : null;
        play(0);
    }

    /**
     * Type 1 is a gallery picture, which is cropped first (request 203); type 2 a sticker in the
     * assets.
     */
    @Override
    public void onImageSelected(Uri imageUri, int type) {
        if (type == 2) {
            Bitmap bitmap = loadAsset(imageUri.toString());
            if (bitmap != null) {
                addMark(new BitmapMark(bitmap), false);
            }
        } else {
            CropImage.activity(imageUri).start(getActivity(), 203);
        }
    }

    @Override
    public void onStickerSelected(String assetPath) {
        try {
            setGifDrawable(new GifDrawable(getContext().getAssets(), assetPath));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStickerPickRequested() {
        getCallback().showGifPicker();
    }

    private int getCurrentFrame() {
        int position = frameAdapter.getSelectedPosition();
        return position >= 0 && position < frameAdapter.getItemCount() ? position : 0;
    }

    /**
     * The frame as the GIF shows it, stickers aside: the background stretched to the output size,
     * the picture fitted and centred over it, then the overlay stretched on top. Null when there
     * is no such frame.
     */
    private Bitmap composeFrame(int position) {
        GifDraft draft = frameAdapter.getFrame(position);
        if (draft == null || draft.getBitmap() == null || outWidth <= 0 || outHeight <= 0) return null;
        Bitmap output = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        Rect full = new Rect(0, 0, outWidth, outHeight);
        canvas.drawColor(Color.BLACK);
        if (backgroundBitmap != null) {
            canvas.drawBitmap(backgroundBitmap, null, full, paint);
        }
        Bitmap bitmap = draft.getBitmap();
        float scale = Math.min(outWidth / (float) bitmap.getWidth(), outHeight / (float) bitmap.getHeight());
        float width = bitmap.getWidth() * scale;
        float height = bitmap.getHeight() * scale;
        canvas.drawBitmap(bitmap, null, new RectF((outWidth - width) / 2, (outHeight - height) / 2,
                (outWidth + width) / 2, (outHeight + height) / 2), paint);
        if (overlayBitmap != null) {
            canvas.drawBitmap(overlayBitmap, null, full, paint);
        }
        return output;
    }

    /**
     * A new frame carries every sticker there is, and the first frame gives the output size.
     */
    private void addDraft(GifDraft draft) {
        for (int i = 0; i < stickerContainer.getChildCount(); i++) {
            draft.addTag(stickerContainer.getChildAt(i).getTag().toString());
        }
        frameAdapter.addFrame(draft);
        frameAdapter.notifyItemInserted(frameAdapter.getItemCount() - 1);
        if (outWidth <= 0) {
            outWidth = draft.getBitmap().getWidth();
            outHeight = draft.getBitmap().getHeight();
        }
    }

    /**
     * The container must match the preview before a sticker is made, since the sticker takes its
     * size. The mark then shows on every frame.
     */
    private void addMark(Watermark mark, boolean isText) {
        fitStickerContainer();
        addSticker(mark, isText);
        for (int i = 0; i < frameAdapter.getItemCount(); i++) {
            frameAdapter.getFrame(i).addTag(mark.getId());
        }
        showBadges();
    }

    /**
     * The strip's badges follow the frames' tags: the text badge on a frame that carries a text
     * mark, the sticker badge on one that carries another sticker.
     */
    private void showBadges() {
        for (int i = 0; i < frameAdapter.getItemCount(); i++) {
            frameAdapter.uncheckPosition(i);
            frameAdapter.unmarkPosition(i);
            for (int j = 0; j < stickerContainer.getChildCount(); j++) {
                StickerView sticker = (StickerView) stickerContainer.getChildAt(j);
                if (!frameAdapter.getFrame(i).hasTag(sticker.getTag().toString())) continue;
                // addSticker gives a text mark's sticker the path "ISTEXT"
                if ("ISTEXT".equals(sticker.getPath())) {
                    frameAdapter.markPosition(i);
                } else {
                    frameAdapter.checkPosition(i);
                }
            }
        }
        frameAdapter.notifyDataSetChanged();
    }

    private void fitStickerContainer() {
        int[] rect = ImageUtils.getImageDisplayRect(gifEditView);
        ViewGroup.LayoutParams lp = stickerContainer.getLayoutParams();
        if (rect[2] > 0 && (lp.width != rect[2] || lp.height != rect[3])) {
            fitContainerToImage(gifEditView);
        }
    }

    /**
     * Plays the present frames with the present delay. A running preview takes the new header at
     * its next frame; it is not restarted, since a second play thread could start before the
     * first one ends.
     */
    private void play(int startFrame) {
        GifEditView.GifHeader header = new GifEditView.GifHeader();
        header.setFrameCount(frameAdapter.getItemCount());
        header.setLoopCount(0);
        header.setFrameDelay(frameDelay);
        gifEditView.setGifEditHeader(header);
        if (frameAdapter.getItemCount() > 0 && !gifEditView.isPlaying()) {
            gifEditView.replayFrom(startFrame < frameAdapter.getItemCount() ? startFrame : 0);
        }
    }

    /**
     * Reads a content or file uri, or an asset given as "file:///android_asset/...".
     */
    private byte[] readBytes(Uri uri) {
        try {
            String path = uri.getPath();
            InputStream in = path != null && path.startsWith("/android_asset/")
                    ? getContext().getAssets().open(path.substring(15))
                    : getContext().getContentResolver().openInputStream(uri);
            byte[] bytes = FileUtils.readAllBytes(in);
            in.close();
            return bytes;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private Bitmap loadAsset(String path) {
        try {
            InputStream in = getContext().getAssets().open(path);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private void showFrameDialog() {
        overlayPaths = new ArrayList<>();
        try {
            for (String file : getContext().getAssets().list("frames")) {
                overlayPaths.add("frames/" + file);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        getCallback().showFrameDialog(overlayPaths, DisplayUtils.dpToPx(getContext(), 80), overlayIndex);
    }

    /**
     * Sizes as the video screen offers them: the first frame's size, then divided by 2 to 5 while
     * the larger side stays at least 300; frame rates 1 to 10.
     */
    private void showOptionsDialog(boolean size) {
        ArrayList<OptionItem> items = new ArrayList<>();
        String title;
        String selected;
        if (size) {
            title = getString(R.string.frame_size);
            selected = outWidth + "x" + outHeight;
            Bitmap first = frameAdapter.getFrame(0).getBitmap();
            int width = first.getWidth();
            int height = first.getHeight();
            items.add(new OptionItem(width + "x" + height));
            for (int i = 2; i <= 5 && Math.max(width / i, height / i) >= 300; i++) {
                items.add(new OptionItem(width / i + "x" + height / i));
            }
        } else {
            title = getString(R.string.fps);
            selected = Integer.toString(1000 / frameDelay);
            for (int i = 1; i <= 10; i++) {
                items.add(new OptionItem(Integer.toString(i)));
            }
        }
        OptionsDialogFragment.newInstance("GifEditFragment", title, selected, items).show(getFragmentManager(), "OptionsDialogFragment");
    }

    /**
     * The cropper works on a file, so the picture is written to the cache first.
     */
    private void startCrop(Bitmap bitmap, int requestCode) {
        File file = new File(getContext().getCacheDir(), "crop_source.png");
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        CropImage.activity(Uri.fromFile(file)).start(getActivity(), requestCode);
    }

    private void showFrameRangeDialog() {
        String tag = null;
        for (int i = 0; i < stickerContainer.getChildCount(); i++) {
            if (stickerContainer.getChildAt(i).isSelected()) {
                tag = stickerContainer.getChildAt(i).getTag().toString();
            }
        }
        if (tag == null) {
            ToastUtils.showToastResId(getContext(), R.string.select_sticker_first, Toast.LENGTH_SHORT);
            return;
        }
        ArrayList<Integer> frames = new ArrayList<>();
        for (int i = 0; i < frameAdapter.getItemCount(); i++) {
            if (frameAdapter.getFrame(i).hasTag(tag)) {
                frames.add(i);
            }
        }
        GifFrameRangeDialogFragment.newInstance(tag, frameAdapter.getItemCount(), frames).show(getFragmentManager(), "GifFrameRangeDialogFragment");
    }

    /**
     * Tabs: 0 add a photo, 1 options, 2 text marks, 3 frames and stickers, 4 draw a background,
     * 5 crop.
     */
    private void onToolSelected(int position) {
        if (position == 0) {
            getCallback().showAlbums(12);
        } else if (position == 2) {
            getCallback().showTextMarks(0);
        } else if (position == 3) {
            showFrameDialog();
        } else if (frameAdapter.getItemCount() == 0) {
            return;
        } else if (position == 1) {
            String[] options = {getString(R.string.frame_size) + ":" + outWidth + "x" + outHeight,
                    getString(R.string.fps) + ":" + 1000 / frameDelay};
            new AlertDialog.Builder(getContext()).setItems(options, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    showOptionsDialog(which == 0);
                }
            }).show();
        } else if (position == 4) {
            getCallback().showDrawImage(composeFrame(getCurrentFrame()));
        } else if (position == 5) {
            String[] crops = {getString(R.string.crop_current_frame), getString(R.string.crop_all_frames), getString(R.string.tab_background)};
            new AlertDialog.Builder(getContext()).setItems(crops, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 2) {
                        if (backgroundBitmap != null) startCrop(backgroundBitmap, 201);
                    } else {
                        startCrop(frameAdapter.getFrame(getCurrentFrame()).getBitmap(), which == 0 ? 39 : 200);
                    }
                }
            }).show();
        }
    }

    private void saveGif() {
        if (frameAdapter.getItemCount() == 0) return;
        gifEditView.interruptThread();
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setIndeterminate(true);
        progressDialog.setCanceledOnTouchOutside(false);
        // 后台保存GIF
        AsyncTaskUtils.execute(new GifSaveTask());
    }

    /**
     * Loads frames off the main thread and adds them one by one: pictures (a list of uris) are
     * added to the frames; a GIF (its bytes) or a video range replaces them.
     */
    private final class FrameLoadTask extends AsyncTask<Object, GifDraft, Object> {
        private final Object source;
        private final int startFrame;
        private final Context context;
        private int delay = 0;

        FrameLoadTask(Object source, int startFrame) {
            this.source = source;
            this.startFrame = startFrame;
            this.context = getContext().getApplicationContext();
        }

        @Override
        protected void onPreExecute() {
            gifEditView.interruptThread();
            loadingView.setVisibility(View.VISIBLE);
            if (!(source instanceof List)) {
                while (frameAdapter.getItemCount() > 0) {
                    frameAdapter.removeFrame(0);
                }
                frameAdapter.notifyDataSetChanged();
                outWidth = 0;
                outHeight = 0;
            }
        }

        @Override
        protected Object doInBackground(Object... params) {
            if (source instanceof byte[]) {
                GifProcessor decoder = new GifProcessor();
                try {
                    decoder.read((byte[]) source);
                } catch (Exception e) {
                    return null;
                }
                for (int i = 0; i < decoder.getFrameCount(); i++) {
                    Bitmap frame = decoder.getFrame(i);
                    if (frame != null) {
                        publishProgress(new GifDraft(frame.copy(frame.getConfig(), true), i));
                    }
                }
                delay = decoder.getFrameCount() > 1 ? decoder.getDelay(1) : 100;
            } else if (source instanceof VideoFrameRange) {
                VideoFrameRange range = (VideoFrameRange) source;
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(context, range.getVideoUri());
                long start = range.getStartMs();
                long count = (range.getEndMs() - start) * range.getFps() / 1000;
                for (int i = 0; i < count; i++) {
                    long timeUs = (start + i * 1000L / range.getFps()) * 1000;
                    Bitmap frame = retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST);
                    if (frame == null) continue;
                    frame = Bitmap.createScaledBitmap(frame, range.getWidth(), range.getHeight(), true);
                    if (range.getRotation() != 0) {
                        Matrix matrix = new Matrix();
                        matrix.postRotate(range.getRotation());
                        frame = Bitmap.createBitmap(frame, 0, 0, frame.getWidth(), frame.getHeight(), matrix, true);
                    }
                    publishProgress(new GifDraft(frame, i));
                }
                try {
                    retriever.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                delay = 1000 / range.getFps();
            } else {
                for (Uri uri : (List<Uri>) source) {
                    Bitmap bitmap = ImageUtils.loadBitmap(context, uri);
                    if (bitmap != null) {
                        publishProgress(new GifDraft(bitmap, 0));
                    }
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(GifDraft... values) {
            addDraft(values[0]);
        }

        @Override
        protected void onPostExecute(Object result) {
            if (delay > 0) {
                frameDelay = delay;
            }
            loadingView.setVisibility(View.GONE);
            showBadges();
            play(startFrame);
        }
    }

    //在后台合成并保存GIF
    private final class GifSaveTask extends AsyncTask<Object, Integer, File> {
        /**
         * Each sticker's transform from its bitmap to the output frame, in the order they lie.
         */
        private final Map<String, Matrix> stickerMatrices = new LinkedHashMap<>();
        private final Map<String, Bitmap> stickerBitmaps = new HashMap<>();

        @Override
        protected void onPreExecute() {
            // A sticker's matrix places it in the container, which covers the preview image; the
            // container scaled to the output size places it in the GIF.
            float sx = outWidth / (float) stickerContainer.getWidth();
            float sy = outHeight / (float) stickerContainer.getHeight();
            for (int i = 0; i < stickerContainer.getChildCount(); i++) {
                StickerView sticker = (StickerView) stickerContainer.getChildAt(i);
                Matrix matrix = new Matrix(sticker.getMatrix());
                matrix.postScale(sx, sy);
                stickerMatrices.put(sticker.getTag().toString(), matrix);
                stickerBitmaps.put(sticker.getTag().toString(), sticker.getInnerBitmap());
            }
            progressDialog.show();
        }

        @Override
        protected File doInBackground(Object... params) {
            if (!ContentPathUtils.isExternalStorageMounted()) {
                return null;
            }
            File path = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "GifMaker");
            if (!path.exists() && !path.mkdirs()) {
                return null;
            }
            File file = new File(path, FormatUtils.createGifFileName(false));
            try {
                OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
                GifEncoder encoder = new GifEncoder();
                encoder.start(out);
                encoder.setRepeat(0);
                encoder.setFrameDelay(frameDelay);
                Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
                int count = frameAdapter.getItemCount();
                for (int i = 0; i < count; i++) {
                    publishProgress(i + 1, count);
                    Bitmap frame = composeFrame(i);
                    if (frame == null) continue;
                    Canvas canvas = new Canvas(frame);
                    GifDraft draft = frameAdapter.getFrame(i);
                    for (Map.Entry<String, Matrix> sticker : stickerMatrices.entrySet()) {
                        if (!draft.hasTag(sticker.getKey())) continue;
                        GifDrawable gif = gifStickers.get(sticker.getKey());
                        Bitmap bitmap = gif != null ? gif.seekToFrameAndGet(i % gif.getNumberOfFrames()) : stickerBitmaps.get(sticker.getKey());
                        if (bitmap != null) {
                            canvas.drawBitmap(bitmap, sticker.getValue(), paint);
                        }
                    }
                    encoder.addFrame(frame);
                    frame.recycle();
                }
                encoder.finish();
                out.close();
                return file;
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            progressDialog.setMessage(getString(R.string.loading) + "  (" + values[0] + "/" + values[1] + ")");
        }

        @Override
        protected void onPostExecute(File file) {
            progressDialog.dismiss();
            // Null means storage was missing or the write failed; the preview plays on.
            if (file == null) {
                play(0);
                return;
            }
            GifFrameCountFragment.notifyMediaScanner(getContext(), file);
            ToastUtils.showToastResId(getContext(), R.string.msg_save_to_success, Toast.LENGTH_SHORT);
            // The viewer opens at the newest of the user's GIFs (not the templates), the one just
            // saved.
            PhotoFragment.currentPageSize = PhotoFragment.largePageSize;
            getCallback().showGifPager(0, true);
        }
    }

    @Nullable
    @Override
    protected void initContent(Bundle savedInstanceState) {
        super.initContent(savedInstanceState);
        getActionBar().setTitle(R.string.compile);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        loadingView = findView(R.id.tv_loading);
        gifEditView = findView(R.id.gifView);
        gifEditView.setFrameSourceAdapter(new GifEditView.FrameSourceAdapter() {
            @Override
            public Bitmap getFrame(int position) {
                return composeFrame(position);
            }
        });
        // The preview's size changes with the output size, and the stickers' container with it.
        gifEditView.setOnFrameRead(new GifEditView.FrameReadListener() {
            @Override
            public void onFrameRead(int frameIndex) {
                fitStickerContainer();
            }
        });

        frameAdapter = new GifFrameAdapter(getContext());
        int thumbSize = DisplayUtils.dpToPx(getContext(), 60);
        frameAdapter.setFrameSize(thumbSize, thumbSize);
        frameList = findView(R.id.frame_list);
        frameList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        // A long press picks a frame up, so a swipe still scrolls the strip; the drop moves it.
        RecyclerViewDragDropManager dragDropManager = new RecyclerViewDragDropManager();
        dragDropManager.setInitiateOnLongPress(true);
        dragDropManager.setInitiateOnMove(false);
        frameList.setAdapter(dragDropManager.createWrappedAdapter(frameAdapter));
        dragDropManager.attachRecyclerView(frameList);
        // The frame keeps its tags, so the preview and the save take the new order as it is; the
        // selection goes with the moved frame and the badges with the tags.
        frameAdapter.setOnFrameMovedListener(new GifFrameAdapter.OnFrameMovedListener() {
            @Override
            public void onMoved(int fromPosition, int toPosition) {
                frameAdapter.setSelectedPosition(toPosition);
                showBadges();
            }
        });
        // A tapped frame becomes the current one, which the crops and the drawing work on.
        frameAdapter.setOnFrameClickListener(new GifFrameAdapter.OnFrameClickListener() {
            @Override
            public void onClick(View v) {
                RecyclerView.ViewHolder holder = frameList.findContainingViewHolder(v);
                if (holder != null) {
                    frameAdapter.setSelectedPosition(holder.getAdapterPosition());
                }
            }
        });

        tabLayout = findView(R.id.tabs);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        int[] titles = {R.string.tab_add_photo, R.string.tab_options, R.string.tab_text, R.string.sticker, R.string.tab_background, R.string.tab_crop};
        for (int title : titles) {
            tabLayout.addTab(tabLayout.newTab().setText(title));
        }
        tabListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                onToolSelected(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                onToolSelected(tab.getPosition());
            }
        };
        tabLayout.addOnTabSelectedListener(tabListener);

        findView(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveGif();
            }
        });
        findView(R.id.btn_frame_range).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFrameRangeDialog();
            }
        });

        Bundle args = getArguments();
        if (args.getBoolean("_photos")) {
            addPhotos(getCallback().getSelectedPhotos());
        } else if (args.getParcelable("_range") != null) {
            AsyncTaskUtils.execute(new FrameLoadTask(args.getParcelable("_range"), 0));
        } else if (args.getParcelable("_uri") != null) {
            loadUri(args.getParcelable("_uri"), "image/gif", 0);
        }
    }

    /**
     * The screens below leave their items (the picker's confirm, which would add the photos
     * again); the editor saves from its own toolbar button.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_gif_edit;
    }
}
