/*
 * Stand-in for the maker's user data collection module (com.lordavia.userdatacollection, not
 * served by any registry here). Consent counts as agreed (see ConsentRequester); no consent form
 * is shown and no consent information is handed out.
 */
package com.lordavia.userdatacollection.core;

import android.app.Activity;

import com.lordavia.userdatacollection.core.consent.ConsentCallback;
import com.lordavia.userdatacollection.core.consent.ConsentInfo;

public class ConsentManager {

    private static final ConsentManager INSTANCE = new ConsentManager();

    private ConsentManager() {
    }

    public static ConsentManager getInstance() {
        return INSTANCE;
    }

    public void requestConsent(Activity activity, ConsentCallback callback) {
    }

    public void showConsentForm(Activity activity, ConsentInfo info, ConsentCallback callback) {
    }
}
