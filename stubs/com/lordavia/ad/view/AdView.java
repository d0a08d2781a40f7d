/*
 * Stand-in for the maker's ad module (com.lordavia.ad, not served by any registry here).
 * Ads: none are shown. The ad view of list ads: it binds no ad into any row.
 */
package com.lordavia.ad.view;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lordavia.ad.AdCloseListener;

public class AdView {

    public interface Callback {
    }

    private AdCloseListener closeListener;
    private Callback callback;

    public void setAdCloseListener(AdCloseListener listener) {
        this.closeListener = listener;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Whether one ad fills the list (at its top) rather than one every few rows.
     */
    public boolean isSingleAd() {
        return true;
    }

    /**
     * Loads the ads for the list: there are none.
     */
    public void loadAd(RecyclerView recyclerView) {
    }

    /**
     * Puts the ad of the given row into its container: there is none, the container stays empty.
     */
    public void bindAd(ViewGroup container, int position) {
    }
}
