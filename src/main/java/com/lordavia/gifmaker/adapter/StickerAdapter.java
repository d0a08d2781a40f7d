/*
 * Shows a grid of asset stickers loaded with Glide, in one of two modes. In PICTURE_TYPE mode,
 * items come from assetPaths and row 0 is an add button instead of an asset; in the other mode,
 * items come from textPaths and the label is shown. setMode swaps the source list and rebinds
 * everything. Clicks go to OnStickerListener: the add button calls onAddClick and every other row
 * calls onStickerClick.
 */
package com.lordavia.gifmaker.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.lordavia.gifmaker.component.fragment.FrameDialogFragment;
import com.lordavia.gifmaker.xiaomi.R;

import java.util.ArrayList;

public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerViewHolder> {
    public interface OnStickerListener{
        void onAddClick();
        void onStickerClick(View v, int position, int mode);
    }
    final class StickerViewHolder extends RecyclerView.ViewHolder {
        private TextView label;
        private ImageView sticker;
        public StickerViewHolder(View v){
            super(v);
            label=v.findViewById(R.id.tv_label);
            sticker=v.findViewById(R.id.sticker);
        }
    }

    private ArrayList<String> assetPaths;
    private ArrayList<String> textPaths;
    private int size;
    private Context context;
    private OnStickerListener listener;
    private int mode=FrameDialogFragment.PICTURE_TYPE;
    public StickerAdapter(ArrayList assetPaths, Context context, int size, ArrayList textPaths){
        this.context=context;
        this.assetPaths=assetPaths;
        this.size=size;
        this.textPaths=textPaths;

    }
    /**
     * Rebinds every row, since the source list, the item count and the click behaviour all change.
     */
    public void setMode(int mode){
        this.mode=mode;
        notifyDataSetChanged();
    }
    @Override
    public StickerAdapter.StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view=View.inflate(context, R.layout.item_sticker,null);
        return new StickerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final StickerAdapter.StickerViewHolder holder, final int position) {
        // Reset to full size on every bind, which also undoes the half size a recycled add-button
        // row may carry.
        ViewGroup.LayoutParams params = holder.sticker.getLayoutParams();
        params.height=params.width=size;
        holder.sticker.setLayoutParams(params);
        if(mode==FrameDialogFragment.PICTURE_TYPE) {

            holder.label.setVisibility(View.GONE);
            RequestBuilder<Drawable> request;
            // Row 0 never loads assetPaths.get(0), so that entry only holds a slot for the button.
            if (position == 0) {
                //第一个为"添加"
                ViewGroup.LayoutParams p = holder.sticker.getLayoutParams();
                // The button is half the cell, so 120 gives 60, while Glide still loads at the
                // full override size.
                p.width=size/2;
                p.height=size/2;
                holder.sticker.setLayoutParams(p);
                request = Glide.with(context)
                        .load(Integer.valueOf(R.drawable.add_img));
            } else {
                request = Glide.with(context)
                        .load(Uri.parse("file:///android_asset/" + assetPaths.get(position)));
            }
            request.override(size,size)
                    .into(holder.sticker);
        }else{
        RequestBuilder<Drawable> request = Glide.with(context)
                .load(Uri.parse("file:///android_asset/" + textPaths.get(position)));
            request.override(size,size)
                    .into(holder.sticker);
            holder.label.setVisibility(View.VISIBLE);
        }

        if (position == 0&&mode == FrameDialogFragment.PICTURE_TYPE) {
            holder.sticker.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAddClick();
                    }
                }
            });
        } else {
            holder.sticker.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Uses the adapter position at click time rather than the position
                        // captured at bind.
                        listener.onStickerClick(v, holder.getAdapterPosition(),mode);
                    }
                }
            });
        }
    }

    public void setOnStickerListener(OnStickerListener listener) {
        this.listener=listener;
    }

    @Override
    public int getItemCount() {
        // Counts the list for the current mode, which is how setMode changes the item count.
        return (mode==FrameDialogFragment.PICTURE_TYPE?assetPaths:textPaths).size();
    }
}
