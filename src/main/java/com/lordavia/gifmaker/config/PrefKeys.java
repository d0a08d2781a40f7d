package com.lordavia.gifmaker.config;

/**
 * Preference keys shared by the text mark screens.
 */
public class PrefKeys {
    public static final String KEY_ANIMATION_TYPE = "animation_type";
    public static final String KEY_ANIMATION_MARK = "animation_mark";
    public static final String KEY_ANIMATION_GIF = "animation_gif";
    public static final String KEY_ANIMATION_FRAMES = "animation_frames";
}
