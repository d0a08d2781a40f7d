/*
 * Stand-in for the maker's ad module (com.lordavia.ad, not served by any registry here).
 * Ads: none are shown. The configuration counts as loaded and holds no strategy, platform or
 * channel, so every caller takes its own "no ad" path.
 */
package com.lordavia.ad;

import android.app.Activity;

import com.lordavia.ad.platform.AdPlatform;
import com.lordavia.ad.strategy.AdStrategy;

import java.lang.ref.WeakReference;

public class AdConfig {

    private static final AdConfig INSTANCE = new AdConfig();

    private WeakReference<Activity> mainActivity;

    private AdConfig() {
    }

    public static AdConfig getInstance() {
        return INSTANCE;
    }

    /**
     * The (empty) configuration is always loaded, so nobody waits for
     * "com.lordavia.ad.action.configuration.load".
     */
    public boolean isLoaded() {
        return true;
    }

    /**
     * No ad strategy is configured for any ad code ("splash", "main_banner", "item_list", ...).
     */
    public AdStrategy getStrategy(String adCode) {
        return null;
    }

    public AdPlatform getPlatform(String name) {
        return null;
    }

    /**
     * Whether the configured ad channel is the given one ("gdt", "tt", "adhub", ...): none is.
     */
    public boolean usesChannel(String channel) {
        return false;
    }

    public boolean isPlatformEnabled(String platform) {
        return false;
    }

    public boolean isAdEnabled() {
        return false;
    }

    /**
     * Rows between two list ads; no list ads here.
     */
    public int getAdInterval() {
        return 0;
    }

    /**
     * Shows an interstitial ad on demand: there is none, so nothing is shown and the listener is
     * not called.
     */
    public void showAd(Activity activity, AdCloseListener listener) {
    }

    public void setMainActivity(Activity activity) {
        mainActivity = new WeakReference<Activity>(activity);
    }
}
