/*
 * Stand-in for the maker's ad module (com.lordavia.ad, not served by any registry here).
 * Ads: none are shown. A controller never gets an ad: showing reports a failed load to its
 * callback, and it has no ad unit and no ad view.
 */
package com.lordavia.ad;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lordavia.ad.strategy.AdStrategy;
import com.lordavia.ad.unit.AdUnit;
import com.lordavia.ad.view.AdView;

public class AdController {

    public interface Callback {

        void onLoadFailed();

        void onAdReady(AdUnit ad);
    }

    private final AdStrategy strategy;
    private Callback callback;
    private Bundle options;
    private Class<? extends Activity> targetActivity;

    AdController(AdStrategy strategy) {
        this.strategy = strategy;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setOptions(Bundle options) {
        this.options = options;
    }

    public void setTargetActivity(Class<? extends Activity> targetActivity) {
        this.targetActivity = targetActivity;
    }

    /**
     * No ad can be loaded into the container: the container stays as it is and the callback
     * hears that the load failed.
     */
    public void showIn(ViewGroup container) {
        if (callback != null) {
            callback.onLoadFailed();
        }
    }

    /**
     * The ad unit that was loaded: none.
     */
    public AdUnit getAd() {
        return null;
    }

    /**
     * The ad view of a banner or list ad: none.
     */
    public AdView getAdView() {
        return null;
    }

    /**
     * Makes the ad view for ads inside a list: none, so the list shows no ad rows.
     */
    public AdView createAdView(RecyclerView recyclerView) {
        return null;
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        callback = null;
    }
}
