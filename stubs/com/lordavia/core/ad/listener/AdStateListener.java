/*
 * Stand-in for the maker's core module (com.lordavia.core, not served by any registry here).
 * Ads: none are shown, so no ad ever closes.
 */
package com.lordavia.core.ad.listener;

public interface AdStateListener {

    void adClosed();
}
