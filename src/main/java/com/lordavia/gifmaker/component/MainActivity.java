/*
 * Runs a single-container screen host: fragments call back through MakerView to open screens, and
 * results are handed to the GifEditFragment or other fragment found by tag. showFragment hides the
 * top entry's visible hint and adds the new fragment, while goBack and popBackStackTo unwind the
 * stack. onCreate shows the main screen, binds the download service, shows the banner, reads
 * screen metrics, and registers the network receiver and EventBus, and onDestroy undoes each of
 * these. Results from other activities and from permission requests come back by request code and
 * go to the matching fragment. Fields such as photos, editUri, photoUri and albumFragmentTag carry
 * state between one call and a later one.
 */
package com.lordavia.gifmaker.component;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.lordavia.ad.AdCloseListener;
import com.lordavia.ad.AdConfig;
import com.lordavia.ad.AdController;
import com.lordavia.ad.AdControllerFactory;
import com.lordavia.ad.platform.AdPlatform;
import com.lordavia.ad.strategy.AdStrategy;
import com.lordavia.core.app.AppConfig;
import com.lordavia.core.manager.AppManager;
import com.lordavia.gifmaker.component.fragment.AlbumFragment;
import com.lordavia.gifmaker.component.fragment.DrawImageFragment;
import com.lordavia.gifmaker.component.fragment.FrameDialogFragment;
import com.lordavia.gifmaker.component.fragment.GetMoreFragment;
import com.lordavia.gifmaker.component.fragment.GetNetworkPicFragment;
import com.lordavia.gifmaker.component.fragment.GifEditFragment;
import com.lordavia.gifmaker.component.fragment.GifFrameCountFragment;
import com.lordavia.gifmaker.component.fragment.GifViewPagerFragment;
import com.lordavia.gifmaker.component.fragment.MainFragment;
import com.lordavia.gifmaker.component.fragment.PhotoFragment;
import com.lordavia.gifmaker.component.fragment.PicPagerFragment;
import com.lordavia.gifmaker.component.fragment.PictureFragment;
import com.lordavia.gifmaker.component.fragment.VideoDecodeFragment;
import com.lordavia.gifmaker.provider.IntentWrapper;
import com.lordavia.gifmaker.provider.ItemDetails;
import com.lordavia.gifmaker.provider.OptionItem;
import com.lordavia.gifmaker.provider.Photo;
import com.lordavia.gifmaker.provider.VideoFrameRange;
import com.lordavia.gifmaker.receiver.NetWorkStateReceiver;
import com.lordavia.gifmaker.service.DownLoadPictureService;
import com.lordavia.gifmaker.service.DownloadController;
import com.lordavia.gifmaker.service.FloatBallService;
import com.lordavia.gifmaker.service.ScreenRecordService;
import com.lordavia.gifmaker.utils.DisplayUtils;
import com.lordavia.gifmaker.utils.PermissionUtils;
import com.lordavia.gifmaker.xiaomi.R;
import com.lordavia.userdatacollection.core.DataCollector;
import com.lordavia.watermark.component.fragment.TextMarkEditFragment;
import com.lordavia.watermark.component.fragment.TextMarkViewPagerFragment;
import com.lordavia.watermark.provider.TextMark;
import com.lordavia.watermark.provider.Watermark;
import com.theartofdev.edmodo.cropper.CropImage;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pl.droidsonroids.gif.GifDrawable;

public class MainActivity extends BaseAppCompatActivity implements MakerView {
    /**
     * Static flag read by onCreate. When it is set, the next created instance clears it and
     * finishes before any setup, so onDestroy then finds every guarded field null or false and
     * skips all teardown.
     */
    public static boolean finishOnCreate = false;
    /**
     * Registered for connectivity changes in onCreate and unregistered in onDestroy.
     */
    public NetWorkStateReceiver networkStateReceiver;
    /**
     * Holds the dialog most recently made by showFrameDialog. It stays null until the first call.
     */
    private FrameDialogFragment frameDialog;
    /**
     * Screen size and density are filled by readScreenMetrics during onCreate and passed as extras
     * to ScreenRecordService when request 1000 returns.
     */
    private int screenWidth;
    private int screenHeight;
    private int screenDensity;
    /**
     * Kept so onDestroy can unbind the same connection that onCreate bound.
     */
    private ServiceConnection downloadServiceConnection;
    /**
     * Set only in onServiceConnected, which runs asynchronously after bindService, so it is null
     * until the service connects.
     */
    private DownloadController downloadService;

    /**
     * Called from the download listener's onComplete with the finished file's URI.
     */
    private void setPhotoUri(Uri uri) {
        this.photoUri = uri;
    }
    /**
     * URI of the last completed download, returned by getDownloadedUri. It stays null until a
     * download completes.
     */
    private Uri photoUri;
    private ViewGroup bannerContainer; // banner广告容纳的容器
    /**
     * Created only when the banner strategy says to show. onPause, onResume and onDestroy forward
     * to it only when it is non-null.
     */
    private AdController bannerAd;

    /**
     * 屏幕分辨率计算
     */
    private void readScreenMetrics() {
        // Reads the default display's metrics: width and height in pixels, density in dpi.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        screenDensity = dm.densityDpi;
    }
    /**
     * 离开时确认
     */
    private void confirmLeave() {
        // OK pops the top entry through goBack. Cancel does nothing beyond letting the dialog
        // close.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.Sure_to_leave));

        builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                goBack();
            }
        });
        builder.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();

    }
    /**
     * 显示banner广告
     */
    private void showBannerAd() {

        // With no strategy for this key it returns without touching the container, so the
        // container keeps its layout visibility.
        AdStrategy s = AdConfig.getInstance().getStrategy("main_banner");
        if(s==null) return;
        if (!s.isShow()) {
            bannerContainer.setVisibility(View.GONE);// 如果不显示就不显示容器
            return;
        }
        bannerContainer.setVisibility(View.VISIBLE);
        bannerAd = AdControllerFactory.create(s);
        bannerAd.setOptions(AppConfig.getInstance().getAdOptions());
        bannerAd.showIn(bannerContainer);
        // The close listener is attached only when the controller exposes an ad view. Without one,
        // adClosed stays false.
        if (bannerAd.getAdView() == null) {
            return;
        }
        bannerAd.getAdView().setAdCloseListener(new AdCloseListener() {
            @Override
            public void onAdClosed() {
                adClosed = true;
            }
        });

    }
    /**
     * Set only after EventBus registration in onCreate, so onDestroy unregisters only an instance
     * that was registered.
     */
    private boolean eventBusRegistered = false;
    /**
     * Set to true by the banner close listener and read through isAdClosed. Nothing in this class
     * resets it.
     */
    private boolean adClosed = false;
    /**
     * Passing null matches no entry name, so popBackStackTo pops every entry.
     */
    public void clearBackStack() {
        popBackStackTo(null);
    }

    public boolean isAdClosed() {
        return adClosed;
    }

    /**
     * Called from onBeforeExit. It opens SplashActivity with a resume action instead of its
     * default launch.
     */
    public void startSplash() {
        Intent i = new Intent(this, SplashActivity.class);
        i.setAction("MVT_ACTION_RESUME_SPLASH_SHOW");
        startActivity(i);
    }
    /**
     * 屏幕录制的启动
     * @param intentWrapper
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void requestScreenCapture(IntentWrapper intentWrapper) {
        // Request code 1000 comes back in onActivityResult, which starts ScreenRecordService with
        // the result and the screen metrics.
        startActivityForResult(intentWrapper.intent, 1000);
    }

    @Override
    public FrameDialogFragment getFrameDialog() {
        return frameDialog;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void showAlbums(int requestType) {

        // Remembers the tag, for example "AlbumFragment#3" for requestType 3, so a later storage
        // grant (code 10) can find this album page and reload it.
        albumFragmentTag = "AlbumFragment#" + requestType;
        Fragment f = AlbumFragment.newInstance(requestType);
        showFragment(f, albumFragmentTag);
    }

    @Override
    public void showGifPager(int position, boolean clearStack) {
        // clearStack clears the whole stack, then opens the pager 300 ms later on the main thread.
        // Without it the pager opens at once on top of the current stack. The handler is created
        // once and reused.
        if (clearStack) {
            popBackStackTo(null);
            if (handler == null) {
                handler = new Handler(Looper.getMainLooper());
            }
            handler.postDelayed(new DelayedGifPager(position), 300);
        } else {
            showGifPager(position);
        }
    }

    @Override
    public void showDrawImage(Bitmap bitmap) {
        showFragment(DrawImageFragment.newInstance(bitmap), DrawImageFragment.TAG);

    }

    @Override
    public void showFrameCount(Uri uri) {
        // The URI is handed to the frame-count screen, tagged so it can be found later.
        showFragment(GifFrameCountFragment.newInstance(uri), "GifFrameCountFragment");
    }

    /**
     * 显示一个Fragment，并隐藏当前栈顶的Fragment
     *
     * @param f
     * @param tag
     */
    public void showFragment(Fragment f, String tag) {
        // The top entry is found through its back-stack name, so this relies on entries being
        // named with the same tag later passed to findFragment. Only the top entry gets its
        // visible hint cleared; goBack restores it.
        int backcount = getSupportFragmentManager().getBackStackEntryCount();
        if (backcount > 0) {
            Fragment fragment = findFragment(getSupportFragmentManager().getBackStackEntryAt(backcount - 1).getName());
            if (fragment != null && fragment.isAdded()) {
                fragment.setUserVisibleHint(false);
            }
        }

        addFragment(R.id.activity_main, f, tag, true, true);
    }

    @Override
    public void addPhoto(Photo photo) {
        // Ignored when no edit screen exists or the photo has no path. The path string is parsed
        // as a URI and added as a new frame.
        Fragment f = findFragment("GifEditFragment");
        if (f != null && photo.getPath() != null) {
            ((GifEditFragment) f).addFrame(Uri.parse(photo.getPath()));
        }
    }

    @Override
    public void applyFrameRange(VideoFrameRange range) {
        // Opens a new edit screen built from the chosen video frame range.
        showFragment(GifEditFragment.newInstanceFromVideo(range), "GifEditFragment");
    }

    @Override
    public void showAlbum(ItemDetails album, int requestType) {
        // The tag includes requestType, so album pages opened for different request types get
        // distinct tags.
        showFragment(PhotoFragment.newAlbumInstance(album, requestType), "PhotoFragment#" + requestType);
    }

    @Override
    public void setTextMark(TextMark mark) {
        if (mark != null) {
            // A null mark does nothing. Otherwise the mark is applied to the text-mark pager found
            // by tag.
            TextMarkViewPagerFragment f = (TextMarkViewPagerFragment) (findFragment("TextMarkViewPagerFragment"));
            f.applyMark(mark);
        }
    }

    @Override
    public void setWatermark(Watermark watermark) {
        // The pop is queued, so the edit screen is looked up and updated before the top entry is
        // actually removed. Tab 2 is then selected and labelled with the watermark's name.
        goBack();
        Fragment fragment = findFragment("GifEditFragment");
        if (null != fragment && fragment.isAdded()) {
            GifEditFragment f = (GifEditFragment) fragment;
            f.setWatermark(watermark);
            f.selectTab(2);
            f.updateTab(2, watermark.getName());
        }
    }

    @Override
    public void editTextMark(Watermark watermark, int type) {
        // Only type 0 watermarks are opened for editing, cast to TextMark. Other types do nothing.
        if (watermark.getType() == 0) {
            showFragment(TextMarkEditFragment.newInstance((TextMark) watermark, type), "TextMarkEditFragment");
        }
    }

    @Override
    public void editGif(String filePath) {
        showFragment(GifEditFragment.newInstanceFromPath(filePath), "GifEditFragment");
    }

    @Override
    public void setOption(String caller, OptionItem item) {
        // The caller string picks the target: "GifEditFragment" goes to the edit screen, and any
        // other caller goes to the video decode screen along with the caller name.
        if ("GifEditFragment".equals(caller)) {
            Fragment fragment = findFragment("GifEditFragment");
            if (null != fragment && fragment.isAdded()) {
                ((GifEditFragment) fragment).applyOption(item);
            }
        } else {
            Fragment f = findFragment("VideoDecodeFragment");
            if (null != f && f.isAdded()) {
                ((VideoDecodeFragment) f).onOptionSelected(caller, item);
            }
        }
    }

    @Override
    public void setStickerFrames(String tag, List<Integer> frames) {
        // Forwarded only when the edit screen exists and is attached.
        Fragment fragment = findFragment("GifEditFragment");
        if (null != fragment && fragment.isAdded()) {
            ((GifEditFragment) fragment).setStickerFrames(tag, frames);
        }
    }


    /**
     * The dialog uses the platform fragment manager, not the support one, and is kept for
     * getFrameDialog.
     */
    @Override
    public void showFrameDialog(ArrayList<String> framePaths, int thumbSize, int selectedIndex) {
        frameDialog = FrameDialogFragment.newInstance(framePaths, thumbSize, selectedIndex);
        frameDialog.show(getFragmentManager(), FrameDialogFragment.TAG);
        ((GifEditFragment)findFragment("GifEditFragment")).onFrameDialogShown();
    }

    /**
     * Filled by setPhotos when no edit screen exists yet and returned as is by getSelectedPhotos,
     * so readers see later changes to this same list.
     */
    private List<Photo> photos = new ArrayList<>();

    @Override
    public void setPhotos(List<Photo> photos) {
        // Three cases. With no edit screen, the photos are copied here and a new edit screen is
        // opened that reads them. With an attached one, the stack is popped down to it and the
        // photos are appended. A found but unattached one is left alone.
        Fragment f = findFragment("GifEditFragment");
        if (f == null) {
            this.photos.clear();
            this.photos.addAll(photos);
            f = GifEditFragment.newInstanceFromPhotos(true);
            showFragment(f, "GifEditFragment");
        } else if (f.isAdded()) {
            popBackStackTo("GifEditFragment");
            ((GifEditFragment) f).addPhotos(photos);
        }
    }

    /**
     * Created lazily on the main looper by showGifPager and reused for later delayed posts.
     */
    private Handler handler = null;

    @Override
    public void showPicPager(List<Photo> photos, int position) {
        // Opens the picture pager at the given position over the given photos.
        showFragment(PicPagerFragment.newInstance(photos, position), PicPagerFragment.TAG);
    }

    @Override
    public void showGifMark(GifDrawable drawable) {
        // Queues a pop of the top screen, then hands the drawable to the edit screen, which is
        // still found by tag before the pop runs.
        goBack();
        ((GifEditFragment) findFragment("GifEditFragment")).setGifDrawable(drawable);
    }

    @Override
    public void setFloatBallHidden(boolean hidden) {
        // From API 23 the float ball needs overlay permission. Without it, only the settings
        // screen is opened and the service is neither started nor stopped. Below API 23 the
        // service is started and the activity finished whatever hidden is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(this)) {
                if (!hidden) {
                    startService(new Intent(this, FloatBallService.class));
                } else {
                    stopService(new Intent(this, FloatBallService.class));
                }
            } else {
                startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION));
            }
        } else {
            startService(new Intent(this, FloatBallService.class));
            finish();
        }
    }

    @Override
    public void download(boolean isPhoto, String url) {
        // Delegates to the bound download controller, which reports the result through the
        // listener set in onServiceConnected.
        downloadService.download(isPhoto, url);
    }

    @Override
    public List<Photo> removePicture(int position) {
        // Returns null when no picture screen is found. Otherwise it returns the fragment's result
        // of removing that position.
        PictureFragment fragment = (PictureFragment) findFragment(PictureFragment.TAG);
        if (null != fragment) {
            return fragment.removePhoto(position);
        }

        return null;
    }

    @Override
    public void showGetMore() {
        showFragment(GetMoreFragment.newInstance(), "GetMoreFragment");
    }

    @Override
    public void setBackgroundBitmap(Bitmap bitmap) {
        // Ignored when no edit screen exists.
        if (findFragment("GifEditFragment") != null)
            ((GifEditFragment) findFragment("GifEditFragment")).setBackgroundBitmap(bitmap);
    }

    private Uri editUri;

    @Override
    public void openInEditor(Uri currentUri) {
        // The URI is stored even when no edit screen exists. It is later passed to
        // onBackgroundCropResult when request 201 returns.
        this.editUri = currentUri;
        // With an edit screen present, the URI is loaded with null and 0 as the remaining
        // arguments, then the top screen is popped (queued).
        Fragment f = findFragment("GifEditFragment");
        if (null != f) {
            ((GifEditFragment) f).loadUri(currentUri, null, 0);
            goBack();
        }
    }

    @Override
    public void goBack(boolean queued) {
        int backcount = getSupportFragmentManager().getBackStackEntryCount();
        if (backcount > 1) {//不是最后一个就要显示前面的Fragment
            Fragment fragment = findFragment(getSupportFragmentManager().getBackStackEntryAt(backcount - 2).getName());
            if (fragment != null && fragment.isAdded()) {
                fragment.setUserVisibleHint(true);
            }
        }
        // queued true queues the pop and false runs it at once. An IllegalStateException from
        // either is dropped, so the call never throws from here.
        try {
            if (queued)
                getSupportFragmentManager().popBackStack();
            else
                getSupportFragmentManager().popBackStackImmediate();
        } catch (IllegalStateException ignored) {

        }
    }
    @Override
    public void goBack() {
        // The one-argument form always queues the pop.
        goBack(true);
    }

    /**
     * Walks down from the top and stops, keeping the entry, when the current top is named tag. A
     * null tag or no match empties the stack. Example: entries A, B, C and tag "B": C is popped,
     * then B matches and A, B remain.
     */
    public void popBackStackTo(String tag) {
        int backcount = getSupportFragmentManager().getBackStackEntryCount();
        while (backcount > 0) {
            backcount--;
            if (tag != null && tag.equals(getSupportFragmentManager().getBackStackEntryAt(backcount).getName())) {
                break;
            }
            try {
                // Each pop runs immediately and removes the top, so the decremented count is the
                // index of the new top on the next pass. A swallowed IllegalStateException still
                // lets the loop go on.
                getSupportFragmentManager().popBackStackImmediate();
            } catch (IllegalStateException e) {

            }
        }
    }

    @Override
    public void editGif(Uri currentUri) {
        // Opens a new edit screen loaded from the given URI, tagged so later calls can find it.
        showFragment(GifEditFragment.newInstanceFromUri(currentUri), "GifEditFragment");
    }

    @Override
    public void showGifPager(int position) {
        // Without a delay, the pager opens on top of whatever the stack holds.
        showFragment(GifViewPagerFragment.newInstance(position), "GifViewPagerFragment");
    }

    @Override
    public PhotoFragment getPhotoFragment() {
        // Finds the screen opened by showMyGifs, which uses this tag.
        return (PhotoFragment) findFragment("PhotoFragment_gif");
    }

    @Override
    public void showTextMarks(int position) {
        showFragment(TextMarkViewPagerFragment.newInstance(position), "TextMarkViewPagerFragment");
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // While the network picture preview is shown, back clicks the blurred picture to close it,
        // clears the flag and returns false without calling super, so that event never reaches
        // onKeyDown. Later back events pass through normally.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (GetNetworkPicFragment.isPreviewShown) {
                ((GetNetworkPicFragment) findFragment(GetNetworkPicFragment.TAG)).blurredPic.performClick();
                GetNetworkPicFragment.isPreviewShown = false;
                return false;
            } else {
                return super.dispatchKeyEvent(event);
            }

        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void showMyGifs() {
        // The argument 15 is what this tag's page is built with. getPhotoFragment and getAllPhotos
        // look it up by the same tag.
        showFragment(PhotoFragment.newInstance(15), "PhotoFragment_gif");
    }

    @Override
    public void showNetworkPics(int type) {
        // Type 1 opens the GIF version. Any other value opens the photo version.
        showFragment(type == 1 ? GetNetworkPicFragment.newGifInstance() : GetNetworkPicFragment.newPhotoInstance(true), GetNetworkPicFragment.TAG);
    }

    @Override
    public Uri getDownloadedUri() {
        return photoUri;
    }

    @Override
    public void createTextMark(int type) {
        // The type argument is not used. It always opens an empty editor with a null mark.
        showFragment(TextMarkEditFragment.newInstance(null, 0), "TextMarkEditFragment");
    }

    @Override
    public void showGifPicker() {
        // Opens a separate photo page with 14 and its own tag, distinct from the one used by
        // showMyGifs.
        showFragment(PhotoFragment.newInstance(14), "PhotoFragment_gif_photo");
    }

    @Override
    public void showPictures() {
        // Before API 16 the permission is taken as granted. When it is missing, this returns after
        // the request, and the code-11 result opens the picture page.
        boolean isGranted = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (!PermissionUtils.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                isGranted = false;
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 11);
            }
        }
        if (!isGranted) {
            return;
        }
        showFragment(PictureFragment.newInstance(), PictureFragment.TAG);
    }

    @Override
    public List<Photo> getSelectedPhotos() {

        return photos;
    }

    @Override
    public List<Photo> getAllPhotos() {
        // Returns null unless the gif page exists, is attached and is a PhotoFragment.
        Fragment f = findFragment("PhotoFragment_gif");
        if (null != f && f.isAdded() && f instanceof PhotoFragment) {
            return ((PhotoFragment) f).getPhotos();
        }
        return null;
    }

    @Override
    public void chooseVideo() {
        String[] source = new String[]{getResources().getString(R.string.choose_video), getResources().getString(R.string.shoot_video)};
        boolean hasPermission = true;

        // Same storage check as showPictures, using request code 10.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (!PermissionUtils.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                hasPermission = false;
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10);
            }
        }
        if (!hasPermission) {
            return;
        }
        // The custom dialog offers picking a video or shooting one. Both use request code 9, so
        // either result opens the video decode screen.
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        final View view = View.inflate(this, R.layout.dialog_video, null);
        builder.setView(view);
        final androidx.appcompat.app.AlertDialog dialog = builder.create();
        dialog.show();
        ImageView sysvideos = view.findViewById(R.id.sysvideos);
        ImageView shootvideo = view.findViewById(R.id.shootvideos);
        sysvideos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
				/* 使用Intent.ACTION_GET_CONTENT这个Action */
                intent.setAction(Intent.ACTION_GET_CONTENT);
                intent.setType("video/*");
                startActivityForResult(intent, 9);
                dialog.dismiss();
            }
        });
        shootvideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction("android.media.action.VIDEO_CAPTURE");
                /* 设置Intent.CATEGORY属性 */
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                startActivityForResult(intent, 9);
                dialog.dismiss();
            }
        });
        // The dialog window gets a transparent background and is centred at a fixed 300 by 200 dp.
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(0));
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.gravity = Gravity.CENTER;
        wl.width = DisplayUtils.dpToPx(this, 300);
        wl.height = DisplayUtils.dpToPx(this, 200);
        window.setAttributes(wl);
    }

    @Override
    protected void onBeforeExit() {
        super.onBeforeExit();
        startSplash();
    }

    @Override
    public void registerCurrentActivity() {
        // Weakly referenced, so AppManager's record of the current activity does not keep it
        // alive.
        AppManager.setCurrentActivity(new WeakReference<Activity>(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored for every request code.
        if (resultCode == RESULT_OK) {
            if (requestCode == 9) {
                // Request 9 comes from either choice in chooseVideo. The picked or recorded
                // video's URI opens the decode screen.
                showFragment(VideoDecodeFragment.newInstance(data.getData()), "VideoDecodeFragment");
            } else if (requestCode == 203 || requestCode == 39 || requestCode == 200 || requestCode == 201) {
                // Codes 203, 39, 200 and 201 all carry a crop result. Each is dropped when the URI
                // is null or no attached edit screen exists.
                CropImage.ActivityResult r = CropImage.getActivityResult(data);
                Uri uri = r.getUri();
                Fragment fragment = findFragment("GifEditFragment");
                if (uri != null && null != fragment && fragment.isAdded()) {
                    if (requestCode == 203) {
                        // For 203 the stack is first popped down to the edit screen, then the
                        // cropped image is passed. 200, 201 and 39 go to the crop, background-crop
                        // (with editUri) and frame-crop handlers.
                        popBackStackTo("GifEditFragment");
                        ((GifEditFragment) fragment).onImageCropped(uri);
                    } else {
                        GifEditFragment f = (GifEditFragment) fragment;
                        if (requestCode == 200) {
                            f.onCropResult(r);
                        } else if (requestCode == 201) {
                            f.onBackgroundCropResult(r, editUri);
                        } else {
                            f.onFrameCropped(uri);
                        }
                    }
                }
            } else if (requestCode == 1000) {
                // The screen capture permission result and data are forwarded to the recording
                // service together with the metrics read in onCreate.
                Intent intent = new Intent(this, ScreenRecordService.class);
                intent.putExtra("resultCode", resultCode);
                intent.putExtra("resultData", data);
                intent.putExtra("mScreenWidth", screenWidth);
                intent.putExtra("mScreenHeight", screenHeight);
                intent.putExtra("mScreenDensity", screenDensity);
                startService(intent);
            } else if (requestCode == 29) {
                // For code 29 the colour comes from the "_color" extra, defaulting to 0, and goes
                // to the text-mark editor when it is the fragment under that tag.
                Bundle bundle = data.getExtras();
                Fragment fragment = findFragment("TextMarkEditFragment");
                if (fragment != null && fragment instanceof TextMarkEditFragment) {
                    int color = bundle.getInt("_color", 0);
                    ((TextMarkEditFragment) fragment).setColor(color);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reset before finishing, so only one created instance is finished per setting of the
        // flag.
        if(finishOnCreate) {
            finishOnCreate = false;
            finish();
            return;
        }
        // Runs before any other setup once the early-finish case is ruled out.
        AppManager.init(this);

        // Added only on a fresh start. On re-creation the fragment manager restores its own
        // fragments.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.activity_main, MainFragment.newInstance(), MainFragment.class.getSimpleName())
                    .commit();
        }

        final Intent downloadIntent = new Intent(this, DownLoadPictureService.class);
        downloadServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The binder is the service's DownloadController. Each download outcome broadcasts
                // its own action, and only completion records the URI returned by getDownloadedUri.
                downloadService = (DownloadController) service;
                downloadService.setListener(new DownLoadPictureService.DownloadListener() {
                    @Override
                    public void onCancel() {
                        MainActivity.this.sendBroadcast(new Intent("com.lordavia.gifmaker.action.downloaderror"));
                    }

                    @Override
                    public void onComplete(final Uri uri) {
                        setPhotoUri(uri);
                        MainActivity.this.sendBroadcast(new Intent("com.lordavia.gifmaker.action.photoredelete"));
                    }
                });
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        };
        // BIND_AUTO_CREATE creates the service if it is not running. The connection is unbound in
        // onDestroy.
        bindService(downloadIntent, downloadServiceConnection, BIND_AUTO_CREATE);
        // The container must be found before showBannerAd, which reads it.
        bannerContainer = findViewById(R.id.banner_ad);
        showBannerAd();
        readScreenMetrics();

        networkStateReceiver = new NetWorkStateReceiver();
        IntentFilter networkStateFilter = new IntentFilter();
        networkStateFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkStateReceiver, networkStateFilter);
        // The flag is set right after registering so onDestroy unregisters only what was
        // registered.
        EventBus.getDefault().register(this);
        eventBusRegistered = true;
        // Hands this activity to the ad config singleton.
        AdConfig.getInstance().setMainActivity(this);

        // 启动页广告传来的链接交给对应的广告平台处理
        if (getIntent().getExtras() != null) {
            // Only when the launch intent has extras and a splash ad URL is set. With no matching
            // platform the URL is dropped.
            String url = getIntent().getStringExtra("splashAdUrl");
            if (url != null) {
                AdPlatform platform = AdConfig.getInstance().getPlatform("tuia");
                if (platform != null) {
                    platform.openUrl(MainActivity.this, url);
                }
            }
        }

    }

    @Override
    protected void onDestroy() {
        // Each teardown step runs only if onCreate reached it. This is why an early-finished
        // instance tears nothing down.
        if (bannerAd != null) bannerAd.destroy();
        if (eventBusRegistered) {
            EventBus.getDefault().unregister(this);
        }
        if (networkStateReceiver != null) {
            unregisterReceiver(networkStateReceiver);
        }
        if (downloadServiceConnection != null) {
            unbindService(downloadServiceConnection);
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back while the drawing screen is on the stack asks for confirmation. Otherwise a
        // non-empty stack pops one entry, and an empty one exits the app. Back is always consumed
        // here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            int backcount = getSupportFragmentManager().getBackStackEntryCount();
            Fragment f = findFragment(DrawImageFragment.TAG);
            if (null != f) {//预览界面
                confirmLeave();
            } else if (backcount > 0) {
                goBack();
            } else {
                AppManager.exit(this);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The banner is paused and resumed along with the activity.
        if (bannerAd != null) bannerAd.pause();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Code 10 is requested by chooseVideo. A grant reloads the gif photo page and, if one
            // was opened, the album page, but does not reopen the video chooser.
            case 10: {
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        Fragment f = findFragment("PhotoFragment_gif");
                        if (null != f && f instanceof PhotoFragment) {
                            ((PhotoFragment) f).reload();
                        }
                        // Set by showAlbums, so the album page is refreshed only after one has been
                        // opened.
                        if(null != albumFragmentTag){
                            f = findFragment(albumFragmentTag);
                            if(null != f && f instanceof AlbumFragment){
                                ((AlbumFragment) f).loadAlbums();
                            }
                        }
                    } else {
                        // 用户拒绝且不再提示时, 引导到应用设置页面
                        boolean shouldShowRequestPermission = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        // A denial where no rationale should be shown gets a dialog that opens
                        // this app's settings page.
                        if (!shouldShowRequestPermission) {
                            new androidx.appcompat.app.AlertDialog.Builder(this)
                                    .setTitle(R.string.permission_read_storage)
                                    .setPositiveButton(android.R.string.ok,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog,
                                                                    int which) {
                                                    Intent p = new Intent();
                                                    p.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                                    p.setData(Uri.fromParts("package",
                                                            getPackageName(), null));
                                                    startActivity(p);
                                                }
                                            })
                                    .show();
                        }
                    }
                }
            }
            break;
            case 11: {
                if (grantResults.length > 0) {
                    // Code 11 is requested by showPictures. A grant opens the picture screen that
                    // the request deferred, and a denial does nothing.
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        showFragment(PictureFragment.newInstance(), PictureFragment.TAG);
                    }
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (bannerAd != null) bannerAd.resume();
        // Collection runs on every resume, after the banner is resumed.
        DataCollector.getInstance().collect(this);
    }

    /**
     * Null until showAlbums runs, so a storage grant reloads no album page before then.
     */
    private String albumFragmentTag;
    /**
     * Holds a position and opens the gif pager when run. showGifPager posts it on the main handler
     * 300 ms after the stack is cleared.
     */
    private final class DelayedGifPager implements Runnable {

        private DelayedGifPager(int position) {
            this.position = position;
        }

        private int position = 0;

        @Override
        public void run() {
            showGifPager(position);
        }
    }
}
