package com.lordavia.gifmaker.provider;

import android.content.Intent;

/**
 * Mutable field bag; the ints default to 0 and intent to null.
 */
public class LaunchParams {
    public int mode;
    public int index;
    public Intent intent;
    public int requestCode;
    public int flags;
}
