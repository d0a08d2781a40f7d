/*
 * Shows one numbered cell per item, labelled from 1. Cells in the selection set get the accent
 * background and white text; all others get a white background and black text. Selection comes
 * from BaseEditAdapter, with edit mode switched on at construction. A cell's colours change only
 * when it is bound again.
 */
package com.lordavia.gifmaker.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.lordavia.gifmaker.xiaomi.R;

public class FrameIndicatorAdapter extends BaseEditAdapter {

    private int normalBackgroundColor = 0;
    private int normalTextColor = 0;
    private int selectedBackgroundColor = 0;
    private int selectedTextColor = 0;


    public FrameIndicatorAdapter(Context context) {
        // Colours are resolved once against the constructor context's theme and reused for every
        // bind.
        normalBackgroundColor = ResourcesCompat.getColor(context.getResources(), android.R.color.white, context.getTheme());
        normalTextColor = ResourcesCompat.getColor(context.getResources(), android.R.color.black, context.getTheme());
        selectedBackgroundColor = ResourcesCompat.getColor(context.getResources(), com.lordavia.gifmaker.xiaomi.R.color.colorAccent, context.getTheme());
        selectedTextColor = ResourcesCompat.getColor(context.getResources(), android.R.color.white, context.getTheme());
        setEditMode(true);
    }

    @Override
    public int getItemType(int position) {
        // Every cell uses the single indicator layout.
        return 0;
    }

    @Override
    public BaseRecyclerViewHolder createViewHolder(View item, int viewType) {
        return new IndicatorViewHolder(item);
    }

    @Override
    public void bindItem(BaseRecyclerViewHolder baseRecyclerViewHolder, int position) {
        IndicatorViewHolder holder = (IndicatorViewHolder) baseRecyclerViewHolder;
        // Labels are 1-based: position 0 shows "1".
        holder.indicator.setText(Integer.toString(position+1));
        // Membership is checked by position, the same values toggleSelection stores.
        if(selectedPositions.contains(position)) {
            holder.indicator.setBackgroundColor(selectedBackgroundColor);
            holder.indicator.setTextColor(selectedTextColor);
        }else{
            holder.indicator.setBackgroundColor(normalBackgroundColor);
            holder.indicator.setTextColor(normalTextColor);
        }
    }

    @Override
    public int[] getLayoutIds() {
        return new int[]{com.lordavia.gifmaker.xiaomi.R.layout.item_frame_indicator};
    }

    final class IndicatorViewHolder extends BaseRecyclerViewHolder{

        TextView indicator;

        public IndicatorViewHolder(View view) {
            super(view);
            indicator = findView(com.lordavia.gifmaker.xiaomi.R.id.tv_indicator);
        }
    }
}
