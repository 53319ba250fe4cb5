package com.sh.androidptsdk.utils;

import android.content.Context;

/**
 * Finds resource ids by type and name in the host app's package, so the SDK needs no R class of
 * its own at run time.
 */
public class MResource {

    public static final String layout = "layout";
    public static final String id = "id";
    public static final String string = "string";
    public static final String drawable = "drawable";
    public static final String dimen = "dimen";

    /**
     * @param className resource type, one of the constants above
     * @return the resource id, or 0 when there is no such resource
     */
    public static int getIdByName(Context context, String className, String name) {
        return context.getResources().getIdentifier(name, className, context.getPackageName());
    }
}
