package com.lordavia.gifmaker.e;

/**
 * Process-wide mutable flag shared by all readers; starts false.
 */
public class NetworkState {
    public static boolean connected;
}
