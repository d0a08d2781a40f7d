/*
 * Builds the "get more" screen. initContent sets up the action bar, wires the more-apps, rate,
 * feedback, privacy-policy and user-agreement links to onClick, shows the "exit_menu" ad and
 * starts a consent request. onCreateOptionsMenu can add a "float_button" ad as the action view of
 * the first menu item. Both ad controllers are kept in fields so that onPause and onResume can
 * pause and resume the exit-menu ad, and onDestroy can destroy both before the fragment goes.
 */
package com.lordavia.gifmaker.component.fragment;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lordavia.ad.AdConfig;
import com.lordavia.ad.AdController;
import com.lordavia.ad.AdControllerFactory;
import com.lordavia.ad.strategy.AdStrategy;
import com.lordavia.core.market.MarketUtils;
import com.lordavia.core.service.ServiceManager;
import com.lordavia.gifmaker.utils.DisplayUtils;
import com.lordavia.gifmaker.xiaomi.R;
import com.lordavia.userdatacollection.core.ConsentManager;
import com.lordavia.userdatacollection.core.consent.ConsentCallback;
import com.lordavia.userdatacollection.core.consent.ConsentInfo;
import com.lordavia.userdatacollection.core.utils.WebViewActivity;

/**
 * 获取更多应用
 */

public class GetMoreFragment extends BaseFragment implements View.OnClickListener{
    private AdController exitMenuAd;                //退出广告
    private ViewGroup adContainer;                  //广告布局
    private AdController floatButtonAd;

    /**
     * Shows the "float_button" ad in the given parent and does nothing when no strategy exists.
     * Unlike the exit-menu ad it ignores isShow(). The menu may be built again, so the ad of an
     * earlier build is destroyed first, and onDestroy() destroys the last one.
     */
    private void loadFloatButtonAd(ViewGroup parent) {
        AdStrategy strategy = AdConfig.getInstance().getStrategy("float_button");
        if (strategy == null) {
            return;
        }
        if (floatButtonAd != null) {
            floatButtonAd.destroy();
        }
        floatButtonAd = AdControllerFactory.create(strategy);
        floatButtonAd.showIn(parent);

    }

    /**
     * Returns a plain instance with no arguments; what the screen shows is decided later in
     * initContent and onCreateOptionsMenu from services and ad config.
     */
    public static final Fragment newInstance() {
        return new GetMoreFragment();
    }


    /**
     * Read by the consent link's listener, which opens a form only while this is non-null.
     */
    private ConsentInfo consentInfo;

    /**
     * Asks ConsentManager for consent using the hosting activity and a callback that overrides
     * nothing; initContent calls it as its last step.
     */
    private void requestConsent() {
        ConsentManager.getInstance().requestConsent(getActivity(), new ConsentCallback() {
       });
    }
    private TextView consentText;
    /**
     * With no "exit_menu" strategy, or with isShow() false, the container is hidden and no
     * controller is made, so exitMenuAd stays null and the lifecycle methods skip it. It needs
     * adContainer to be assigned first.
     */
    private void loadExitMenuAd() {
        AdStrategy strategy = AdConfig.getInstance().getStrategy("exit_menu");
        if (strategy == null || !strategy.isShow()){
            adContainer.setVisibility(View.GONE);
            return;
        }
        adContainer.setVisibility(View.VISIBLE);
        exitMenuAd = AdControllerFactory.create(strategy);
        exitMenuAd.showIn(adContainer);

    }


    @Nullable
    @Override
    protected void initContent(Bundle savedInstanceState) {
        getActionBar().setTitle(R.string.get_more);
        getActionBar().setDisplayHomeAsUpEnabled(true);                                             //设置返回键
        View btnGetMoreApp = findView(R.id.btn_get_more_app);
        boolean isChineseServiceExist = ServiceManager.getInstance().hasChineseService();
        boolean isGoogleMarketExist = ServiceManager.getInstance().hasGoogleMarket();
        // The result depends only on hasChineseService(): true shows the button whether or not
        // Google Play is present, and false hides it.
        if (isChineseServiceExist && isGoogleMarketExist || isChineseServiceExist){
            btnGetMoreApp.setVisibility(View.VISIBLE);
        }else {
            btnGetMoreApp.setVisibility(View.GONE);
        }
        // All five links share this fragment's onClick, which dispatches by view id.
        btnGetMoreApp.setOnClickListener(this);
        findView(R.id.btn_rate).setOnClickListener(this);
        findView(R.id.btn_feedback).setOnClickListener(this);

        // Must be assigned before loadExitMenuAd, which sets this container's visibility and shows
        // the ad in it.
        adContainer = findView(R.id.ad_container);
        loadExitMenuAd();

        findView(R.id.tv_privacy_policy).setOnClickListener(this);
        findView(R.id.tv_user_agreement).setOnClickListener(this);
        consentText = findView(R.id.tv_consent);
        // The consent link starts hidden and nothing in initContent shows it again.
        consentText.setVisibility(View.GONE);
        consentText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without consent info there is no form to show, so the tap is ignored.
                if (consentInfo != null){
                    ConsentManager.getInstance().showConsentForm(getActivity(), consentInfo, new ConsentCallback() {
                    });
                }
            }
        });
        requestConsent();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_get_more;
    }

    @Override
    public void onClick(View view) {
        // Ids not listed here fall through with no action.
        switch (view.getId()) {
            case R.id.btn_get_more_app:
                ServiceManager.getInstance().openMoreApps(getContext(),"PlayMedia");
                break;
            case R.id.btn_rate:
                MarketUtils.openRatePage(getContext());
                break;
            case R.id.btn_feedback:
                // The subject and app name come from string resources; the remaining literals go
                // to sendFeedback unchanged.
                ServiceManager.getInstance().sendFeedback(getActivity(), "support@gifapp.example",
                        getString(R.string.send_mail), getString(R.string.app_name), "41", "1.40");
                break;
            case R.id.tv_privacy_policy:
                WebViewActivity.start(getActivity(), "https://www.gifapp.example/privacypolicy/",
                        getString(R.string.privacy_policy));
                break;
            case R.id.tv_user_agreement:
                WebViewActivity.start(getActivity(), "https://www.gifapp.example/useragreement/",
                        getString(R.string.user_agreement));
                break;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.get_more_menu, menu);
        // The float button is added only when the "tuia" platform is enabled and the device has
        // either an ad service or a promotion service.
        if (AdConfig.getInstance().isPlatformEnabled("tuia")
                && (ServiceManager.getInstance().hasAdService() || ServiceManager.getInstance().hasPromotionService())) {
            // A 40dp square, converted to pixels, wraps the ad and becomes the action view of the
            // menu's first item, which get_more_menu supplies.
            int size = DisplayUtils.dpToPx(getActivity(), 40f);
            FrameLayout fl = new FrameLayout(getActivity());
            loadFloatButtonAd(fl);
            fl.setLayoutParams(new ViewGroup.LayoutParams(size, size));
            menu.getItem(0).setActionView(fl);
        }
    }

    @Override
    public void onDestroy() {
        // Both controllers are destroyed before super.onDestroy(); either one can be null when its
        // ad was never shown.
        if (exitMenuAd != null){
            exitMenuAd.destroy();
        }
        if (floatButtonAd != null){
            floatButtonAd.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the exit-menu ad follows pause and resume; the float-button ad gets no pause or
        // resume call.
        if (exitMenuAd != null){
            exitMenuAd.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (exitMenuAd != null){
            exitMenuAd.resume();
        }
    }
}
