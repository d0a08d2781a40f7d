/*
 * Stand-in for the maker's core module (com.lordavia.core, not served by any registry here).
 * Ads: none are shown. The maker's base activity: an AppCompatActivity that sets up its page's
 * ads (initAd) when created and tells AppManager which activity is current when resumed.
 */
package com.lordavia.core.component;

import android.app.Activity;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.lordavia.core.manager.AppManager;

import java.lang.ref.WeakReference;

public class AdBaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initAd();
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerCurrentActivity();
    }

    /**
     * Sets up the ads of this page: none here.
     */
    public void initAd() {
    }

    public void registerCurrentActivity() {
        AppManager.setCurrentActivity(new WeakReference<Activity>(this));
    }

    /**
     * Hook of the maker's exit-ad flow, run before the app exits through an exit ad. That flow is
     * not rebuilt (no ads), so nothing calls it here.
     */
    protected void onBeforeExit() {
    }
}
