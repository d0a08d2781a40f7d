/*
 * Stand-in for the maker's core module (com.lordavia.core, not served by any registry here).
 * None of the maker's optional services (Chinese market, Google market, ad and promotion
 * services) is bundled; feedback and "more apps" do their work with plain intents.
 */
package com.lordavia.core.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class ServiceManager {

    private static final ServiceManager INSTANCE = new ServiceManager();

    private ServiceManager() {
    }

    public static ServiceManager getInstance() {
        return INSTANCE;
    }

    public boolean hasChineseService() {
        return false;
    }

    public boolean hasGoogleMarket() {
        return false;
    }

    public boolean hasAdService() {
        return false;
    }

    public boolean hasPromotionService() {
        return false;
    }

    /**
     * Opens the market's list of the publisher's apps.
     */
    public void openMoreApps(Context context, String publisher) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:" + Uri.encode(publisher)));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Opens a mail to the support address; the subject and the body name the app and its version.
     */
    public void sendFeedback(Activity activity, String address, String subject, String appName,
                             String versionCode, String versionName) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject + " - " + appName + " " + versionName);
        intent.putExtra(Intent.EXTRA_TEXT, appName + " " + versionName + " (" + versionCode + ")\n\n");
        activity.startActivity(intent);
    }
}
