// Stand-in for the real Firebase Analytics SDK, written for this project. Only the members the SDK calls.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Writes each event to android.util.Log (tag "FirebaseAnalytics") as "logEvent <name> {k=v, ...}".
 */
public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";

    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        StringBuilder values = new StringBuilder("{");
        if (params != null) {
            for (String key : params.keySet()) {
                if (values.length() > 1) {
                    values.append(", ");
                }
                values.append(key).append('=').append(params.get(key));
            }
        }
        values.append('}');
        Log.i(TAG, "logEvent " + name + " " + values);
    }
}
