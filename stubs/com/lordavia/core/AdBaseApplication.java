/*
 * Stand-in for the maker's core module (com.lordavia.core, not served by any registry here).
 * Ads: none are shown. The maker's base Application; the splash and activity start notices are
 * for its splash-ad-on-resume, which is not rebuilt, so they change nothing.
 */
package com.lordavia.core;

import android.app.Application;

public class AdBaseApplication extends Application {

    /**
     * Told by the splash screen when it starts.
     */
    public void onSplashStart() {
    }

    /**
     * Told by an activity when it starts.
     */
    public void onActivityStart() {
    }
}
