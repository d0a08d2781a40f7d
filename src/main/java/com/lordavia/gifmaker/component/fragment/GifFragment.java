/*
 * Shows one GIF as a page, either from the app's assets or from a URI passed through newInstance.
 * The source depends on whether PhotoFragment.currentPageSize equals normalPageSize. The asset
 * path gives a display with no click handling. The URI path keeps the GifDrawable so that taps can
 * pause and resume it, EventBus IndexHolder events can change its speed, and setUserVisibleHint
 * can start or stop it as the page comes into view. The EventBus registration made in initContent
 * is undone in onDestroy, and getGifInfo reports size and file data to callers.
 */
package com.lordavia.gifmaker.component.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lordavia.gifmaker.provider.GifInfo;
import com.lordavia.gifmaker.provider.IndexHolder;
import com.lordavia.gifmaker.utils.PreferenceUtils;
import com.lordavia.gifmaker.xiaomi.R;

import java.io.File;
import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pl.droidsonroids.gif.AnimationListener;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class GifFragment extends BaseFragment {
    /**
     * Argument key under which newInstance stores the URI and initContent reads it back.
     */
    private static final String KEY_URI = "_uri";
    public GifImageView gifView;
    private ImageView pauseButton;
    private Uri uri;
    private GifDrawable gifDrawable;
    /**
     * Toggled on every tap, even when no GifDrawable is held.
     */
    private boolean isPaused = false;
    /**
     * Set once a URI is applied in the URI branch; setUserVisibleHint does nothing until then.
     */
    private boolean isLoaded = false;
    /**
     * Becomes true after the first completed loop of the URI's GIF and then stays true.
     */
    private boolean animationCompleted = false;
    public static final Fragment newInstance(Uri uri) {
        Fragment fragment = new GifFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_URI, uri);
        fragment.setArguments(args);

        return fragment;
    }

    @Nullable
    @Override
    protected void initContent(Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        // Resets the stored "checkitem" preference to 0 each time a page is built.
        PreferenceUtils.writeInt(getActivity(), "checkitem", 0);
        gifView = findView(R.id.gifView);
        pauseButton = findView(R.id.btn_pause);
        uri = getArguments().getParcelable(KEY_URI);
        findView(R.id.progressBar1);
        // In asset mode gifDrawable stays null, so taps, speed events and visibility changes leave
        // this page alone and hasGifDrawable returns false.
        if (PhotoFragment.currentPageSize == PhotoFragment.normalPageSize) {
            gifView.setClickable(false);

            try {
                // Path without the leading "/android_asset/"
                String realPath = uri.getPath().substring(15);
                GifDrawable drawable = new GifDrawable(getActivity().getAssets(), realPath);
                gifView.setImageDrawable(drawable);
            } catch (IOException e) {
                // A missing or undecodable asset is only logged, and the view stays without a
                // drawable.
                e.printStackTrace();
            }


        } else {
            if (uri != null) {
                // The drawable is kept only if the view resolved the URI to a GifDrawable;
                // isLoaded is set either way.
                gifView.setImageURI(uri);
                if (gifView.getDrawable() != null && gifView.getDrawable() instanceof GifDrawable) {
                    gifDrawable = (GifDrawable)gifView.getDrawable();
                    gifDrawable.addAnimationListener(new AnimationListener() {
                        @Override
                        public void onAnimationCompleted(int loopNumber) {
                           if (!animationCompleted){
                               animationCompleted = true;
                           }
                        }
                    });
                }
                isLoaded = true;
            }
            gifView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlphaAnimation mAnim = new AlphaAnimation(1.0f, 0.0f);
                    mAnim.setDuration(1000);
                    // Example: the first tap pauses playback and shows the play icon; the second
                    // tap restarts playback, shows the pause icon and fades it out over one
                    // second.
                    isPaused = !isPaused;
                    if (gifDrawable == null) {
                        return;
                    }
                    if (isPaused) {
                        pauseButton.clearAnimation();
                        gifDrawable.pause();
                        pauseButton.setVisibility(View.VISIBLE);
                        pauseButton.setImageResource(R.drawable.gif_player);
                    } else {
                        gifDrawable.start();
                        pauseButton.setImageResource(R.drawable.gif_pause);
                        pauseButton.startAnimation(mAnim);
                        mAnim.setAnimationListener(new Animation.AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation arg0) {

                            }

                            @Override
                            public void onAnimationRepeat(Animation arg0) {

                            }

                            @Override
                            public void onAnimationEnd(Animation arg0) {
                                // Checked when the fade ends, so a pause tap during the fade
                                // leaves the icon visible.
                                pauseButton.setVisibility(isPaused ?
                                        View.VISIBLE : View.INVISIBLE);

                            }
                        });
                    }
                }
            });
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void adjustSpeed(IndexHolder indexHolder) {
        // Only the page visible to the user with a GIF drawable reacts. Index 0 means normal speed,
        // 1 means ten times slower (factor 0.1), 2 means a factor of 100, and any other index is
        // ignored.
        if (getUserVisibleHint() && gifDrawable != null) {
            switch (indexHolder.index) {
                case 0:
                    gifDrawable.setSpeed(1f);
                    break;
                case 1:
                    gifDrawable.setSpeed(0.1f);
                    break;
                case 2:
                    gifDrawable.setSpeed(100);
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    protected int getBackgroundColor() {
        return android.R.color.transparent;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_gif;
    }

    /**
     * Each value is filled only when its source exists. The path and file length need the URI, and
     * the drawable supplies the frame count (passed to setDelay) and the intrinsic width and
     * height. File.length() returns 0 when no file exists at the URI's path.
     */
    public GifInfo getGifInfo() {
        GifInfo info = new GifInfo();
        if (uri != null) {
            info.setPath(uri.getPath());
        }
        if (gifDrawable != null) {
            info.setDelay(gifDrawable.getNumberOfFrames());
            info.setWidth(gifDrawable.getIntrinsicWidth());
            info.setHeight(gifDrawable.getIntrinsicHeight());
        }
        if (uri != null) {
            info.setDuration(new File(uri.getPath()).length());
        }
        return info;
    }
    /**
     * False in asset mode and when the URI did not decode to a GIF.
     */
    public boolean hasGifDrawable(){
        return gifDrawable != null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initContent.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Visibility hints can arrive before initContent runs, so nothing happens until a GIF
        // drawable is loaded. Leaving view resets the speed to 1 and stops playback, so a speed
        // chosen through adjustSpeed lasts only while the page is shown.
        if (isLoaded && gifDrawable != null) {
            if (isVisibleToUser) {
                gifDrawable.start();
            } else {
                gifDrawable.setSpeed(1f);
                gifDrawable.stop();
            }
        }

    }


}
