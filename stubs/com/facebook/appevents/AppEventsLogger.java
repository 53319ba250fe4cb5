// Stand-in for the real Facebook SDK, written for this project. Only the members the SDK calls.
package com.facebook.appevents;

import android.content.Context;

/**
 * The SDK only creates a logger; it logs no event through it.
 */
public class AppEventsLogger {
    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }
}
