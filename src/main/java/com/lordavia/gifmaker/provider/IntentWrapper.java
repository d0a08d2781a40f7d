/*
 * Wraps one Intent in a public field and holds whatever was passed, including null.
 */
package com.lordavia.gifmaker.provider;

import android.content.Intent;

public class IntentWrapper {
    public Intent intent;
    public IntentWrapper(Intent intent) {
        this.intent = intent;
    }
}
