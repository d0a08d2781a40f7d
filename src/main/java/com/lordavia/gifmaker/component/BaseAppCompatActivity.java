/*
 * Base activity that inflates the layout a subclass supplies, makes the status bar draw over the
 * content, and adds or reveals fragments by tag. onCreate must set the content view before setting
 * up the status bar, because that step reads the layout's root view. addFragment goes through
 * showFragment, which reuses a fragment already registered under the tag instead of adding
 * another. The ad hooks are empty overrides.
 */
package com.lordavia.gifmaker.component;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.lordavia.core.ad.listener.AdStateListener;
import com.lordavia.core.component.AdBaseActivity;
import com.lordavia.gifmaker.xiaomi.R;

public abstract class BaseAppCompatActivity extends AdBaseActivity implements AdStateListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // Runs after setContentView so the content frame already holds the layout root; called
        // earlier, that lookup would find no child and the fitsSystemWindows step would be
        // skipped.
        setupStatusBar(true);
    }

    @Override
    public void initAd() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void adClosed() {

    }

    /**
     * Animations are set first so they apply to both branches. If a fragment with this tag exists,
     * it is only shown: the passed fragment is ignored and no back stack entry is made. If neither
     * exists, nothing is committed.
     */
    private void showFragment(int contentId, Fragment fragment, String tag, boolean backStack, boolean isAnim, boolean isReverseAnim) {
        Fragment fragmentByTag = getSupportFragmentManager().findFragmentByTag(tag);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (isAnim) {
            int in = R.anim.slide_in_from_right;
            int out = R.anim.slide_out_to_left;
            int popIn = R.anim.slide_in_from_left;
            int popOut = R.anim.slide_out_to_right;
            // The reverse set slides the new fragment up from the bottom while the old one fades
            // toward the center; popping plays the opposite pair.
            if (isReverseAnim) {
                in = R.anim.slide_pop_in_from_bottom;
                out = R.anim.fade_pop_out_to_center;
                popIn = R.anim.fade_pop_in_from_center;
                popOut = R.anim.slide_pop_out_to_bottom;
            }
            transaction.setCustomAnimations(in, out, popIn, popOut);
        }
        if (fragmentByTag != null) {
            // commitAllowingStateLoss still commits after the activity state is saved, but the
            // change may be lost if that state is later restored.
            transaction.show(fragmentByTag).commitAllowingStateLoss();
        } else if (fragment != null) {
            transaction.add(contentId, fragment, tag);
            if (backStack) {
                transaction.addToBackStack(tag);
            }
            transaction.commitAllowingStateLoss();
        }
    }

    protected abstract int getLayoutId();

    /**
     * 沉浸式状态栏处理
     *
     * @param isAuto 自适应状态栏布局还是强制层叠
     */
    private void setupStatusBar(boolean isAuto) {
        Window window = getWindow();
        // This is the root of the layout from getLayoutId, the first child of the content frame.
        View contentView = ((ViewGroup) window.findViewById(Window.ID_ANDROID_CONTENT)).getChildAt(0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // When isAuto is true, the status bar is transparent and the layout-fullscreen flags
            // let content extend beneath it. Otherwise the translucent-status flag is used.
            if (isAuto) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(Color.TRANSPARENT);
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

            } else {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
            if (contentView != null) {
                //防止系统栏隐藏时内容区域大小发生变化
                ViewCompat.setFitsSystemWindows(contentView, false);
                ViewCompat.requestApplyInsets(contentView);
            }
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //防止系统栏隐藏时内容区域大小发生变化
            if (contentView != null) {
                ViewCompat.setFitsSystemWindows(contentView, false);
            }
        }
    }

    public void addFragment(int contentId, Fragment fragment, String tag, boolean backStack, boolean isSlide) {
        // isReverseAnim is always false here, so only the slide-from-right animations can be
        // chosen.
        showFragment(contentId, fragment, tag, backStack, isSlide, false);
    }

    protected Fragment findFragment(String tag) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment != null) {
            return fragment;
        }
        return null;
    }
}
