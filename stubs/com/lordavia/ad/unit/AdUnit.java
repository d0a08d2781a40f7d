/*
 * Stand-in for the maker's ad module (com.lordavia.ad, not served by any registry here).
 * Ads: none are shown; no controller ever holds an ad unit.
 */
package com.lordavia.ad.unit;

public interface AdUnit {

    boolean isLoaded();
}
