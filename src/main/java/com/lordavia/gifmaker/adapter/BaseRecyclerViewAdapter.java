/*
 * Generic RecyclerView adapter over an untyped list of items. Subclasses supply a view type per
 * position, the layout ids indexed by that type, a holder per type and the binding for each row.
 * onCreateViewHolder inflates the layout for a type and hands it to createViewHolder.
 * onBindViewHolder calls bindItem, then attaches the item click and long-click listeners with the
 * row position. None of the list-changing methods notify the RecyclerView, so callers trigger the
 * refresh themselves.
 */
package com.lordavia.gifmaker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>通用Adapter父类 </p>
 */
public abstract class BaseRecyclerViewAdapter extends RecyclerView.Adapter<BaseRecyclerViewHolder> {

    protected OnItemViewListener itemViewListener; // item view 加载完成监听器
    protected ArrayList items; //Item项集合
    protected BaseRecyclerViewHolder.OnItemClickListener itemClickListener; //Item事件监听器
    protected BaseRecyclerViewHolder.OnItemLongClickListener itemLongClickListener;

    public BaseRecyclerViewAdapter() {
        items = new ArrayList();
    }

    /**
     * 绑定子项UI
     */
    public abstract void bindItem(BaseRecyclerViewHolder baseRecyclerViewHolder, int position);

    public void setItemViewListener(OnItemViewListener itemViewListener) {
        this.itemViewListener = itemViewListener;
    }

    public void setItemClickListener(BaseRecyclerViewHolder.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * 返回item view ids
     */
    public abstract int[] getLayoutIds();

    /**
     * 获取items
     */
    public List getItems() {
        // Returns the live list, so changes made through it affect the adapter.
        return items;
    }


    /**
     * 获取item
     */
    public <T> T getItem(int position) {
        // Unchecked cast to whatever type the caller assigns the result to; a mismatch fails with
        // ClassCastException at that call site.
        return (T) items.get(position);
    }

    /**
     * 移除item
     *
     * @param position the position of item.
     */
    public void removeItem(int position) {
        items.remove(position);
    }

    /**
     * 添加item
     */
    public void addItem(Object item) {
        items.add(item);
    }

    public void setItems(List items) {
        // The list is cleared first, so null leaves the adapter empty; otherwise the elements are
        // copied into this adapter's own list.
        this.items.clear();
        if (items == null) return;
        this.items.addAll(items);
    }


    /**
     * 插入item
     */
    public void insertItem(int position, Object item) {
        // position must be at most size(), or ArrayList throws IndexOutOfBoundsException.
        this.items.add(position, item);
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return getItemType(position);
    }

    /**
     * 获取每个Item类型
     */
    public abstract int getItemType(int position);

    @Override
    public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A negative type, a null layout array or an empty layout array gives a null holder.
        if (viewType < 0)
            return null;
        if (getLayoutIds() == null)
            return null;
        int[] layoutIds = getLayoutIds();
        if (layoutIds.length < 1)
            return null;

        Context context = parent.getContext();
        // Example: with layouts {a, b, c}, viewType 1 inflates b; a single layout serves every
        // type.
        int layoutId = layoutIds.length == 1 ? layoutIds[0] : layoutIds[viewType];
        // Passing the parent with attachToRoot false keeps the layout's own params; RecyclerView
        // attaches the view itself.
        View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return createViewHolder(itemView, viewType);
    }

    @Override
    public void onBindViewHolder(BaseRecyclerViewHolder baseRecyclerViewHolder, int position) {
        try {
            bindItem(baseRecyclerViewHolder, position);
            baseRecyclerViewHolder.setOnItemClickListener(itemClickListener, position);
            baseRecyclerViewHolder.setOnItemLongClickListener(itemLongClickListener, position);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public abstract BaseRecyclerViewHolder createViewHolder(View item, int viewType);


    public interface OnItemViewListener {
        void onItemViewClick(View itemView);
    }
}
