/*
 * Stand-in for the maker's core module (com.lordavia.core, not served by any registry here).
 * Ads: none are shown. Ads are off, and the app is not exempt from asking for its permissions.
 */
package com.lordavia.core.config;

public class CoreConfig {

    private static final CoreConfig INSTANCE = new CoreConfig();

    private CoreConfig() {
    }

    public static CoreConfig getInstance() {
        return INSTANCE;
    }

    public boolean isAdEnabled() {
        return false;
    }

    public boolean isPermissionExempt() {
        return false;
    }
}
