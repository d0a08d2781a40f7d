/*
 * Shows photos as square thumbnails, each with an optional delete checkbox, from a list that is
 * held by reference rather than copied. Outside check mode, a thumbnail tap reports through
 * OnPictureCheckListener; in check mode, taps on the thumbnail and on the checkbox both report
 * through OnPictureClickListener. setCheckMode does not refresh rows, so the caller has to rebind
 * for checkboxes to appear or hide.
 */
package com.lordavia.gifmaker.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lordavia.gifmaker.provider.Photo;
import com.lordavia.gifmaker.xiaomi.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class PictureAdapter extends RecyclerView.Adapter<PictureAdapter.PictureViewHolder>{


    class PictureViewHolder extends RecyclerView.ViewHolder{
        private ImageView pic;
        private ImageView deleteCheckbox;
        PictureViewHolder(View view){
            super(view);
            pic=view.findViewById(R.id.pic);
            deleteCheckbox=view.findViewById(R.id.delete_checkbox);
        }
    }

    private List<Photo> photos;
    private Context context;
    private int photoSize;
    private PictureAdapter.OnPictureClickListener clickListener;
    private PictureAdapter.OnPictureCheckListener checkListener;
    private boolean checkMode=false;
    public PictureAdapter(Context context,List<Photo> photos, int photoSize){
        this.context=context;
        this.photos=photos;
        this.photoSize=photoSize;
    }
    public interface OnPictureClickListener{
        void onPictureClick(View v, int position);
    }
    public interface OnPictureCheckListener{
        void onPictureCheck(View v, int position);
    }
    public void setOnPictureClickListener(PictureAdapter.OnPictureClickListener listener){
        this.clickListener=listener;
    }
    public void setOnPictureCheckListener(PictureAdapter.OnPictureCheckListener listener){
        this.checkListener=listener;
    }
    @NonNull
    @Override
    public PictureAdapter.PictureViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = View.inflate(context, R.layout.layout_picture, null);
        return new PictureAdapter.PictureViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final PictureAdapter.PictureViewHolder holder, final int position) {
        ViewGroup.LayoutParams p = holder.pic.getLayoutParams();
        // A square cell of photoSize, matching the Picasso resize below.
        p.height= p.width = photoSize;

        Picasso
                .with(context)
                .load(photos.get(position).getUri())
                .resize(photoSize,photoSize)
                .centerCrop()
                .into(holder.pic);
        if(checkMode) {
            // The checkbox is a third of the cell, so 150 gives 50.
            ViewGroup.LayoutParams p1 = holder.deleteCheckbox.getLayoutParams();
            p1.height = p1.width = photoSize/3;
            holder.deleteCheckbox.setLayoutParams(p1);
            holder.deleteCheckbox.setVisibility(View.VISIBLE);
        }else{
            holder.deleteCheckbox.setVisibility(View.GONE);
        }
        holder.pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(checkListener!=null){
                    if(!checkMode) {
                        checkListener.onPictureCheck(v, position);
                    }else if(clickListener!=null&&checkMode){
                        // Passes the checkbox rather than the tapped image, so the listener gets
                        // the same view as from a direct checkbox tap.
                        clickListener.onPictureClick(holder.deleteCheckbox, position);
                    }
                }
            }
        });
        holder.deleteCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checkbox taps count only in check mode.
                if(clickListener!=null&&checkMode){
                    clickListener.onPictureClick(v, position);
                }
            }
        });

    }



    public void setCheckMode(boolean checkMode) {
        this.checkMode = checkMode;
    }
    public boolean isCheckMode(){
        return checkMode;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return photos==null?0:photos.size();
    }

}
