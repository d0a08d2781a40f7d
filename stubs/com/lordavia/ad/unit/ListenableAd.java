/*
 * Stand-in for the maker's ad module (com.lordavia.ad, not served by any registry here).
 * Ads: none are shown.
 */
package com.lordavia.ad.unit;

public interface ListenableAd extends AdUnit {

    interface Listener {

        void onAdClosed();

        void onAdLoaded();

        void onAdFailed(String adUnitId);

        void onAdClicked();
    }

    Listener getListener();

    void setListener(Listener listener);

    /**
     * The ad platform's name, e.g. "vlion".
     */
    String getPlatform();

    String getLandingUrl();
}
