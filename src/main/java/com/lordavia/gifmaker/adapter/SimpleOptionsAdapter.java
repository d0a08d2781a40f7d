/*
 * Lists options with a title, an optional description, and a tick on the option whose title equals
 * the selected value.
 */
package com.lordavia.gifmaker.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lordavia.gifmaker.provider.OptionItem;
import com.lordavia.gifmaker.xiaomi.R;

public class SimpleOptionsAdapter extends BaseRecyclerViewAdapter {
    private String selectedValue;

    @Override
    public int getItemType(int position) {
        return 0;
    }

    @Override
    public BaseRecyclerViewHolder createViewHolder(View itemView, int viewType) {
        return new SimpleOptionsAdapter.OptionViewHolder(itemView);
    }

    @Override
    public void bindItem(BaseRecyclerViewHolder holder, int position) {
        OptionItem optionItem = getItem(position);
        final SimpleOptionsAdapter.OptionViewHolder holderView = (SimpleOptionsAdapter.OptionViewHolder) holder;
        holderView.title.setText(optionItem.getTitle());
        // TextUtils.isEmpty treats null and "" alike, so the description hides for both.
        if(TextUtils.isEmpty(optionItem.getDescription()))
            holderView.description.setVisibility(View.GONE);
        else
            holderView.description.setVisibility(View.VISIBLE);
        holderView.description.setText(optionItem.getDescription());
        // Selection is matched by title text, not by position, so two options with the same title
        // both show the tick.
        holderView.checkedImage.setVisibility(optionItem.getTitle().equals(selectedValue) ? View.VISIBLE : View.GONE);

    }

    @Override
    public int[] getLayoutIds() {
        return new int[]{R.layout.item_option};
    }

    final class OptionViewHolder extends BaseRecyclerViewHolder {
        final TextView title, description;
        final View checkedImage;

        public OptionViewHolder(View itemView) {
            super(itemView);

            title = findView(R.id.tv_title);
            checkedImage = findView(R.id.img_checked);
            description=findView(R.id.tv_description);
        }

    }

    /**
     * Rows are not refreshed here; the tick moves when rows next bind.
     */
    public void setSelectedValue(String value) {

        selectedValue = value;
    }
}
