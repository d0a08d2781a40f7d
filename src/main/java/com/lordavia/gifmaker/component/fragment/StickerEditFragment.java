/*
 * Abstract base for screens that place watermark stickers over an image inside a sticker
 * container. initContent finds the container, and a tap on its empty area clears the selection.
 * createSticker builds a StickerView at the container's current size, so fitContainerToImage or
 * some other sizing must come first. attachSticker then adds the view, registers it with the
 * StickerManager and selects it. StickerView calls back here on touch, delete and text edit, and
 * the last two tell the subclass through onStickerEvent. Views are matched by their tag, which
 * holds the watermark id, and selectedSticker tracks the single selected view.
 */
package com.lordavia.gifmaker.component.fragment;

import sticker.editor.core.manager.StickerManager;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.lordavia.gifmaker.utils.ImageUtils;
import com.lordavia.gifmaker.xiaomi.R;
import com.lordavia.watermark.provider.Watermark;
import com.lordavia.watermark.widget.StickerView;

public abstract class StickerEditFragment extends BaseFragment implements StickerView.StickerListener {
    /**
     * At most one sticker view is marked selected through setSelectedSticker; null when none is.
     */
    private StickerView selectedSticker = null;
    protected FrameLayout stickerContainer;
    protected StickerManager stickerManager;

    /**
     * Pads the bitmap by 90 px (30 * 3) on each axis and shrinks it to fit the container, never
     * enlarging. A 400x100 bitmap in 300x500 becomes 490x190 padded: only the width overflows,
     * giving 300 / 490 ≈ 0.61. When both axes fit the scale is 1.0.
     */
    private float computeScale(Bitmap bitmap, int width, int height) {
        int bitmapWidth = bitmap.getWidth() + 30 * 3;
        int bitmapHeight = bitmap.getHeight() + 30 * 3;
        if (bitmapWidth > width && bitmapHeight <= height) {
            return (width * 1.0f) / bitmapWidth;
        } else if (bitmapWidth <= width && bitmapHeight > height) {
            return (height * 1.0f) / bitmapHeight;
        } else if (bitmapWidth > width && bitmapHeight > height) {
            return Math.min((width * 1.0f) / bitmapWidth, (height * 1.0f) / bitmapHeight);
        }
        return 1.0f;
    }

    /**
     * 使贴纸框和图片大小一样
     */
    protected ViewGroup.LayoutParams fitContainerToImage(ImageView imageView) {
        // rect is read as left, top, width, height of the shown image, and the container is moved
        // and resized to sit exactly over it; its parent must use FrameLayout params for the cast
        // below.
        int[] rect = ImageUtils.getImageDisplayRect(imageView);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) stickerContainer.getLayoutParams();
        layoutParams.width = rect[2];
        layoutParams.height = rect[3];
        layoutParams.leftMargin = rect[0];
        layoutParams.topMargin = rect[1];
        stickerContainer.setLayoutParams(layoutParams);
        return layoutParams;
    }

    public StickerView createSticker(Watermark watermark, boolean restoreFromFile, Matrix matrix, String selectedFile) {
        StickerView stickerView = new StickerView(getContext());
        ViewGroup.LayoutParams layoutParams = stickerContainer.getLayoutParams();
        // Every sticker view covers the whole container at the container's current width and
        // height.
        stickerView.setLayoutParams(new RelativeLayout.LayoutParams(layoutParams.width, layoutParams.height));
        // The tag carries the watermark id; lookups, removal and selection all compare tags, so
        // each sticker needs a distinct id.
        stickerView.setTag(watermark.getId());
        stickerView.setOnStickerDeleteListener(this);
        Bitmap bitmap = watermark.render(getContext());
        float scales = computeScale(bitmap, layoutParams.width, layoutParams.height);
        // The path is set when restoring from a non-null file, or when the "ISTEXT" marker is
        // passed, as addSticker does for text stickers.
        if ((selectedFile != null && restoreFromFile)||"ISTEXT".equals(selectedFile)) {
            stickerView.setPath(selectedFile);
        }
        stickerView.setupSticker(bitmap, layoutParams.width, layoutParams.height, scales, restoreFromFile, matrix);
        return stickerView;
    }

    /**
     * Event 1 follows a delete and event 2 follows a text-edit removal; in both the sticker is
     * already gone from the container and the manager.
     */
    public abstract void onStickerEvent(int event, String stickerId);

    @Nullable
    @Override
    protected void initContent(Bundle savedInstanceState) {
        initContainer();
    }

    protected void attachSticker(Watermark watermark, StickerView stickerView) {
        // The container is made visible and all other stickers are unselected before the new one
        // is registered and selected.
        stickerContainer.setVisibility(View.VISIBLE);
        stickerContainer.addView(stickerView);
        unselectAllStickers();
        getStickerManager().add(stickerView, watermark);
        setSelectedSticker(stickerView);
    }

    protected void addSticker(Watermark watermark,Boolean isText) {
        StickerView stickerView = createSticker(watermark, false, null,isText?"ISTEXT":null);
        attachSticker(watermark, stickerView);
    }

    public void setSelectedSticker(StickerView stickerView) {
        // When the same tag is already selected, only its selected flag is ensured and the method
        // returns early.
        if (selectedSticker != null && stickerView!=null && selectedSticker.getTag().equals(stickerView.getTag())) {
            if (!selectedSticker.isSelected()) {
                selectedSticker.setSelected(true);
            }
            return;
        }
        if (stickerView != null)
            stickerView.setSelected(true);
        // The previous view is unselected only if it is a different object from the new one.
        if (selectedSticker != null && !selectedSticker.equals(stickerView)) {
            selectedSticker.setSelected(false);
        }
        selectedSticker = stickerView;
    }

    @Override
    public void onTextEdit(View sticker) {
        if (sticker == null || sticker.getTag() == null) return;
        String tag = sticker.getTag().toString();
        getStickerManager().remove(tag);
        ViewGroup parent = (ViewGroup) sticker.getParent();
        // The sticker must still be attached, since its parent is cast and used without a check.
        parent.removeView(sticker);
        if (selectedSticker != null && selectedSticker.getTag().equals(tag)) {
            setSelectedSticker(null);
        }
        onStickerEvent(2, tag);
    }

    @Override
    public void onStickerTouched(View sticker) {
        // Everything is unselected first; if the tag is found, the touched view is raised to the
        // top and selected in both the manager and here, otherwise nothing stays selected.
        unselectAllStickers();
        String tag = sticker.getTag().toString();
        StickerView stickerView = getStickerManager().find(tag);
        if (stickerView != null) {
            stickerView.bringToFront();
            getStickerManager().select(tag);
            setSelectedSticker(stickerView);
        }
    }

    @Override
    public void onStickerDeleted(View sticker) {
        if (sticker == null || sticker.getTag() == null) return;
        String tag = sticker.getTag().toString();
        getStickerManager().remove(tag);
        ViewGroup parent = (ViewGroup) sticker.getParent();
        parent.removeView(sticker);
        if (selectedSticker != null && selectedSticker.getTag().equals(tag)) {
            setSelectedSticker(null);
        }
        onStickerEvent(1, tag);
    }

    protected void unselectAllStickers() {
        getStickerManager().unselectAll();
    }

    protected StickerManager getStickerManager() {
        // Created on first use, so callers go through this getter rather than reading the field,
        // which can still be null.
        if (stickerManager == null) {
            stickerManager = new StickerManager();
        }
        return stickerManager;
    }

    protected void clearStickers() {
        // Clears both the views and the manager's records, so the two stay in step.
        stickerContainer.removeAllViews();
        getStickerManager().clear();
    }

    protected void initContainer() {
        stickerContainer = findView(R.id.sticker_container);
        stickerContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on empty container space clears the selection in the manager and here.
                unselectAllStickers();
                setSelectedSticker(null);
            }
        });
    }
}
