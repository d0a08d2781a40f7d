/*
 * Shows a photo grid with ad rows and a footer mixed in, picking each row's type from its item:
 * null gives the footer, an item flagged checked gives an ad row, and anything else gives a photo.
 * setItems keeps a private copy of the photo list, and addAdItems resets to that copy before
 * inserting ad placeholders, so setItems has to run first. Photo rows load thumbnails with Picasso
 * and show the tick, selected-item view and delete checkbox from edit and check mode state.
 */
package com.lordavia.gifmaker.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lordavia.ad.AdConfig;
import com.lordavia.ad.view.AdView;
import com.lordavia.gifmaker.component.fragment.PhotoFragment;
import com.lordavia.gifmaker.provider.BaseItem;
import com.lordavia.gifmaker.provider.MediaItem;
import com.lordavia.gifmaker.provider.Photo;
import com.lordavia.gifmaker.xiaomi.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.List;

public class PhotoAdapter extends BaseEditAdapter {

    private int photoSize = 0;
    private Picasso picasso;
    private OnPhotoClickListener photoClickListener;
    /**
     * Delete checkboxes show and forward clicks only while this is true.
     */
    private Boolean checkMode=false;
    private List photos;

    private boolean fadeEnabled = true;

    public PhotoAdapter(Context context, int size) {
        photoSize = size;
        picasso = Picasso.with(context);
    }

    @Override
    public int getItemType(int position) {
        BaseItem item = getItem(position);
        // Type numbers follow getLayoutIds: 0 is item_photo, 1 is item_native_ad and 2 is
        // layout_banner_footer; the checked flag marks the ad placeholders made by addAdItems.
        if (item == null)
            return 2;
        if(item.isChecked()){
            return 1;
        }
        return 0;
    }

    @Override
    public BaseRecyclerViewHolder createViewHolder(final View itemView, int viewType) {
        if (viewType == 1) {
            return new NativeAdViewHolder(itemView);
        } else if (viewType == 0) {
            return new PhotoViewHolder(itemView);
        } else {
            return new BaseRecyclerViewHolder(itemView);
        }
    }
    @Override
    public void bindItem(final BaseRecyclerViewHolder holder, final int position) {
        int itemType = getItemViewType(position);
        if (itemType == 0) {
            PhotoViewHolder viewHolder = (PhotoViewHolder) holder;
            final MediaItem item = getItem(position);
            String uri = item.getPath();

            ViewGroup.LayoutParams params = viewHolder.thumbnail.getLayoutParams();
            // A square cell of photoSize on each side, matching the Picasso resize and center crop
            // below.
            params.width = params.height = photoSize;
            viewHolder.thumbnail.setLayoutParams(params);
            RequestCreator creator = picasso.load(uri)
                    .placeholder(R.drawable.__picker_ic_photo_black_48dp);
            creator.resize(photoSize, photoSize)
                    .centerCrop();

            if (!fadeEnabled) {
                creator.noFade();
            }

            creator.into(viewHolder.thumbnail);

            // The tick shows only in edit mode, and only for positions held in selectedPositions.
            viewHolder.checkedImage.setVisibility((isEditMode() && selectedPositions.contains(position)) ?
                    View.VISIBLE : View.GONE);
            viewHolder.gifImage.setVisibility(item.isSelected()?View.VISIBLE:View.GONE);

            // The checkbox is a third of the cell, so 300 gives 100, and shows only in check mode
            // while the fragment's current page size differs from its normal size.
            if(checkMode&&PhotoFragment.currentPageSize != PhotoFragment.normalPageSize) {
                ViewGroup.LayoutParams p1 = viewHolder.deleteCheckbox.getLayoutParams();
                p1.height = p1.width = photoSize / 3;
                viewHolder.deleteCheckbox.setLayoutParams(p1);
                viewHolder.deleteCheckbox.setVisibility(View.VISIBLE);
            }else{
                viewHolder.deleteCheckbox.setVisibility(View.GONE);
            }
            // A new listener on each bind captures this position; clicks are forwarded only in
            // check mode with a listener set.
            viewHolder.deleteCheckbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(checkMode&&photoClickListener!=null) {
                        photoClickListener.onPhotoClick(v, position);
                    }
                }
            });
        } else if (itemType == 1) {
            //包含广告项


            ViewGroup adContainer = (ViewGroup) holder.itemView;
            if (AdConfig.getInstance().usesChannel("gdt") && adContainer.getChildCount() > 0) {
                // for gdt ads the ad view is bound into the first child of the item view
                adContainer = (ViewGroup) adContainer.getChildAt(0);
            }
            // The ad is bound only when the controller's ad view is an AdView; otherwise the row
            // is left unbound.
            if(adController!=null&&adController.getAdView()!=null&&adController.getAdView()instanceof AdView){
                ((AdView) adController.getAdView()).bindAd(adContainer, position);
            }

        }
    }
    public void setOnPhotoClickListener(OnPhotoClickListener listener){
        this.photoClickListener=listener;
    }

    public void setCheckMode(Boolean checkMode) {
        this.checkMode = checkMode;
    }

    @Override
    public void setItems(List list) {
        if(photos==null){
            photos=new ArrayList();
        }
        photos.clear();
        photos.addAll(list);
        super.setItems(photos);
    }
    public interface OnPhotoClickListener{
        void onPhotoClick(View v, int position);
    }

    @Override
    public int[] getLayoutIds() {
        return new int[] {R.layout.item_photo,R.layout.item_native_ad, R.layout.layout_banner_footer};
    }

    public void addAdItems(List<Integer> positions) {
        if (positions != null && positions.size() > 0) {
            super.setItems(photos);
            final int size = positions.size();
            for (int i = 0; i < size; i++) {
                // Position 0 is always inserted, and any other position at or past the current
                // item count is skipped: with 10 items and positions [0, 5, 12], 12 is dropped.
                // Labels are numbered by index in positions, so a skipped entry leaves its label
                // unused.
                if (positions.get(i) != 0 && positions.get(i) >= items.size()) {
                    continue;
                }
                BaseItem item = new Photo();
                item.setChecked(true);
                item.setLabel("ad_" + (i + 1));
                insertItem(positions.get(i), item);
            }
        }


    }

    public Boolean isCheckMode() {
        return checkMode;
    }
}
