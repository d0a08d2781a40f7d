/*
 * Home screen that wires the navigation buttons, the screen recorder toggle and the more button to
 * the activity callback. It shows or hides the ad button and the floating ad from the ad
 * configuration. Each click handler does nothing when getCallback() returns null.
 */
package com.lordavia.gifmaker.component.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lordavia.ad.AdConfig;
import com.lordavia.ad.AdControllerFactory;
import com.lordavia.ad.strategy.AdStrategy;
import com.lordavia.core.config.CoreConfig;
import com.lordavia.gifmaker.xiaomi.R;

public class MainFragment extends BaseFragment {

    /**
     * The helper button is hidden in every case. The ad button is shown only when CoreConfig
     * reports ads as enabled, and a click opens an ad through AdConfig with a null second
     * argument.
     */
    private void updateAdButton(boolean whenIconUrlError) {
        final View button = findView(R.id.btn_helper);
        button.setVisibility(View.GONE);

        final View adButton = findView(R.id.btn_ad);
        if (CoreConfig.getInstance().isAdEnabled()) {
            adButton.setVisibility(View.VISIBLE);
            adButton.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    AdConfig.getInstance().showAd(getActivity(), null);
                }
            });
        } else {
            adButton.setVisibility(View.GONE);
        }
    }

    public static Fragment newInstance() {
        Fragment fragment = new MainFragment();
        return fragment;
    }

    @Override
    protected int getBackgroundColor() {
        return R.color.page_background_main;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main;
    }

    @Override
    @Nullable
    protected void initContent(Bundle savedInstanceState) {
        final View moreButton = findView(R.id.btn_more);

        // The click listener reads the state after the toggle has already flipped, and passes it
        // to setFloatBallHidden.
        final ToggleButton screenRecorder = findView(R.id.screenRecorder);

        screenRecorder.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if(getCallback() != null) {
                    // isChecked is read after the toggle has flipped, so a checked toggle passes
                    // true.
                    getCallback().setFloatBallHidden(screenRecorder.isChecked());
                }
            }
        });



        // The more button is made visible and wired only when findView returns it.
        if (moreButton != null) {
            moreButton.setVisibility(View.VISIBLE);
            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    if(getCallback() != null) {
                        getCallback().showGetMore();
                    }
                } // end of onClick
            }); // end of OnClickListener
        } // end of if

        // load home page ad
        updateAdButton(false);

        setTransparentAppBar();

        // 页面导航的4个按钮
        findView(R.id.video_to_gif).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                if(getCallback() != null) {
                    getCallback().chooseVideo();
                }
            }
        });

        findView(R.id.my_gif).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                if(getCallback() != null) {
                    getCallback().showMyGifs();
                }
            }
        });

        findView(R.id.photo_to_gif).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                if(getCallback() != null) {
                    getCallback().showAlbums(13);
                }
            }
        });

        findView(R.id.myphoto).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                if(getCallback() != null) {
                    getCallback().showPictures();
                }
            }
        });

        showFloatAd();
    }

    /**
     * Places the "float_button" ad strategy in the ad_float container, or shows nothing when no
     * such strategy is configured.
     */
    private void showFloatAd() {
        AdStrategy adStrategy = AdConfig.getInstance().getStrategy("float_button");
        if (adStrategy == null) return;
        AdControllerFactory.create(adStrategy).showIn((ViewGroup) findView(R.id.ad_float));
    }
}
