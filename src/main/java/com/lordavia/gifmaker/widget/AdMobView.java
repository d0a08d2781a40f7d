/*
 * Hosts a banner ad in a RelativeLayout. The constructor creates the ad object and its listener,
 * and loadAd requests a banner whose width comes from a dimension resource. When the ad's view
 * arrives, the listener swaps it in as this layout's only child, centered. Errors clear the
 * adLoaded flag and schedule another request on the main-thread handler, until destroy stops them.
 */
package com.lordavia.gifmaker.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.lordavia.gifmaker.R;
import com.lordavia.gifmaker.config.AdConfig;
import com.xiaomi.ad.AdListener;
import com.xiaomi.ad.adView.H5BannerAd;
import com.xiaomi.ad.common.pojo.AdError;
import com.xiaomi.ad.common.pojo.AdEvent;

public class AdMobView extends RelativeLayout {

    private AdListener adListener;

    /**
     * Tied to the main looper, so retries run on the UI thread and destroy can cancel them all
     * here.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private H5BannerAd bannerAd = null;

    /**
     * Set as soon as a request is sent, so a pending request already counts as loaded.
     */
    private boolean adLoaded = false;

    private boolean destroyed = false;

    public AdMobView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupAd();
    }

    /**
     * Must run before loadAd, which uses bannerAd and adListener.
     */
    public void setupAd() {
        bannerAd = new H5BannerAd(getContext().getApplicationContext());
        adListener = new AdListener() {
            public void onAdError(AdError adError) {

                Log.e("AdMobView", "H5BannerAd - onAdError" + adError.toString());
                adLoaded = false;
                // Retry loading after 5 seconds
                handler.postDelayed(new Runnable() {
                    public void run() {
                        if (!destroyed) {
                            loadAd();
                        }
                    }
                }, 5000L);
            }

            public void onAdEvent(AdEvent adEvent) {
                Log.d("AdMobView", "onAdEvent" + adEvent);
            }

            public void onAdLoaded() {
                adLoaded = true;
                Log.d("AdMobView", "onAdLoaded");
            }

            public void onViewCreated(View view) {
                Log.d("AdMobView", "onViewCreated");
                // Clears any earlier ad view so a reload replaces it instead of stacking.
                removeAllViews();
                // -2 is WRAP_CONTENT for both width and height.
                LayoutParams layoutParams = new LayoutParams(-2, -2);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                addView(view, layoutParams);
            }
        };
    }

    public void loadAd() {
        Log.d("AdMobView", "loadAd");
        bannerAd.requestAd(AdConfig.getBannerAdId(getContext()), getResources().getDimensionPixelOffset(R.dimen.ad_banner_width), adListener);
        adLoaded = true;
    }

    public void pause() {

    }

    public void destroy() {
        // Ends the retries, including one a request still pending would schedule.
        destroyed = true;
        // A null token removes every pending runnable on this handler.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * After any request, this skips reloading until onAdError clears the flag.
     */
    public void loadAdIfNotLoaded() {
        if (!adLoaded) {
            loadAd();
        }
    }
}
