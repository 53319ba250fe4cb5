package com.sh.androidptsdk.common.util;

import android.os.Environment;

/**
 * External storage state.
 */
public class SDCardUtils {

    /** True when shared external storage is mounted for reading and writing. */
    public static boolean isSDCardEnable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
