/*
 * Stand-in for the maker's ad module (com.lordavia.ad, not served by any registry here).
 * Ads: none are shown; the controllers it makes hold no ad.
 */
package com.lordavia.ad;

import com.lordavia.ad.strategy.AdStrategy;

public final class AdControllerFactory {

    private AdControllerFactory() {
    }

    public static AdController create(AdStrategy strategy) {
        return new AdController(strategy);
    }
}
