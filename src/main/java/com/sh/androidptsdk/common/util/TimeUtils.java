package com.sh.androidptsdk.common.util;

/**
 * Time helpers.
 */
public class TimeUtils {

    /** Now, in milliseconds since the epoch. */
    public static long getCurrentTimeInLong() {
        return System.currentTimeMillis();
    }
}
