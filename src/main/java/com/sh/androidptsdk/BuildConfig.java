package com.sh.androidptsdk;

/**
 * Build constants, written by hand as Gradle would generate them for this library (release build).
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
}
