/*
 * Shows GIF thumbnails from paths, loaded with Glide and each sized width by height, with a text
 * cell in place of the final entry. Tapping a thumbnail calls onGifClick with the image view and
 * position; tapping the text cell calls onAddClick. Both handlers read the position at click time
 * rather than at bind time.
 */
package com.lordavia.gifmaker.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class GifAdapter extends RecyclerView.Adapter<GifAdapter.GifViewHolder> {

    private ArrayList<String> paths;
    private Context context;
    private int width;
    private int height;
    private OnGifClickListener listener;

    /**
     * Each thumbnail cell is width by height; the last of paths stands for the "get more" cell.
     */
    public GifAdapter(Context context, ArrayList<String> paths, int width, int height, OnGifClickListener listener) {
        this.context = context;
        this.paths = paths;
        this.width = width;
        this.height = height;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(GifViewHolder holder, int position) {
        // Example: four paths give thumbnails at positions 0 to 2 and the text cell at position 3;
        // the last path is never loaded.
        if (position == paths.size() - 1) {
            // Both branches set the visibility of both views, because a recycled holder may have
            // shown the other kind of cell.
            holder.thumbnail.setVisibility(View.GONE);
            holder.moreText.setVisibility(View.VISIBLE);
            // The text cell is three thumbnails wide.
            holder.moreText.getLayoutParams().width = width * 3;
            holder.moreText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // getAdapterPosition returns RecyclerView.NO_POSITION (-1) when the
                        // position cannot be resolved, such as after the row was removed.
                        listener.onAddClick(holder.getAdapterPosition());
                    }
                }
            });
        } else {
            holder.thumbnail.setVisibility(View.VISIBLE);
            holder.moreText.setVisibility(View.GONE);
            ViewGroup.LayoutParams lp = holder.thumbnail.getLayoutParams();
            lp.width = width;
            lp.height = height;
            holder.thumbnail.setLayoutParams(lp);
            // Glide shows the photo placeholder while loading and the broken-image drawable if the
            // load fails.
            Glide.with(context).load(paths.get(position))
                    .placeholder(com.lordavia.gifmaker.xiaomi.R.drawable.__picker_ic_photo_black_48dp).error(com.lordavia.gifmaker.xiaomi.R.drawable.__picker_ic_broken_image_black_48dp).into(holder.thumbnail);
            holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onGifClick(holder.thumbnail, holder.getAdapterPosition());
                    }
                }
            });
        }
    }


    @Override
    public int getItemCount() {
        // Empty paths give no cells at all, not even the text cell.
        return paths.size();
    }


    @Override
    public GifViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout is inflated without a parent, so the root's XML layout params are not
        // applied.
        View layout = View.inflate(context, com.lordavia.gifmaker.xiaomi.R.layout.item_gif, null);
        return new GifViewHolder(layout);
    }

    public interface OnGifClickListener {
        void onGifClick(View view, int position);

        void onAddClick(int position);
    }

    final class GifViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumbnail;
        private TextView moreText;

        public GifViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(com.lordavia.gifmaker.xiaomi.R.id.gif_thumbnail);
            moreText = itemView.findViewById(com.lordavia.gifmaker.xiaomi.R.id.text_get_more);
        }
    }
}
