/*
 * Stand-in for the maker's user data collection module (com.lordavia.userdatacollection, not
 * served by any registry here). Consent: the user agreed.
 */
package com.lordavia.userdatacollection.core.consent;

import android.app.Activity;

import io.reactivex.Observable;

public class ConsentRequester {

    /**
     * Asks for the user's consent (showing the form when needed) and emits whether it was given:
     * always agreed here, no form is shown.
     */
    public Observable<Boolean> request(Activity activity, boolean showFormIfNeeded) {
        return Observable.just(Boolean.TRUE);
    }
}
