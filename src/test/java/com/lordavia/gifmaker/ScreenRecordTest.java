/*
 * Robolectric tests for screen recording. The home toggle starts FloatBallService only when
 * overlays are allowed, and the service adds the ball as an overlay window. The panel's Start asks
 * for MediaProjection consent, and the consent result starts ScreenRecordService with the screen
 * metrics. That service records to a time-stamped mp4 through a virtual display. Robolectric only
 * records started and stopped service intents, so each test builds and drives the services itself
 * from those intents and calls destroy where Android would. overlays, buttonOf and consent are the
 * helpers for windows, panel buttons and the system's consent result.
 */
package com.lordavia.gifmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppCompatCallbacks;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.media.MediaRecorder;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IInterface;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordavia.gifmaker.component.MainActivity;
import com.lordavia.gifmaker.service.FloatBallService;
import com.lordavia.gifmaker.service.ScreenRecordService;
import com.lordavia.gifmaker.xiaomi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/** Screen recording: the home toggle, the floating ball and its panel, consent, the recorder. */
@RunWith(RobolectricTestRunner.class)
public class ScreenRecordTest {

    @Test
    public void toggleBallConsentRecordStop() throws Exception {
        MainActivity main = AppHost.start();
        Application app = RuntimeEnvironment.getApplication();
        // Clearing the list makes the next started service the one the toggle starts.
        shadowOf(app).clearStartedServices(); // the download service, started with the app
        ShadowSettings.setCanDrawOverlays(true); // the user allows drawing over other apps

        AppHost.click(main, R.id.screenRecorder);
        Intent ballIntent = shadowOf(app).getNextStartedService();
        assertEquals(FloatBallService.class.getName(), ballIntent.getComponent().getClassName());
        // The captured intent is replayed into a service built by the test, with start id 1.
        ServiceController<FloatBallService> ballService = Robolectric.buildService(FloatBallService.class, ballIntent).create().startCommand(0, 1);
        // The window manager is taken from the service's context, so overlays lists the windows
        // that service added.
        Object wm = ballService.get().getSystemService(Context.WINDOW_SERVICE);
        assertEquals(1, overlays(wm).size());
        ViewGroup ball = (ViewGroup) overlays(wm).get(0);
        assertTrue(ball.getChildAt(0) instanceof ImageView);

        // A tap on the ball opens its panel; its start button asks for capture consent.
        ball.getChildAt(0).performClick();
        // The panel is the ball's second child and must be visible after the tap.
        ViewGroup panel = (ViewGroup) ball.getChildAt(1);
        assertTrue(panel.isShown());
        buttonOf(panel, "Start").performClick();
        AppHost.idle(100);
        ShadowActivity.IntentForResult ask = shadowOf(main).getNextStartedActivityForResult();
        // The consent request is expected under request code 1000, with the intent
        // MediaProjectionManager itself creates.
        assertEquals(1000, ask.requestCode);
        assertEquals(((MediaProjectionManager) app.getSystemService(Context.MEDIA_PROJECTION_SERVICE))
                .createScreenCaptureIntent().getComponent(), ask.intent.getComponent());

        // Delivers the consent result to the activity, as the system dialog would on RESULT_OK.
        shadowOf(main).receiveResult(ask.intent, Activity.RESULT_OK, consent());
        Intent recordIntent = shadowOf(app).getNextStartedService();
        assertEquals(ScreenRecordService.class.getName(), recordIntent.getComponent().getClassName());
        DisplayMetrics dm = new DisplayMetrics();
        main.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The recorder intent must carry the display metrics under these extra keys. A missing key
        // reads as 0 and fails.
        assertEquals(dm.widthPixels, recordIntent.getIntExtra("mScreenWidth", 0));
        assertEquals(dm.heightPixels, recordIntent.getIntExtra("mScreenHeight", 0));
        assertEquals(dm.densityDpi, recordIntent.getIntExtra("mScreenDensity", 0));

        // before is truncated to the whole second because the file name has second resolution. At
        // 12:00:05.700, before is 12:00:05.000, and a name stamped 12:00:05 still parses to at
        // least that.
        long before = System.currentTimeMillis() / 1000 * 1000;
        ServiceController<ScreenRecordService> recordService = Robolectric.buildService(ScreenRecordService.class, recordIntent).create().startCommand(0, 1);
        long after = System.currentTimeMillis();
        // The recorder is read from the service's private field mediaRecorder by reflection.
        MediaRecorder recorder = ReflectionHelpers.getField(recordService.get(), "mediaRecorder");
        ShadowMediaRecorder shadowRecorder = shadowOf(recorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowRecorder.getState());
        assertEquals(dm.widthPixels, shadowRecorder.getVideoWidth());
        String name = new File(shadowRecorder.getOutputPath()).getName();
        // The name is "video", a yy-MM-dd-HH-mm-ss stamp and ".mp4". substring(5, 22) is that
        // 17-character stamp.
        assertTrue(name, name.matches("video\\d\\d(-\\d\\d){5}\\.mp4"));
        long named = new SimpleDateFormat("yy-MM-dd-HH-mm-ss").parse(name.substring(5, 22)).getTime();
        assertTrue(name, named >= before && named <= after);
        // The projection mirrors the screen into the recorder through a virtual display.
        Display[] mirrors = ((DisplayManager) app.getSystemService(Context.DISPLAY_SERVICE)).getDisplays();
        // The newest display, the last in the list, must be the one named mediaProjection.
        assertEquals("mediaProjection", mirrors[mirrors.length - 1].getName());

        // The panel's stop button stops the recording service; Android then destroys it.
        buttonOf(panel, "Stop").performClick();
        assertEquals(ScreenRecordService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // destroy is called by hand after the stop, and the recorder must then be released.
        recordService.destroy();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowRecorder.getState());

        // The toggle back removes the ball.
        AppHost.click(main, R.id.screenRecorder);
        assertEquals(FloatBallService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        ballService.destroy();
        // After the ball service is destroyed, no overlay window may remain.
        assertTrue(overlays(wm).isEmpty());
    }

    @Test
    public void withoutOverlayPermissionTheSettingsOpen() {
        MainActivity main = AppHost.start();
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        ShadowSettings.setCanDrawOverlays(false);
        AppHost.click(main, R.id.screenRecorder);
        // Without overlay permission, the toggle must open the overlay permission settings and
        // start no service.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(main).getNextStartedActivity().getAction());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    /** The windows drawn over other apps. */
    private static List<View> overlays(Object windowManager) {
        List<View> overlays = new ArrayList<>();
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
            // Only TYPE_APPLICATION_OVERLAY windows are kept, so other windows the shadow tracks
            // are ignored.
            if (((WindowManager.LayoutParams) view.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) {
                overlays.add(view);
            }
        }
        return overlays;
    }

    private static TextView buttonOf(ViewGroup panel, String text) {
        for (int i = 0; i < panel.getChildCount(); i++) {
            // Only visible TextViews with exactly that text match, so hidden buttons in the panel
            // are skipped. No match throws an AssertionError naming the text.
            if (panel.getChildAt(i).isShown() && panel.getChildAt(i) instanceof TextView
                    && text.contentEquals(((TextView) panel.getChildAt(i)).getText())) {
                return (TextView) panel.getChildAt(i);
            }
        }
        throw new AssertionError("no " + text);
    }

    /**
     * The system's part: its consent dialog hands back a projection token with RESULT_OK. Android
     * also keeps off, for an app targeting SDK 28, the SDK 34 rule that a projection needs a
     * callback before capture (Robolectric turns every compat change on).
     */
    private static Intent consent() {
        // Installed before the result is returned to the activity, so the setting holds when the
        // projection is created afterwards.
        AppCompatCallbacks.install(new long[]{269849258L}, new long[0]);
        Binder token = new Binder();
        // A dynamic proxy answers every IMediaProjection call. asBinder gives the token, boolean
        // methods true, int methods 0, and everything else null.
        Object projection = Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(), new Class<?>[]{IMediaProjection.class},
                (p, m, a) -> m.getName().equals("asBinder") ? token : m.getReturnType() == boolean.class ? Boolean.TRUE
                        : m.getReturnType() == int.class ? (Object) 0 : null);
        // attachInterface makes the token's queryLocalInterface return the proxy, so the
        // projection is used in-process with no IPC.
        token.attachInterface((IInterface) projection, IMediaProjection.Stub.DESCRIPTOR);
        Bundle extras = new Bundle();
        // The token travels under EXTRA_MEDIA_PROJECTION, the extra the projection manager reads
        // from the consent result.
        extras.putBinder(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, token);
        return new Intent().putExtras(extras);
    }

    @Test
    public void theBallShowsOnceWhenStartedAgainAndAfterTheSystemRestartsIt() {
        MainActivity main = AppHost.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).clearStartedServices();
        ShadowSettings.setCanDrawOverlays(true);
        AppHost.click(main, R.id.screenRecorder);
        Intent ballIntent = shadowOf(app).getNextStartedService();
        // Started again while it runs, e.g. the app opened anew and its toggle used: one ball stays.
        ServiceController<FloatBallService> ballService = Robolectric.buildService(FloatBallService.class, ballIntent).create()
                .startCommand(0, 1).startCommand(0, 2);
        Object wm = ballService.get().getSystemService(Context.WINDOW_SERVICE);
        // Two start commands, with start ids 1 and 2, must still leave one overlay.
        assertEquals(1, overlays(wm).size());
        ballService.destroy();
        assertTrue(overlays(wm).isEmpty());

        // The system kills the sticky service and starts it again with no intent: the ball is back.
        ServiceController<FloatBallService> restarted = Robolectric.buildService(FloatBallService.class).create();
        // onStartCommand is called directly with a null intent, as a system restart of a sticky
        // service does. The ball must be shown again.
        restarted.get().onStartCommand(null, 0, 3);
        assertEquals(1, overlays(restarted.get().getSystemService(Context.WINDOW_SERVICE)).size());
        restarted.destroy();
    }
}
