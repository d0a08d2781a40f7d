/*
 * Stand-in for the maker's ad module (com.lordavia.ad, not served by any registry here).
 * Ads: none are shown, so no ad ever closes.
 */
package com.lordavia.ad;

public interface AdCloseListener {

    void onAdClosed();
}
