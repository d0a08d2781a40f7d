package com.lordavia.gifmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.lordavia.gifmaker.component.MainActivity;
import com.lordavia.gifmaker.component.fragment.MainFragment;
import com.lordavia.gifmaker.xiaomi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
}
