/*
 * Exposes one mutable static string naming the animation setting key.
 */
package com.lordavia.gifmaker.e;

public class SettingKeys {
    public static String animationKey = "ANIMATION_SETTING";
}
