package com.lordavia.gifmaker.adapter;

import android.view.View;
import android.widget.LinearLayout;

import com.lordavia.gifmaker.xiaomi.R;

/**
 * The ad is bound into itemView by PhotoAdapter.bindItem.
 */
public class NativeAdViewHolder extends BaseRecyclerViewHolder{
    public NativeAdViewHolder(View itemView) {
        super(itemView);

        LinearLayout adContainer = (LinearLayout) findView(R.id.ad_container);
    }
}
