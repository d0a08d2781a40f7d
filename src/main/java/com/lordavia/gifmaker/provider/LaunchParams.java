package com.lordavia.gifmaker.provider;

import android.content.Intent;

/**
 * Mutable field bag; the ints default to 0 and resultData to null.
 */
public class LaunchParams {
    public int screenHeight;
    public int screenDensity;
    public Intent resultData;
    public int resultCode;
    public int screenWidth;
}
