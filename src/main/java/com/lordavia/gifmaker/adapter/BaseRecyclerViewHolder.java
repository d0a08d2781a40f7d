/*
 * Base holder that attaches click and long-click handlers to the whole row view and forwards them
 * to adapter-level listeners, along with the position given at bind time.
 */
package com.lordavia.gifmaker.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * <p>Description  : recyclerView 适配器ViewHolder父类</p>
 */
public class BaseRecyclerViewHolder extends RecyclerView.ViewHolder {

    public BaseRecyclerViewHolder(View view) {
        super(view);
    }

    public void setOnItemClickListener(final OnItemClickListener listener, final int position) {
        // A null listener clears the previous handler, so a recycled row does not keep one from an
        // earlier bind.
        if (listener == null)
            itemView.setOnClickListener(null);
        else
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the position captured at the last bind, not the row's current
                    // position.
                    listener.onItemClick(v, position);
                }
            });

    }


    public void setOnItemLongClickListener(final OnItemLongClickListener listener, final int position) {
        if (listener == null)
            itemView.setOnLongClickListener(null);
        else
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The listener's return value tells the view whether the long click was
                    // consumed.
                    return listener.onItemLongClick(v, position);
                }
            });

    }

    protected <V extends View> V findView(int id) {
        return itemView.findViewById(id);
    }



    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(View view, int position);
    }

}
