/*
 * Shows albums as rows with a thumbnail, a name and a formatted image count, mixed with native ad
 * rows and a banner footer row. Ad rows are ItemDetails placeholders with checked set to true.
 * getItemType maps placeholders to view type 1, albums to 0 and null entries to 2, and each type
 * is also the index into getLayoutIds. setItems keeps an ad-free copy in albumItems, so insertAds
 * can reset the shown list and place fresh placeholders at the requested positions.
 */
package com.lordavia.gifmaker.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordavia.ad.AdController;
import com.lordavia.ad.view.AdView;
import com.lordavia.gifmaker.provider.BaseItem;
import com.lordavia.gifmaker.provider.ItemDetails;
import com.lordavia.gifmaker.utils.FormatUtils;
import com.lordavia.gifmaker.xiaomi.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class AlbumAdapter extends BaseAdViewAdapter {

    private Picasso picasso;
    private List albumItems;
    /**
     * Read in bindItem to fill ad rows; set through setAdController.
     */
    private AdController albumAdController;

    public AlbumAdapter(Context context) {
        picasso = Picasso.with(context);
    }

    @Override
    public int getItemType(int position) {
        BaseItem item = getItem(position);
        // A null entry becomes type 2, which selects the banner footer layout at index 2 of
        // getLayoutIds.
        if (item == null) {
            return 2;
        }
        // The checked flag marks an ad placeholder created by insertAds.
        if (item.isChecked()) {
            return 1;
        }else {
            return 0;
        }
    }

    @Override
    public BaseRecyclerViewHolder createViewHolder(View itemView, int viewType) {
        if (viewType == 1) {
            return new NativeAdViewHolder(itemView);
        }
        if (viewType == 0) {
            return new AlbumViewHolder(itemView);
        }
        // Type 2, and any other type, gets a plain holder with no views looked up.
        return new BaseRecyclerViewHolder(itemView);
    }

    @Override
    public void setAdController(AdController adController) {
        albumAdController =adController;
    }

    @Override
    public void bindItem(BaseRecyclerViewHolder viewHolder, int position) {

        ItemDetails album = getItem(position);
        // load ad
        if (album.isChecked()) {

            // For an ad row, the ad is bound into the layout's ad_container only when the
            // controller exists and its ad view is an AdView; otherwise the row stays empty.
            ViewGroup viewGroup = viewHolder.itemView.findViewById(R.id.ad_container);

            if(albumAdController!=null && albumAdController.getAdView()!=null &&  albumAdController.getAdView() instanceof AdView)
                ((AdView)albumAdController.getAdView()).bindAd(viewGroup, position);

            // The early return keeps the AlbumViewHolder cast below from running on an ad row's
            // NativeAdViewHolder.
            return;
        }
        AlbumViewHolder alviewHolder = (AlbumViewHolder) viewHolder;
        alviewHolder.title.setText(album.getName());
        String subtitle = FormatUtils.formatNumber(album.getImageCount());
        // fit() with centerCrop() scales the image to the ImageView's measured size and crops the
        // overflow; photo_blank shows if the load fails.
        picasso.load(album.getPath()).fit().error(R.drawable.photo_blank).centerCrop().into(alviewHolder.thumbnail);
        alviewHolder.subtitle.setText(subtitle);
        // The count line is hidden when formatNumber yields an empty string.
        alviewHolder.subtitle.setVisibility(TextUtils.isEmpty(subtitle) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setItems(List items) {
        // albumItems is created on first use and reused afterwards; it holds only the list passed
        // in, never ad placeholders.
        if(albumItems==null){
            albumItems = new ArrayList();
        }
        albumItems.clear();
        albumItems.addAll(items);
        super.setItems(albumItems);
    }

    @Override
    public int[] getLayoutIds() {
        return new int[]{R.layout.item_album, R.layout.item_native_ad,R.layout.layout_banner_footer};
    }


    /**
     * Resets the shown list to albumItems, then inserts one placeholder per entry of positions, in
     * order, labelled ad_1, ad_2 and so on by its index in positions. Each insert shifts later
     * rows down by one, so later positions count the ads already inserted. For example, with 10
     * albums and positions [2, 5], the second ad lands at index 5 of an 11-row list, after four
     * albums.
     */
    public void insertAds(List<Integer> positions){
        if(positions!=null && positions.size()>0){
            super.setItems(albumItems);

            for (int i=0;i<positions.size();i++){
                // A position is used when it is 0 or lies strictly inside the current list, so a
                // position equal to the size is skipped, except 0 on an empty list.
                if(positions.get(i)==0 || (positions.get(i)<items.size())) {
                    BaseItem albumAd = new ItemDetails();
                    albumAd.setChecked(true);
                    albumAd.setLabel("ad_" + (i + 1));
                    insertItem(positions.get(i),albumAd);
                }
            }
        }
    }

    /**
     * Holder for album rows that caches the thumbnail, title and subtitle views.
     */
    private final class AlbumViewHolder extends BaseRecyclerViewHolder {

        ImageView thumbnail;
        TextView title;
        TextView subtitle;

        AlbumViewHolder(View view) {
            super(view);
            thumbnail = findView(R.id.thumbnail);
            title = findView(R.id.title);
            subtitle = findView(R.id.subtitle);
        }
    }
}
