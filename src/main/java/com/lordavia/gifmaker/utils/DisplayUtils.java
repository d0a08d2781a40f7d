/*
 * Static helpers for Android views. They convert dp to pixels with a snapped density, read the
 * screen width, height and status bar height, and show or hide the soft keyboard for an EditText.
 * The methods share no state; each reads what it needs from the Context it is given.
 */
package com.lordavia.gifmaker.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.lang.reflect.Field;

/**
 * <描述功能>
 * 1.隐藏键盘
 * 2.显示键盘
 * 3.获取屏幕宽高
 * 4.dp 转 px
 */
public class DisplayUtils {

    /**
     * Rounds up to the next of 1, 1.5, 2 or 3, checked in that order: 0.75 becomes 1.0, 1.75
     * becomes 2.0 and 2.625 becomes 3.0, while 3.5 falls through every branch unchanged.
     */
    private static float snapDensity(float density) {
        if (density <= 1.0f) {
            density = 1.0f;
        } else if (density <= 1.5) {
            density = 1.5f;
        } else if (density <= 2.0f) {
            density = 2.0f;
        } else if (density <= 3.0f) {
            density = 3.0f;
        }
        return density;
    }

    /**
     * Return the scaled density of the display, rounded up to 1, 1.5, 2 or 3
     * (values above 3 are kept as they are).
     *
     * @param context The context.
     * @return The snapped scaled density.
     */
    private static float getSnappedDensity(Context context) {
        // This reads scaledDensity rather than density, so the user's font size setting also
        // affects the result.
        float density = context.getResources().getDisplayMetrics().scaledDensity;
        return snapDensity(density);
    }

    /**
     * Return pixels for dipValue.
     *
     * @param context The context.
     * @param dipValue The value of dp.
     * @return pixels
     */
    public static int dpToPx(Context context, float dipValue) {
        float density = getSnappedDensity(context);
        // Adding 0.5 before the int cast rounds non-negative values to the nearest integer: 7 dp
        // at a snapped density of 1.5 is 10.5, plus 0.5 gives 11.0, which casts to 11.
        return (int) (dipValue * density + 0.5f);
    }


    public static void hideKeyboard(Context context,EditText edit) {
        // A null context makes this a no-op; the EditText supplies the window token whose keyboard
        // is hidden.
        if (context == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
    }

    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.heightPixels;
    }

    /**
     * 获取状态栏高度
     *
     * @param context context
     * @return 状态栏高度
     */
    public static int getStatusBarHeight(Context context) {
        Class<?> c;
        Object obj;
        Field field;
        int resId;
        // Stays -1 if any reflection step or the resource lookup throws, so callers must treat -1
        // as an unknown height.
        int statusBarHeight = -1;
        try {
            // Reads the integer id of the platform's internal status_bar_height dimension by
            // reflection, then resolves it to pixels through this context's resources.
            c = Class.forName("com.android.internal.R$dimen");
            obj = c.newInstance();
            field = c.getField("status_bar_height");
            resId = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(resId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusBarHeight;
    }

    public static void showKeyboard(final Context context,final EditText editText) {
        if (context == null) {
            return;
        }
        editText.requestFocus();
        // Posts the show request to the EditText's message queue 200 ms after focus is requested,
        // so it runs on the UI thread after the focus change.
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (editText != null) {
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(editText, 0);
                }
            }
        }, 200);
    }

    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }
}
