/*
 * Holds one process-wide static flag, connected, which is false until some code sets it.
 */
package com.lordavia.gifmaker.e;

public class SettingFlags {
    public static boolean connected;
}
