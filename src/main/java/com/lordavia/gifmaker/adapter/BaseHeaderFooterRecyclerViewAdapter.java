/*
 * Adds an optional header row at position 0 and an optional footer row at the last position,
 * tagging them with view types -1 and -2. getHeaderViewType and getFooterViewType return the
 * layout ids inflated for those rows. onBindViewHolder attaches the header, footer or item
 * listeners according to the row's type. Content rows keep their adapter position, so when there
 * is a header, bindItem and getItemType receive positions one higher than the index in items.
 */
package com.lordavia.gifmaker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * <p>通用父类Adapter，支持Header和Footer</p>
 */
public abstract class BaseHeaderFooterRecyclerViewAdapter extends BaseRecyclerViewAdapter {

    protected boolean hasHeader = false;
    protected boolean hasFooter = false;

    protected BaseRecyclerViewHolder.OnItemClickListener headerClickListener; //Header事件监听器
    protected BaseRecyclerViewHolder.OnItemLongClickListener headerLongClickListener; //Header事件监听器
    protected BaseRecyclerViewHolder.OnItemClickListener footerClickListener; //Footer事件监听器
    protected BaseRecyclerViewHolder.OnItemLongClickListener footerLongClickListener; //Footer事件监听器

    @Override
    public void onBindViewHolder(BaseRecyclerViewHolder baseRecyclerViewHolder, int position) {
        try {
            // Binding runs before the listeners are set; if bindItem throws, the exception is
            // printed and swallowed, and that row gets no new listeners.
            bindItem(baseRecyclerViewHolder, position);
            int type = getItemViewType(position);
            if (type == -1) {
                baseRecyclerViewHolder.setOnItemClickListener(headerClickListener, position);
                baseRecyclerViewHolder.setOnItemLongClickListener(headerLongClickListener, position);
            } else if (type == -2) {
                baseRecyclerViewHolder.setOnItemClickListener(footerClickListener, position);
                baseRecyclerViewHolder.setOnItemLongClickListener(footerLongClickListener, position);
            } else {
                baseRecyclerViewHolder.setOnItemClickListener(itemClickListener, position);
                baseRecyclerViewHolder.setOnItemLongClickListener(itemLongClickListener, position);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public abstract int getHeaderViewType();

    public abstract int getFooterViewType();


    @Override
    public int getItemCount() {
        // Example: 5 items with both a header and a footer give 7 rows, with the header at 0 and
        // the footer at 6.
        return items.size() + (hasHeader ? 1 : 0) + (hasFooter ? 1 : 0);
    }


    @Override
    public int getItemViewType(int position) {

        // 有头，并且当前是头部时候
        if (hasHeader && position == 0) {
            return -1;
        }
        // 有尾巴，并且当前时底部时候
        if (hasFooter && position == getItemCount() - 1) {
            return -2;
        }
        return super.getItemViewType(position);
    }

    @Override
    public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutId = 0;
        // 如果是头部，那么加载头部的布局文件
        if (viewType == -1) {
            layoutId = getHeaderViewType();
        } else if (viewType == -2) {
            layoutId = getFooterViewType();
        } else {
            // Any other negative type has no layout and produces a null holder.
            if (viewType < 0)
                return null;
            if (getLayoutIds() == null)
                return null;
            int[] layoutIds = getLayoutIds();

            if (layoutIds.length < 1)
                return null;
            else {
                // With one layout id, every content type uses it; otherwise the view type is the
                // index into getLayoutIds.
                layoutId = layoutIds.length == 1 ? layoutIds[0] : layoutIds[viewType];
            }
        }

        Context context = parent.getContext();

        // 加载布局文件
        View view = LayoutInflater.from(context).inflate(layoutId, null);
        // The view is inflated without a parent, so the root's XML layout params are dropped and
        // replaced here with full width and wrapped height.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(layoutParams);
        return createViewHolder(view, viewType);
    }
}
