package com.sh.androidptsdk.utils;

import android.util.Log;

/**
 * The SDK's log, tag "DGG_SDK". Debug lines are written only after setIsDebug(true); errors always.
 */
public class DGGLogUtils {

    private static final String TAG = "DGG_SDK";

    private static boolean isDebug = false;

    public static void setIsDebug(boolean debug) {
        isDebug = debug;
    }

    public static void d(String msg) {
        if (isDebug) {
            Log.d(TAG, msg);
        }
    }

    public static void d(String msg, Throwable tr) {
        if (isDebug) {
            Log.d(TAG, msg, tr);
        }
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String msg, Throwable tr) {
        Log.e(TAG, msg, tr);
    }
}
