package com.sh.androidptsdk.common.othersdk;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Singleton that sends events to Firebase Analytics.
 */
public class FirebaseReportUtils {
    private static FirebaseReportUtils instance;
    private final FirebaseAnalytics firebaseAnalytics;

    private FirebaseReportUtils(Context context) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * The first call's context is used; pass the application context.
     */
    public static synchronized FirebaseReportUtils getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseReportUtils(context);
        }
        return instance;
    }

    /**
     * Reports an event without parameters.
     */
    public void report(String eventName) {
        report(eventName, null);
    }

    public void report(String eventName, Bundle params) {
        firebaseAnalytics.logEvent(eventName, params);
    }
}
