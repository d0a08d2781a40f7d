/*
 * Shared base for the app's full-screen fragments. onCreateView inflates the subclass's layout.
 * onViewCreated then paints the background, makes the root clickable, installs an optional toolbar
 * as the support action bar, calls the subclass's initContent and finally sizes an optional fake
 * status bar. findView, getActionBar and setAppBarColor need that view and an AppCompatActivity
 * host, so they are for initContent and later. The host activity is kept as callback when it
 * implements MakerView.
 */
package com.lordavia.gifmaker.component.fragment;

import lib.loader.cache.core.Loader;
import lib.loader.cache.core.LoaderProvider;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.appbar.AppBarLayout;
import com.lordavia.gifmaker.component.MakerView;
import com.lordavia.gifmaker.xiaomi.R;

public abstract class BaseFragment extends Fragment {

    /**
     * Set in onAttach only when the host implements MakerView; otherwise it stays null, and so
     * does getCallback.
     */
    protected MakerView callback;
    private Loader loader;
    
    /**
     * 获取状态栏高度
     * 
     * @return 状态栏高度
     */
    private int getStatusBarHeight() {
        int statusBarHeight = 0;
        // Reads the platform's status_bar_height dimension; when the id is not found the height
        // stays 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen",
                "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }
    
    /**
     * Goes through getView, so it only works once onCreateView has returned a view. It returns
     * null for an absent id, which onViewCreated relies on for optional views.
     */
    protected <V extends View> V findView(@IdRes int id){
        return getView().findViewById(id);
    }
    
    @Nullable
    protected abstract void initContent(Bundle savedInstanceState);
    
    /**
     * 设置标题栏的背景颜色，并去掉阴影。
     *
     * @param colorResId 颜色资源。
     */
    protected void setAppBarColor(int colorResId) {
        // The layout must contain R.id.app_bar_layout. Elevation, and with it the shadow, exists
        // only from Lollipop, so it is cleared only there.
        AppBarLayout appBarLayout = findView(R.id.app_bar_layout);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            appBarLayout.setElevation(0);
        }
        appBarLayout.setBackgroundColor(ContextCompat.getColor(getContext(), colorResId));
    }
    
    /**
     * 获取ActionBar对象。
     *
     * @return 所在Activity的ActionBar
     */
    protected ActionBar getActionBar() {
        // The host must be an AppCompatActivity; the result is null when no support action bar has
        // been set.
        return ((AppCompatActivity) getActivity()).getSupportActionBar();
    }

    protected MakerView getCallback() {
        return callback;
    }

    /**
     * 获取背景颜色
     */
    protected int getBackgroundColor(){
        return R.color.page_background;
    }

    protected abstract int getLayoutId();

    protected Loader getLoader() {
        // Created on first use and then reused for the fragment's lifetime.
        if(loader==null){
            loader = new Loader(LoaderProvider.get(getContext()));
        }
        return loader;
    }

    protected boolean shouldAdjustStatusBar() {
        return true;
    }
    
    protected void setTransparentAppBar() {
        setAppBarColor(android.R.color.transparent);
    }
    
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MakerView) {
            callback = (MakerView) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, options menu callbacks, including the home handling below, are not
        // delivered to the fragment.
        setHasOptionsMenu(true);
    }
    
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow acts like back; other items return false and are left for the activity.
        if (id == android.R.id.home) {
            getActivity().onBackPressed();
            return true;
        }
        return false;
    }
    
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if(getView()!=null){
            getView().setBackgroundColor(ResourcesCompat.getColor(getResources(), getBackgroundColor(), null));
            // A clickable root takes the touches, so they do not fall through to views beneath
            // this fragment.
            getView().setClickable(true);
        }
        // The toolbar is installed before initContent, so getActionBar there returns this layout's
        // toolbar.
        Toolbar toolbar = findView(R.id.toolbar);
        if (toolbar != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            getActionBar().setDisplayShowHomeEnabled(false);
        }
        initContent(savedInstanceState);
        
        View statusBarView = findView(R.id.fake_status_bar);
        // Sized after initContent, only from KitKat, only when the layout has the view, and only
        // if the subclass does not opt out through shouldAdjustStatusBar.
        if(statusBarView!=null&&shouldAdjustStatusBar()&&Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            ViewGroup.LayoutParams layoutParams = statusBarView.getLayoutParams();
            layoutParams.height = getStatusBarHeight();
            statusBarView.setLayoutParams(layoutParams);
        }
    }
}
