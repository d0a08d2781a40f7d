/*
 * Holder for ad rows; adds nothing beyond BaseRecyclerViewHolder.
 */
package com.lordavia.gifmaker.adapter;

import android.view.View;

public class NativeAdViewHolder extends BaseRecyclerViewHolder{
    public NativeAdViewHolder(View itemView) {
        super(itemView);
    }
}
