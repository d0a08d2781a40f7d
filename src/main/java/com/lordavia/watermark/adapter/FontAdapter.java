/*
 * Lists font entries held by the base adapter, where a null item becomes a footer row of a second
 * type, and tracks one selected font. Each font row shows the entry's name drawn in its own
 * typeface, which TextMark.loadTypeface loads from the entry's path. The selection starts at -1
 * (none). selectFont finds the row for a given path, or the entry named "sans-serif" when the path
 * is empty, and setSelectedPosition redraws the new and old rows. getSelectedFont then returns
 * that entry's path.
 */
package com.lordavia.watermark.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.watermark.render.font.FontRepository.FontEntry;
import com.lordavia.gifmaker.adapter.BaseRecyclerViewAdapter;
import com.lordavia.gifmaker.adapter.BaseRecyclerViewHolder;
import com.lordavia.gifmaker.xiaomi.R;
import com.lordavia.watermark.provider.TextMark;

public class FontAdapter extends BaseRecyclerViewAdapter {
    private Context context;

    /**
     * 当前被选中的字体
     */
    private int selectedPosition = -1;

    public FontAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemType(int position) {
        // A null item becomes type 1, the footer row; every real font entry is type 0.
        return getItem(position) != null ? 0 : 1;
    }

    @Override
    public BaseRecyclerViewHolder createViewHolder(View convertView, int type) {
        if (type == 0) {
            return new FontViewHolder(convertView);
        } else {
            // The footer binds no data, so a plain holder is enough and bindItem skips it.
            return new BaseRecyclerViewHolder(convertView);
        }
    }

    @Override
    public void bindItem(BaseRecyclerViewHolder viewHolder, int position) {
        if (getItemViewType(position) == 0) {
            FontEntry item = getItem(position);
            FontViewHolder holder = (FontViewHolder) viewHolder;
            holder.textView.setText(item.name);
            holder.checkedView.setVisibility(selectedPosition == position ? View.VISIBLE : View.INVISIBLE);

            // The typeface is loaded from the entry's path on every bind, including when a
            // recycled row is shown again.
            Typeface typeface = TextMark.loadTypeface(context, item.path);
            holder.textView.setTypeface(typeface);
        }
    }

    @Override
    public int[] getLayoutIds() {
        return new int[]{R.layout.item_font, R.layout.layout_banner_footer  };
    }

    private final class FontViewHolder extends BaseRecyclerViewHolder {
         TextView textView;
         View checkedView;
        FontViewHolder(View v) {
            super(v);
            textView = v.findViewById(R.id.tv_text);
            checkedView = v.findViewById(R.id.img_checked);
        }
    }

    /**
     * 未选择则返回null
     */
    public String getSelectedFont(){
        // -1 means nothing is selected yet, so null is returned before any item lookup is made.
        if (selectedPosition < 0) return null;
         FontEntry item = getItem(selectedPosition);
         return item.path;
    }

    /**
     * 设置选中项
     */
    public void setSelectedPosition(int position) {
        // 刷新选择项和取消选择项
        int unselect = selectedPosition;
        selectedPosition = position;
        notifyItemChanged(position);

        // Moving from 2 to 5 refreshes rows 5 and 2. Re-selecting 5 refreshes only row 5, and the
        // initial -1 is skipped because no row had the mark.
        if (unselect != position && unselect != -1) {
            notifyItemChanged(unselect);
        }
    }

    /**
     * 选中指定路径的字体
     * @param fontPath 为空时选中默认字体
     */
    public void selectFont(String fontPath){
        // A null or empty path both count as asking for the default font.
        boolean isDefaultFont = TextUtils.isEmpty(fontPath);

        // The first match wins, and setSelectedPosition redraws it and the row selected before.
        // Null rows (the footer) are skipped. If nothing matches, the earlier selection is kept
        // unchanged.
        for (int i = 0; i < getItemCount(); i++) {
             FontEntry entry = getItem(i);
            if (entry == null) continue;
            if (isDefaultFont && "sans-serif".equals(entry.name)) { // 未指定字体时选中默认字体
                setSelectedPosition(i);
                break;
            } else if (!isDefaultFont && fontPath.equals(entry.path)){
                setSelectedPosition(i);
                break;
            }
        }
    }
}
