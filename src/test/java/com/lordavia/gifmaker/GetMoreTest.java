/*
 * Opens the home screen's more page and taps its rate, feedback and privacy items in turn,
 * checking each Intent sent from Robolectric's record of started activities. Each
 * getNextStartedActivity call consumes the next recorded intent, so every tap must be followed by
 * its own check in this order. The privacy intent is then started as a real WebViewActivity to
 * check the URL its WebView loaded and the page title.
 */
package com.lordavia.gifmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.lordavia.gifmaker.component.MainActivity;
import com.lordavia.gifmaker.component.fragment.GetMoreFragment;
import com.lordavia.gifmaker.xiaomi.R;
import com.lordavia.userdatacollection.core.utils.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The home screen's "more" page: each item starts its market, mail or web page. */
@RunWith(RobolectricTestRunner.class)
public class GetMoreTest {

    @Test
    public void eachItemStartsItsPage() {
        MainActivity main = AppHost.start();
        AppHost.click(main, R.id.btn_more);
        assertTrue(AppHost.top(main) instanceof GetMoreFragment);
        // No Chinese market service here, so "more apps" is not offered.
        assertEquals(View.GONE, main.findViewById(R.id.btn_get_more_app).getVisibility());

        AppHost.click(main, R.id.btn_rate);
        Intent rate = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // ACTION_VIEW with a market: URI naming this build's package id, for the store app to
        // handle.
        assertEquals("market://details?id=com.lordavia.gifmaker.xiaomi", rate.getDataString());

        AppHost.click(main, R.id.btn_feedback);
        Intent mail = shadowOf(main).getNextStartedActivity();
        // ACTION_SENDTO with a mailto: URI limits the choice to mail apps.
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@gifapp.example", mail.getDataString());
        String subject = mail.getStringExtra(Intent.EXTRA_SUBJECT);
        // The subject is matched by substring only, so added text around the app name and the
        // version 1.40 still passes; the message shows the actual subject on failure.
        assertTrue(subject, subject.contains("GIF Maker") && subject.contains("1.40"));

        AppHost.click(main, R.id.tv_privacy_policy);
        Intent privacy = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), privacy.getComponent().getClassName());
        // setup runs create, start and resume, so the page has loaded its URL before it is read.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, privacy).setup().get();
        assertEquals("https://www.gifapp.example/privacypolicy/", shadowOf(webOf(page)).getLastLoadedUrl());
        assertEquals("Privacy policy", page.getTitle().toString());
    }

    private static WebView webOf(WebViewActivity page) {
        // The WebView is expected as the first child of the activity's content frame.
        return (WebView) ((android.view.ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
    }
}
