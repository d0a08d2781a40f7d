/*
 * Lists frame thumbnails with an extra first cell: position 0 shows the ic_forbid drawable, and
 * each later position shows the asset file paths.get(position - 1). Each cell is a square
 * thumbnail under a mask one pixel larger, whose background marks the selected position. Clicks on
 * the picture report the adapter position to the listener.
 */
package com.lordavia.gifmaker.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lordavia.gifmaker.xiaomi.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

public class FrameAdapter extends RecyclerView.Adapter<FrameAdapter.FrameViewHolder> {

    public OnFrameClickListener listener;
    private Context context;
    private ArrayList paths;
    private int thumbSize;
    /**
     * Adapter position of the highlighted cell, so 0 is the forbid cell and frames start at 1;
     * setSelectedPosition only stores it, and rows change after the caller notifies the adapter.
     */
    private int selectedPosition;

    public FrameAdapter(Context context, ArrayList<String> paths, int thumbSize, int selectedPosition) {
        this.context = context;
        this.paths = paths;
        this.thumbSize = thumbSize;
        this.selectedPosition = selectedPosition;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    public void setOnFrameClickListener(OnFrameClickListener listener) {
        this.listener = listener;
    }


    @Override
    public int getItemCount() {
        // One more than the number of paths, for the leading forbid cell; for example, two paths
        // give three cells.
        return paths.size() + 1;
    }

    @NonNull
    @Override
    public FrameViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The layout is inflated without a parent, so the root's XML layout params are not
        // applied.
        View layout = View.inflate(context, R.layout.layout_picture, null);
        return new FrameViewHolder(layout);


    }


    @Override
    public void onBindViewHolder(@NonNull FrameViewHolder holder, final int position) {
        RequestCreator requestCreator;
        Picasso picasso =  Picasso.with(context);
        if (position == 0) {
            requestCreator = picasso.load(R.drawable.ic_forbid);
        } else {
            requestCreator = picasso.load(Uri.parse("file:///android_asset/" + paths.get(position - 1)));
        }
        requestCreator.resize(thumbSize, thumbSize).into(holder.picture);
        ViewGroup.LayoutParams lp = holder.mask.getLayoutParams();
        // The mask is one pixel larger than the thumbnail in each direction.
        lp.width = thumbSize + 1;
        lp.height = thumbSize + 1;
        holder.mask.setLayoutParams(lp);
        if (position == selectedPosition) {
            holder.mask.setBackgroundResource(R.drawable.mask_selected);
        } else {
            holder.mask.setBackgroundResource(R.drawable.mask_not_selected);
        }

        holder.picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    // The position is the adapter position from this bind, with 0 meaning the
                    // forbid cell.
                    listener.onFrameClick(v,position);
                }
            }
        });

    }

    public interface OnFrameClickListener {
        void onFrameClick(View view ,int position);
    }

    class FrameViewHolder extends RecyclerView.ViewHolder{
        private ImageView picture;
        private View mask;

        public FrameViewHolder(View itemView) {
            super(itemView);
            picture =  itemView.findViewById(R.id.pic);
            mask = itemView.findViewById(R.id.mask);
        }
    }
}
