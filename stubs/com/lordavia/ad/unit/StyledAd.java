/*
 * Stand-in for the maker's ad module (com.lordavia.ad, not served by any registry here).
 * Ads: none are shown.
 */
package com.lordavia.ad.unit;

public interface StyledAd extends AdUnit {

    void setStyle(int style);
}
