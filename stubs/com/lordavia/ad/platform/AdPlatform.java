/*
 * Stand-in for the maker's ad module (com.lordavia.ad, not served by any registry here).
 * Ads: none are shown; AdConfig hands out no platform.
 */
package com.lordavia.ad.platform;

import android.content.Context;

public interface AdPlatform {

    /**
     * Opens an ad landing page of this platform.
     */
    void openUrl(Context context, String url);
}
