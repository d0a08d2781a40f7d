/*
 * Looks up the views a photo row uses: the thumbnail, the tick shown for selected positions in
 * edit mode, the view shown for selected items, and the delete checkbox.
 */
package com.lordavia.gifmaker.adapter;

import android.view.View;
import android.widget.ImageView;

import com.lordavia.gifmaker.xiaomi.R;

public class PhotoViewHolder extends BaseRecyclerViewHolder {

    ImageView thumbnail;
    View checkedImage;
    View gifImage;
    public ImageView deleteCheckbox;

    public PhotoViewHolder(View itemView) {
        super(itemView);
        thumbnail = findView(R.id.thumbnail);
        checkedImage = findView(R.id.img_checked);
        gifImage=findView(R.id.img_gif);
        deleteCheckbox=findView(R.id.delete_checkbox);

    }

}
