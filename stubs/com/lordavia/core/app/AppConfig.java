/*
 * Stand-in for the maker's core module (com.lordavia.core, not served by any registry here).
 * Ads: none are shown. The app's ad options are empty.
 */
package com.lordavia.core.app;

import android.os.Bundle;

public class AppConfig {

    private static final AppConfig INSTANCE = new AppConfig();

    private AppConfig() {
    }

    public static AppConfig getInstance() {
        return INSTANCE;
    }

    public Bundle getAdOptions() {
        return new Bundle();
    }
}
