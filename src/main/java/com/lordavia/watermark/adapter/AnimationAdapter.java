/*
 * Backs a fixed five-row list of animation choices that all use one row type, and marks one row as
 * selected. bindItem labels each row by its position and shows the check mark only on the row
 * equal to selectedPosition. setSelectedPosition moves that mark and asks the list to redraw the
 * new row and the old one. Nothing in this class reacts to clicks, so callers must call
 * setSelectedPosition themselves to change the choice.
 */
package com.lordavia.watermark.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lordavia.gifmaker.adapter.BaseRecyclerViewAdapter;
import com.lordavia.gifmaker.adapter.BaseRecyclerViewHolder;
import com.lordavia.gifmaker.xiaomi.R;

public class AnimationAdapter extends BaseRecyclerViewAdapter {
    private Context context;

    /**
     * 当前被选中的动画
     */
    private int selectedPosition = 0;

    public AnimationAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemType(int position) {
        // Every row has the same type, so only the single layout in getLayoutIds is ever used.
        return  0;
    }

    @Override
    public BaseRecyclerViewHolder createViewHolder(View convertView, int type) {
        return new AnimationViewHolder(convertView);
    }

    @Override
    public void bindItem(BaseRecyclerViewHolder viewHolder, int position) {
        AnimationViewHolder holder = (AnimationViewHolder) viewHolder;
        if (position == 0){
            holder.checkedView.setVisibility(View.VISIBLE);
        }
        // Recycled holders keep their old visibility, so each bind resets the mark: for example,
        // with selectedPosition 2 only row 2 shows it.
        holder.checkedView.setVisibility(selectedPosition == position ? View.VISIBLE : View.INVISIBLE);
            // Labels are tied to fixed positions; position 0 means no animation, and getItemCount
            // returns 5, so the final else is not reached.
            if (position == 0){
                holder.textView.setText(context.getResources().getString(R.string.No_animation));
            }else if (position == 1){
                holder.textView.setText(context.getResources().getString(R.string.marquee));
            }else if (position == 2){
                holder.textView.setText(context.getResources().getString(R.string.shake));
            }else if (position == 3){
                holder.textView.setText(context.getResources().getString(R.string.shrink));
            }else if (position == 4){
                holder.textView.setText(context.getResources().getString(R.string.ColorTranslate));
            }else {
                return;
            }
    }

    @Override
    public int[] getLayoutIds() {
        return new int[]{R.layout.item_animation };
    }

    public final class AnimationViewHolder extends BaseRecyclerViewHolder {
        /**
         * 文字区域。显示动画名
         */
        TextView textView;

        /**
         * 被选中状态
         */
        public View checkedView;

         AnimationViewHolder(View v) {
            super(v);
            textView = v.findViewById(R.id.tv_text);
            checkedView = v.findViewById(R.id.img_checked);
        }
    }

    /**
     * 设置选中项
     */
    public void setSelectedPosition(int position) {
        // 刷新选择项和取消选择项
        int unselect = selectedPosition;
        selectedPosition = position;
        notifyItemChanged(position);

        // The old row is refreshed only when it differs from the new one. A value of -1 means
        // nothing was selected, though this adapter starts at 0.
        if (unselect != position && unselect != -1) {
            notifyItemChanged(unselect);
        }
    }
    @Override
    public int getItemCount() {
        // This count must match the five labels in bindItem, because a larger count would leave
        // extra rows without text.
        return 5;
    }
}
