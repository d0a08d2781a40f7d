/*
 * A bottom-anchored dialog with three panels: a grid of frame templates, a picture grid and a
 * sticker grid, plus two buttons that ask the host to pick something itself; every choice is
 * reported through FrameDialogListener. newInstance stores the frame paths, a size and the
 * selected frame index as arguments. onCreateView reads them back, sizes the window, wires every
 * click to onClick and builds both adapters over asset lists. The listener is called without a
 * null check everywhere except frame selection, so setListener must run before the user can tap.
 */
package com.lordavia.gifmaker.component.fragment;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lordavia.gifmaker.adapter.FrameAdapter;
import com.lordavia.gifmaker.adapter.StickerAdapter;
import com.lordavia.gifmaker.utils.DisplayUtils;
import com.lordavia.gifmaker.xiaomi.R;

import java.io.IOException;
import java.util.ArrayList;

public class FrameDialogFragment extends DialogFragment implements View.OnClickListener {
    public static String TAG = "DialogFragment";
    /**
     * Mode values passed to StickerAdapter.setMode and handed back as the type argument of
     * onStickerClick, which decides which asset list the position indexes.
     */
    public static int STICKER_TYPE = 1;
    public static int PICTURE_TYPE = 2;
    private RecyclerView stickerList;
    private RecyclerView frameList;
    private ArrayList<String> pathList;
    private ArrayList<String> stickerPaths;
    private FrameAdapter frameAdapter;
    private TextView titleText;
    private ImageView pictureTab;
    private ImageView frameTab;
    private ImageView stickerTab;
    private StickerAdapter stickerAdapter;
    private TranslateAnimation slideIn;
    private TranslateAnimation slideOut;
    /**
     * Index of the highlighted frame, seeded from the "position" argument and replaced on each
     * frame click; previousPosition keeps the old value so that row can be redrawn.
     */
    private int selectedPosition;
    private FrameDialogListener listener;
    private ArrayList<String> gifPaths;
    private int previousPosition;

    /**
     * The argument keys written here ("pathlist", "size", "position") must match the reads in
     * onCreateView, or the adapter gets null or zero values.
     */
    public static FrameDialogFragment newInstance(ArrayList<String> pathList, int size, int frameIndex) {
        FrameDialogFragment fragment = new FrameDialogFragment();
        Bundle args = new Bundle();
        args.putStringArrayList("pathlist", pathList);
        args.putInt("size", size);
        args.putInt("position", frameIndex);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fills gifPaths with "gif/"-prefixed names so each entry is a path relative to the assets
     * root. If listing fails, the error is printed and the list keeps whatever was added so far.
     */
    private void loadGifAssets() {
        AssetManager assetManager = getActivity().getAssets();
        try {
            String[] files = assetManager.list("gif");
            for (String file : files) {
                gifPaths.add("gif/" + file);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as loadGifAssets but for the "stickers" folder; onStickerClick later uses these entries
     * for picture mode.
     */
    private void loadStickerAssets() {
        AssetManager assetManager = getActivity().getAssets();
        try {
            String[] files = assetManager.list("stickers");
            for (String file : files) {
                stickerPaths.add("stickers/" + file);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only a successful gallery pick started by pickImage (request code 1200) is forwarded,
        // with type 1; a cancelled pick does nothing.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1200:
                    listener.onImageSelected(intent.getData(), 1);
                    break;
            }
        }
    }

    /**
     * The result arrives in onActivityResult under the same request code 1200.
     */
    public void pickImage() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(intent, 1200);
    }
    public void setListener(FrameDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // The two pick buttons hand control back to the host and close the dialog. The frame and
        // picture/sticker tabs slide their grid in with its header bar, and each back button
        // reverses that.
        switch (v.getId()) {
            case R.id.sticker5:
                listener.onStickerPickRequested();
                dismiss();
                break;
            case R.id.sticker4:
                listener.onImagePickRequested();
                dismiss();
                break;
            case R.id.frame:
                frameList.setVisibility(View.VISIBLE);
                frameList.startAnimation(slideIn);
                getView().findViewById(R.id.top_1).setVisibility(View.VISIBLE);
                break;
            case R.id.fl_back:
                frameList.setVisibility(View.GONE);
                frameList.startAnimation(slideOut);
                getView().findViewById(R.id.top_1).setVisibility(View.GONE);
                break;
            case R.id.sticker:
                // Picture and sticker tabs share one RecyclerView; only the adapter mode and title
                // change, so the mode must be set before the list is shown.
                stickerAdapter.setMode(PICTURE_TYPE);
                getView().findViewById(R.id.top2).setVisibility(View.VISIBLE);
                titleText.setText(getResources().getString(R.string.picture));
                this.stickerList.startAnimation(this.slideIn);
                this.stickerList.setVisibility(View.VISIBLE);
                break;
            case R.id.sticker1:
                getView().findViewById(R.id.top2).setVisibility(View.VISIBLE);
                titleText.setText(getResources().getString(R.string.sticker));
                stickerAdapter.setMode(STICKER_TYPE);
                this.stickerList.startAnimation(this.slideIn);
                this.stickerList.setVisibility(View.VISIBLE);
                break;
            case R.id.s_back:
                getView().findViewById(R.id.top2).setVisibility(View.GONE);
                stickerList.startAnimation(this.slideOut);
                this.stickerList.setVisibility(View.GONE);
                break;
            case R.id.co_back:
                this.getDialog().dismiss();
                break;
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup parent, Bundle savedInstanceState) {
        // Window setup must happen before the content is returned, while the dialog's window can
        // still be changed.
        this.getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = this.getDialog().getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        // The dialog's height is the full screen height minus 372 dp converted to pixels, so the
        // area above it stays visible.
        layoutParams.height = DisplayUtils.getScreenHeight(getActivity()) - DisplayUtils.dpToPx(getActivity(), 372.0f);
        // Gravity.BOTTOM anchors the dialog to the bottom edge.
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.windowAnimations = R.style.FrameDialogAnimation;
        window.setAttributes(layoutParams);
        window.setBackgroundDrawable(new ColorDrawable());
        View view = inflater.inflate(R.layout.fragent_framedialog, null);
        frameList = view.findViewById(R.id.frameTemp);
        titleText = view.findViewById(R.id.tv_pic);
        frameTab = view.findViewById(R.id.frame);
        pictureTab = view.findViewById(R.id.sticker);
        stickerTab = view.findViewById(R.id.sticker1);
        this.stickerList = view.findViewById(R.id.sticker2);
        frameTab.setOnClickListener(this);
        pictureTab.setOnClickListener(this);
        stickerTab.setOnClickListener(this);
        // Both asset lists are created here, before loadStickerAssets and loadGifAssets fill them;
        // calling those loaders earlier would hit null lists.
        stickerPaths = new ArrayList<>();
        gifPaths = new ArrayList<>();
        view.findViewById(R.id.co_back).setOnClickListener(this);
        view.findViewById(R.id.fl_back).setOnClickListener(this);
        view.findViewById(R.id.s_back).setOnClickListener(this);
        view.findViewById(R.id.sticker4).setOnClickListener(this);
        view.findViewById(R.id.sticker5).setOnClickListener(this);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 4);
        frameList.setLayoutManager(gridLayoutManager);
        pathList = getArguments().getStringArrayList("pathlist");
        int size = getArguments().getInt("size");
        selectedPosition = getArguments().getInt("position");
        frameAdapter = new FrameAdapter(getActivity(), pathList, size, selectedPosition);
        frameList.setAdapter(frameAdapter);
        // Slides from one full view width to the right (x = 1.0 of its own width) into place;
        // slideOut runs the reverse, both over 300 ms.
        slideIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F);
        slideIn.setDuration(300L);
        slideOut = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 1.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F);
        slideOut.setDuration(300L);
        frameAdapter.setOnFrameClickListener(new FrameAdapter.OnFrameClickListener() {
            @Override
            public void onFrameClick(View view, int position) {
                // Both the old and the new row are notified so the old highlight is cleared and
                // the new one drawn. The rebinds run on a later layout pass, so setting the
                // adapter's selected position afterwards still takes effect.
                previousPosition = selectedPosition;
                selectedPosition = position;
                frameAdapter.notifyItemChanged(previousPosition);
                frameAdapter.notifyItemChanged(selectedPosition);
                frameAdapter.setSelectedPosition(selectedPosition);
                if (listener != null) {
                    listener.onFrameSelected(selectedPosition);
                }
            }
        });

        // The asset lists are filled before StickerAdapter is constructed, so the adapter starts
        // with complete lists.
        FrameDialogFragment.this.loadStickerAssets();
        FrameDialogFragment.this.loadGifAssets();
        GridLayoutManager layoutManager = new GridLayoutManager(FrameDialogFragment.this.getActivity(), 4);
        stickerAdapter = new StickerAdapter(FrameDialogFragment.this.stickerPaths, FrameDialogFragment.this.getActivity(), size, FrameDialogFragment.this.gifPaths);
        FrameDialogFragment.this.stickerList.setLayoutManager(layoutManager);
        FrameDialogFragment.this.stickerList.setAdapter(FrameDialogFragment.this.stickerAdapter);
        this.stickerAdapter.setOnStickerListener(new StickerAdapter.OnStickerListener() {
            @Override
            public void onAddClick() {
                FrameDialogFragment.this.pickImage();
            }

            @Override
            public void onStickerClick(View view, int position, int type) {
                // In sticker mode the position indexes gifPaths and goes out as an asset path. In
                // picture mode it indexes stickerPaths and goes out as a Uri with type 2, which
                // sets it apart from gallery picks (type 1).
                if (type == STICKER_TYPE) {
                    listener.onStickerSelected(gifPaths.get(position));
                } else {
                    String assetName = stickerPaths.get(position);
                    listener.onImageSelected(Uri.parse(assetName), 2);
                }
            }
        });

        return view;
    }

    public interface FrameDialogListener {
        void onImagePickRequested();

        void onFrameSelected(int index);

        void onImageSelected(Uri imageUri, int type);

        void onStickerSelected(String assetPath);

        void onStickerPickRequested();
    }
}
