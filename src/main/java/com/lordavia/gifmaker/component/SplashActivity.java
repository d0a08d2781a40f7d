/*
 * Runs the launch splash: it asks for user consent, waits until the ad configuration has loaded
 * (at once or through a broadcast), requests ad-related runtime permissions when not exempt, then
 * shows a splash ad and moves on to MainActivity. Every exit funnels into goToMain(), which the
 * navigated flag makes single-shot and adClickPending holds back while an ad click is handled.
 * Delayed steps share one main-thread Handler: a 3-second fallback, a 5-second ad timeout and a
 * 1-second post-click check, all cleared in onDestroy(). On a resume launch a second ad slot is
 * used and the activity finishes without starting MainActivity.
 */
package com.lordavia.gifmaker.component;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.lordavia.ad.AdConfig;
import com.lordavia.ad.AdController;
import com.lordavia.ad.AdControllerFactory;
import com.lordavia.ad.strategy.AdStrategy;
import com.lordavia.ad.unit.AdUnit;
import com.lordavia.ad.unit.ListenableAd;
import com.lordavia.ad.unit.StyledAd;
import com.lordavia.core.AdBaseApplication;
import com.lordavia.core.component.AdBaseActivity;
import com.lordavia.core.component.SplashPage;
import com.lordavia.core.config.CoreConfig;
import com.lordavia.gifmaker.utils.PermissionUtils;
import com.lordavia.core.view.SkipCounterView;
import com.lordavia.gifmaker.xiaomi.R;
import com.lordavia.userdatacollection.core.consent.ConsentRequester;

import io.reactivex.functions.Consumer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SplashActivity extends AdBaseActivity implements SplashPage {

    private ShimmerFrameLayout shimmerLayout;
    /**
     * Shared by all delayed steps, so that goToMainRunnable, adTimeoutRunnable and
     * resumeAdRunnable can each be cancelled by reference through removeCallbacks().
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable goToMainRunnable = new Runnable() {
        @Override
        public void run() {
            goToMain();
        }
    };
    /**
     * Set once goToMain() has run; later calls from timeouts or ad callbacks return early, so one
     * splash instance navigates at most once.
     */
    private boolean navigated = false;
    /**
     * Cleared in onCreate() when the intent carries the resume action; it selects the "splash2"
     * slot, stops goToMain() from starting MainActivity and changes how one ad platform's close
     * and fail events behave.
     */
    private boolean isFirstLaunch = true;
    private BroadcastReceiver configReceiver;
    private int adBackgroundColor = 0;
    /**
     * Read through get() when the ad is shown and in onAdLoaded(); the null check in onAdLoaded()
     * covers a view that is already gone.
     */
    private WeakReference<ViewGroup>
            adContainerRef;
    private AdController adController;
    private Runnable resumeAdRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs one second after an ad click. If the click did not pause this activity, the
            // flag is still set here and the splash goes on to MainActivity, because onPause()
            // removes this runnable while a click is pending.
            if (adClickPending) {
                adClickPending = false;
                goToMain();
            }
        }
    };
    private Runnable adTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // Acts only when an ad object exists but has not finished loading after five seconds;
            // with no controller, no ad or a loaded ad it does nothing, leaving navigation to the
            // ad callbacks or the fallback.
            if (adController == null || adController.getAd() == null || adController.getAd().isLoaded()) {
            } else {
                cancelGoToMain();
                goToMain();
            }
        }
    };
    /**
     * True between an ad click and the splash continuing; goToMain() refuses to run while it is
     * set, so both places that release it clear it first.
     */
    private boolean adClickPending;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The back key is swallowed so the splash cannot be left while consent, permissions or the
        // ad are pending; other keys dispatch normally.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Note: make sure you override onResume() and onPause() to start and stop shimmer animations.
        shimmerLayout = findViewById(R.id.shimmer_layout);
        SkipCounterView skipCounterView = findViewById(R.id.skipCounter1);
        adContainerRef = new WeakReference<ViewGroup>(findViewById(R.id.ad_container));
        Intent intent = getIntent();
        if (intent != null && "MVT_ACTION_RESUME_SPLASH_SHOW".equals(intent.getAction())) {
            isFirstLaunch = false;
        }

        // 先获取授权
        new ConsentRequester().request(this, true).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean accepted) {
                if (!accepted) {
                    finish();
                } else {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            waitForConfig();
                        }
                    }, 300);
                }
            }
        });
    }

    private void checkPermissionsThenLoad() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On API 23+ an exempt configuration falls through to loadSplashAd(); otherwise the ad
            // is loaded later from requestMissingPermissions() or onRequestPermissionsResult().
            if (CoreConfig.getInstance().isPermissionExempt()) {
                if (!CoreConfig.getInstance().isPermissionExempt()) {
                    return;
                }
            } else {
                requestMissingPermissions();
                return;
            }
        }
        loadSplashAd();
    }

    /**
     * 延迟指定时间后进入主界面
     */
    private void scheduleGoToMain(long delay) {
        // Cancelling first keeps at most one fallback pending, so a repeated failure restarts the
        // delay instead of queueing a second navigation.
        cancelGoToMain();
        handler.postDelayed(goToMainRunnable, delay);
    }

    /**
     * 判断请求的权限是否全部或至少两项被同意
     *
     * @param grantResults 同意的结果
     * @return 是否同意
     */
    private boolean hasGrantedPermissions(int[] grantResults) {
        // Example: 3 results with 2 granted pass (2 >= 2), 2 results with 1 granted fail (1 != 2
        // and 1 < 2), and an empty array passes because 0 == 0.
        int granted = 0;
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_GRANTED)
                granted++;
        }
        return grantResults.length == granted || granted >= 2;
    }

    /**
     * 等待广告配置完成
     */
    private void waitForConfig() {
        if (AdConfig.getInstance().isLoaded()) {
            checkPermissionsThenLoad();
        } else {
            // Created once and reused; after firing it unregisters itself and clears the field, so
            // onDestroy() does not unregister it a second time.
            if (null == configReceiver) {
                configReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        unregisterReceiver(configReceiver);
                        configReceiver = null;
                        checkPermissionsThenLoad();
                    }
                };
            }
            // 等待广告设置完成
            registerReceiver(configReceiver, new IntentFilter("com.lordavia.ad.action.configuration.load"));
        }
    }

    /**
     * 请求权限
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void requestMissingPermissions() {
        List<String> permissions = new ArrayList<>();
        // Phone-state and storage are asked for only when not exempt and the channel checked here
        // is off; location is added for any of the three channels on the next condition, so the
        // list can end up empty.
        if (!CoreConfig.getInstance().isPermissionExempt() && !AdConfig.getInstance().usesChannel("adhub"))
            permissions.addAll(Arrays.asList(Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE));
        if (AdConfig.getInstance().usesChannel("gdt") || AdConfig.getInstance().usesChannel("oppo")
                || AdConfig.getInstance().usesChannel("tt"))
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        List<String> unAuthorizedPermissions = new ArrayList<>();
        for (String permission : permissions) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                unAuthorizedPermissions.add(permission);
            }
        }
        // With nothing to ask, the ad loads at once and no permission result callback arrives.
        if (unAuthorizedPermissions.size() == 0) { // auth ok
            loadSplashAd();
        } else { // request auth
            String[] array = new String[unAuthorizedPermissions.size()];
            unAuthorizedPermissions.toArray(array);
            // Request code 1 is the only code onRequestPermissionsResult() handles.
            requestPermissions(array, 1);
        }
    }

    private void startAdTimeout() {
        handler.postDelayed(adTimeoutRunnable, 5000);
    }

    /**
     * 加载广告
     */
    private void loadSplashAd() {
        // 默认开屏背景色
        adBackgroundColor = ContextCompat.getColor(this, R.color.ad_background);

        String adCode;
        // A resume launch reads its own strategy, so its ad settings can differ from the
        // cold-start slot.
        if (!isFirstLaunch) {
            adCode = "splash2";
        } else {
            adCode = "splash";
        }
        AdStrategy strategy = AdConfig.getInstance().getStrategy(adCode);
        // A missing or disabled strategy still keeps the splash up for three seconds before
        // navigating.
        if (null == strategy) {
            scheduleGoToMain(3000);
            return;
        }
        if (!strategy.isShow()) {
            scheduleGoToMain(3000);
            return;
        }

        adController = AdControllerFactory.create(strategy);
        adController.setCallback(new AdController.Callback() {
            @Override
            public void onLoadFailed() {
                // 广告获取失败，三秒后进入Main界面
                scheduleGoToMain(3000);
            }

            @Override
            public void onAdReady(AdUnit ad) {
                if (ad instanceof StyledAd) {
                    ((StyledAd) ad).setStyle(1);
                }
                if (ad instanceof ListenableAd) {
                    final ListenableAd nativeAd = (ListenableAd) ad;
                    // A listener is attached only when the ad has none, so an ad that already
                    // carries one never reaches these callbacks.
                    if (null == nativeAd.getListener())
                        nativeAd.setListener(new ListenableAd.Listener() {
                            @Override
                            public void onAdClosed() {
                                cancelAdTimeout();
                                // For the platform compared here, closing does not call
                                // goToMain(); on a resume launch it only sets
                                // MainActivity.finishOnCreate to true, a flag goToMain() otherwise
                                // resets to false.
                                if (nativeAd.getPlatform().equals("vlion")) {
                                    if (!isFirstLaunch)
                                        MainActivity.finishOnCreate = true;
                                } else
                                    goToMain();
                            }

                            @Override
                            public void onAdLoaded() {
                                shimmerLayout.stopShimmerAnimation();
                                cancelAdTimeout();
                                // Only for the channel checked here is the container painted with
                                // the colour read at the start of loadSplashAd().
                                if (AdConfig.getInstance().usesChannel("facebook")) {
                                    if (adContainerRef != null && adContainerRef.get() != null) {
                                        adContainerRef.get().setBackgroundColor(adBackgroundColor);
                                    }

                                }
                            }

                            @Override
                            public void onAdFailed(String adUnitId) {
                                shimmerLayout.stopShimmerAnimation();
                                cancelAdTimeout();
                                // Mirrors onAdClosed(): the platform compared here skips
                                // goToMain() and only sets the MainActivity flag on a resume
                                // launch.
                                if (!nativeAd.getPlatform().equals("vlion"))
                                    goToMain();
                                else {
                                    if (!isFirstLaunch)
                                        MainActivity.finishOnCreate = true;
                                }
                            }

                            @Override
                            public void onAdClicked() {
                                // Holds off navigation while the click is handled;
                                // resumeAdRunnable or onResume() releases it.
                                adClickPending = true;
                                handler.postDelayed(resumeAdRunnable, 1000);
                            }
                        });
                }
            }
        });
        adController.setTargetActivity(MainActivity.class);
        // For the channel checked here the ad goes into the container's parent view rather than
        // the container itself.
        if (AdConfig.getInstance().usesChannel("tt"))
            adController.showIn((ViewGroup) adContainerRef.get().getParent());
        else
            adController.showIn(adContainerRef.get());
        startAdTimeout();
    }


    /**
     * 判断当前权限列表
     *
     * @return 需要请求的权限列表
     */
    private List<String> getRequiredPermissions() {
        // For an exempt configuration the empty list makes hasMissingPermission() false and
        // isPermissionPermanentlyDenied() true, since 0 denied equals 0 required.
        List<String> permissions = new ArrayList<>();
        if (CoreConfig.getInstance().isPermissionExempt())
            return permissions;

        // Always all three, unlike requestMissingPermissions(), which picks by channel, so the
        // checks after a refusal can cover permissions that were never requested.
        permissions.addAll(Arrays.asList(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION));
        return permissions;
    }

    /**
     * 判断权限是否全部被永久拒绝
     */
    private boolean isPermissionPermanentlyDenied() {
        List<String> permissions = getRequiredPermissions();
        int denied = 0;
        for (String permission : permissions) {
            // A permission counts as denied when it is not held and no rationale is to be shown;
            // the method is true only when every required permission is in that state.
            if (!(ActivityCompat.shouldShowRequestPermissionRationale(this, permission) || PermissionUtils.hasPermission(this, permission))) {
                denied++;
            }
        }
        return denied == permissions.size() ? true : false;
    }

    private boolean hasMissingPermission() {
        List<String> permissions = getRequiredPermissions();
        for (String permission : permissions) {
            if (!PermissionUtils.hasPermission(this, permission))
                return true;
        }
        return false;
    }

    /**
     * 跳转到主界面
     */
    private void goToMain() {
        // The caller must clear adClickPending before calling here, as resumeAdRunnable and
        // onResume() do, or the call is ignored.
        if (navigated || adClickPending)
            return;
        navigated = true;
        // Resets the flag that the close or fail handlers may have set on a resume launch.
        MainActivity.finishOnCreate = false;
        // A resume launch just finishes and reveals what lies beneath; only a cold start creates
        // MainActivity, adding the ad's landing URL as "splashAdUrl" when the ad is a
        // ListenableAd.
        if (isFirstLaunch) {
            Intent intent = new Intent(this, MainActivity.class);
            if (adController != null && adController.getAd() != null) {
                AdUnit ad = adController.getAd();
                if (ad instanceof ListenableAd) {
                    String finalUrl = ((ListenableAd) ad).getLandingUrl();
                    intent.putExtra("splashAdUrl", finalUrl);
                }
            }
            startActivity(intent);
        }
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    private void cancelAdTimeout() {
        handler.removeCallbacks(adTimeoutRunnable);
    }

    private void cancelGoToMain() {
        handler.removeCallbacks(goToMainRunnable);
    }

    @Override
    protected void onDestroy() {
        // Callbacks still pending belong to this instance; a recreated splash posts its own.
        handler.removeCallbacksAndMessages(null);
        if (adController != null) {
            adController.destroy();
        }
        // Non-null only while the config broadcast has not arrived, because the receiver clears
        // the field after unregistering itself.
        if (configReceiver != null) {
            unregisterReceiver(configReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        shimmerLayout.stopShimmerAnimation();
        // If a click paused the splash within the second, the post-click check is dropped and
        // onResume() handles navigation on return.
        if (adClickPending) {
            handler.removeCallbacks(resumeAdRunnable);
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                // Enough grants load the ad; otherwise a permanent denial or any missing required
                // permission shows the settings dialog, and only when neither holds does the
                // splash go to MainActivity without an ad.
                if (hasGrantedPermissions(grantResults)) {
                    loadSplashAd();
                } else {
                    if (isPermissionPermanentlyDenied() || hasMissingPermission()) {
                        showPermissionDialog();
                    } else {
                        goToMain();
                    }
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        shimmerLayout.startShimmerAnimation();
        // Coming back after an ad click is the point at which the splash continues to
        // MainActivity.
        if (adClickPending) {
            adClickPending = false;
            goToMain();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (getApplication() instanceof AdBaseApplication)
            ((AdBaseApplication) getApplication()).onSplashStart();
    }

    /**
     * Back or an outside tap cannot dismiss it. OK opens this app's system settings page and
     * re-shows the dialog so it is still there on return, and Cancel loads the ad without the
     * permissions.
     */
    void showPermissionDialog() {
        new AlertDialog.Builder(this).setMessage(R.string.request_permissions)
                .setCancelable(false).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivity(intent);
                showPermissionDialog();
            }
        })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        loadSplashAd();
                    }
                }).show();
    }
}
