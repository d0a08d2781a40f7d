/*
 * Robolectric tests of the app's start. One checks that the launcher path ends with MainFragment
 * on top of MainActivity and all six home buttons visible. The other recreates the splash screen
 * midway and counts how many times MainActivity was started, expecting exactly one.
 */
package com.lordavia.gifmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.lordavia.gifmaker.component.MainActivity;
import com.lordavia.gifmaker.component.SplashActivity;
import com.lordavia.gifmaker.component.fragment.MainFragment;
import com.lordavia.gifmaker.xiaomi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherEndsOnTheHomeScreen() {
        MainActivity main = AppHost.start();
        assertTrue(AppHost.top(main) instanceof MainFragment);
        for (int id : new int[]{R.id.video_to_gif, R.id.my_gif, R.id.photo_to_gif, R.id.myphoto, R.id.btn_more, R.id.screenRecorder}) {
            assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
        }
    }

    @Test
    public void splashRecreatedOnTheWayStartsTheHomeScreenOnce() {
        Application app = RuntimeEnvironment.getApplication();
        // The shadow application grants both permissions before the splash activity is built, so
        // its permission checks already see them as granted.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.buildActivity(SplashActivity.class).setup().recreate(); // e.g. the screen turns
        AppHost.idle(5000);
        int started = 0;
        // Drains the queue of started intents until getNextStartedActivity returns null, counting
        // only those aimed at MainActivity; a splash that started the home screen from both its
        // instances would give 2.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            started += MainActivity.class.getName().equals(next.getComponent().getClassName()) ? 1 : 0;
        }
        assertEquals(1, started);
    }
}
