/*
 * Lists strings with a header text in the first row, and uses the banner footer layout for rows
 * whose item is null.
 */
package com.lordavia.gifmaker.adapter;

import android.view.View;
import android.widget.TextView;

import com.lordavia.gifmaker.xiaomi.R;

public class GifTextAdapter extends BaseRecyclerViewAdapter {
    private String text;

    /**
     * Takes effect when row 0 next binds; no refresh is requested here.
     */
    public void setText(String text) {
        this.text = text;
    }

    @Override
    public int getItemType(int position) {
        return getItem(position) == null ? 1 : 0;
    }

    @Override
    public BaseRecyclerViewHolder createViewHolder(View itemView, int viewType) {
        if (viewType == 0) {
            return new TextViewHolder(itemView);
        } else {
            return new BaseRecyclerViewHolder(itemView);
        }

    }

    @Override
    public void bindItem(BaseRecyclerViewHolder holder, int pos) {
        if (getItemViewType(pos) == 0) {
            final TextViewHolder viewHolder = (TextViewHolder) holder;
            // Row 0 shows the text from setText instead of its own list item; null-item rows bind
            // nothing.
            if(pos==0){
                viewHolder.textView.setText(text);
            }else {
                final String item = getItem(pos);
                viewHolder.textView.setText(item);
            }

        }
    }


    @Override
    public int[] getLayoutIds() {
        return new int[] {R.layout.item_text,R.layout.layout_banner_footer};
    }

    private final class TextViewHolder extends BaseRecyclerViewHolder {
        final TextView textView;


        TextViewHolder(View itemView) {
            super(itemView);
            textView = findView(R.id.text1);

        }

    }
}
