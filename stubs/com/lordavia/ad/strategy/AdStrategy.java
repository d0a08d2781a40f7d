/*
 * Stand-in for the maker's ad module (com.lordavia.ad, not served by any registry here).
 * Ads: none are shown; AdConfig hands out no strategy.
 */
package com.lordavia.ad.strategy;

public interface AdStrategy {

    /**
     * Whether the ad place of this strategy is to be shown.
     */
    boolean isShow();
}
