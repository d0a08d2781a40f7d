package com.lordavia.gifmaker;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.lordavia.gifmaker.component.MainActivity;
import com.lordavia.gifmaker.component.SplashActivity;
import com.lordavia.gifmaker.service.DownLoadPictureService;

import host.mediastore.MediaStoreProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.Consumer;
import java.util.function.BooleanSupplier;

/**
 * Plays the device's part for the app under Robolectric: starts it from the launcher as Android
 * would, grants the permissions it asks for, runs the main looper and hands results back.
 */
public final class AppHost {

    private static ShadowActivity.PermissionsRequest answered;

    private AppHost() {
    }

    /** Launches the manifest's launcher activity and follows the splash until MainActivity shows. */
    public static MainActivity start() {
        registerMediaStore();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the device's shared storage
        settleNativeGraphics();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        launch.setComponent(app.getPackageManager().resolveActivity(launch, 0).getComponentInfo().getComponentName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        Intent next = null;
        for (int i = 0; i < 20 && next == null; i++) {
            idle(1000);
            grantRequestedPermissions(splash);
            next = shadowOf(splash).getNextStartedActivity();
            if (next != null && next.getComponent() == null) {
                next = null; // the permission dialog, answered above
            }
        }
        bindDownloadService(app);
        // Android keeps the network state as a sticky broadcast and hands it to each receiver that registers
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        idle(500);
        return main.get();
    }

    /** The screen turns: Android saves the activity's state and builds it again from that. */
    public static MainActivity turn(MainActivity main) {
        main.recreate();
        idle(1000);
        return (MainActivity) ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).stream()
                .filter(activity -> activity instanceof MainActivity).findFirst().get();
    }

    /**
     * Robolectric's native graphics look up their JNI classes (FileDescriptor, the NIO buffers) on
     * first use, and two threads coming first at once abort the process ("Class not found:
     * java/nio/..."), e.g. two album thumbnails decoding together. A first use here, on the main
     * thread, settles them before the app's decoders run on theirs.
     */
    private static void settleNativeGraphics() {
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
    }

    /** Android creates the bound download service and hands its binder to whoever binds it. */
    private static void bindDownloadService(Application app) {
        Intent intent = new Intent(app, DownLoadPictureService.class);
        Service service = Robolectric.buildService(DownLoadPictureService.class, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), service.onBind(intent));
    }

    /** The device's media provider, played by the stand-in in stubs/. */
    public static void registerMediaStore() {
        Robolectric.buildContentProvider(MediaStoreProvider.class).create(MediaStore.AUTHORITY);
    }

    /** Runs the main looper for the given time, as the clock goes on. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper while the app's background work goes on, until the condition holds (30 s at most, else the test fails). */
    public static void until(BooleanSupplier condition) {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The user allows what the activity asked for last, and the activity is told so. */
    public static void grantRequestedPermissions(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null || request == answered) {
            return;
        }
        answered = request;
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        idle(100);
    }

    /**
     * Android builds the activity that `from` started for a result last, the user acts on it, and
     * once it finishes its result goes back to `from`.
     */
    public static <T extends Activity> void runForResult(Activity from, Class<T> type, Consumer<T> user) {
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        T started = Robolectric.buildActivity(type, intent).setup().get();
        idle(300);
        user.accept(started);
        shadowOf(from).receiveResult(intent, shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
        idle(500);
    }

    /** The fragment on top of MainActivity's container. */
    public static Fragment top(FragmentActivity activity) {
        idle(500);
        return activity.getSupportFragmentManager().findFragmentById(com.lordavia.gifmaker.xiaomi.R.id.activity_main);
    }

    /** A tap on the view with this id, then the looper runs. */
    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle(500);
    }

    /** Each visible view with an id and a text, as "id: text" lines. */
    public static String describe(View view) {
        StringBuilder out = new StringBuilder();
        describe(view, out);
        return out.toString();
    }

    private static void describe(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && view.getId() != View.NO_ID) {
            out.append(view.getResources().getResourceEntryName(view.getId())).append(": ")
                    .append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), out);
            }
        }
    }
}
