package com.samsung.util;

/**
 * Stand-in for the handset maker's backlight API, which no registry serves. It answers that the
 * backlight cannot be driven.
 */
public class LCDLight {

    public static boolean isSupported() {
        return false;
    }

    public static void on(int seconds) {
    }
}
