package com.sh.androidptsdk.common.util;

import android.content.Context;

/**
 * Screen unit helpers.
 */
public class ScreenUtils {

    /** Converts pixels to dp for this screen's density. */
    public static float pxToDp(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().density;
    }
}
