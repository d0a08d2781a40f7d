/*
 * Shows a message at once, given as text or as a string resource id; duration takes
 * Toast.LENGTH_SHORT or LENGTH_LONG.
 */
package com.lordavia.gifmaker.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static void showToast(Context context, String message, int duration) {
        Toast.makeText(context, message, duration).show();
    }

    public static void showToastResId(Context context, int resId, int duration) {
        Toast.makeText(context, resId, duration).show();
    }
}
