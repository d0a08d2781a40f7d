/*
 * Stand-in for the maker's user data collection module (com.lordavia.userdatacollection, not
 * served by any registry here). No usage data is collected or sent.
 */
package com.lordavia.userdatacollection.core;

import android.app.Activity;

public class DataCollector {

    private static final DataCollector INSTANCE = new DataCollector();

    private DataCollector() {
    }

    public static DataCollector getInstance() {
        return INSTANCE;
    }

    /**
     * Collects usage data for the shown activity: none here.
     */
    public void collect(Activity activity) {
    }
}
