/*
 * Stand-in for the maker's core module (com.lordavia.core, not served by any registry here).
 * Ads: none are shown. Marks an activity as the app's splash page.
 */
package com.lordavia.core.component;

public interface SplashPage {
}
