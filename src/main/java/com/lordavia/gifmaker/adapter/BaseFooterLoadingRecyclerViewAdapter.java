/*
 * Header and footer adapter base with the footer layout id fixed at 0 and a plain holder class for
 * a loading footer.
 */
package com.lordavia.gifmaker.adapter;

import android.view.View;

/**
 * <p>Description  :  只支持一个Footer的通用Adapter </p>
 */
public abstract class BaseFooterLoadingRecyclerViewAdapter extends BaseHeaderFooterRecyclerViewAdapter {
    @Override
    public int getFooterViewType() {
        return 0;
    }

    public class LoadFooterHolder extends BaseRecyclerViewHolder {
        protected LoadFooterHolder(View itemView){
            super(itemView);
        }
    }
}
