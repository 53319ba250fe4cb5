package com.sh.androidptsdk.common.util;

import android.content.Context;

/**
 * Details of the host app.
 */
public class AppUtils {

    /** The app's label as the launcher shows it (the package name when it has none). */
    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
