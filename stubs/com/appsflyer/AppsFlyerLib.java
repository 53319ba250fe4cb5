// Stand-in for the real AppsFlyer SDK, written for this project. Only the members the SDK calls.
package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes events to android.util.Log (tag "AppsFlyer") once started. The attribution it gives
 * conversion listeners is what it knows locally: an organic install, and whether this start is the
 * first one of the app (kept in its own preferences file).
 */
public class AppsFlyerLib {
    private static final String TAG = "AppsFlyer";
    private static final String PREFS = "appsflyer_standin";
    private static final String KEY_LAUNCHED = "launched";

    private static AppsFlyerLib instance;

    private final List<AppsFlyerConversionListener> listeners = new ArrayList<>();
    private String devKey;
    private boolean collectImei = true;
    private String androidId;
    private String customerUserId;
    private boolean started;
    private Map<String, Object> conversionData;

    public static synchronized AppsFlyerLib getInstance() {
        if (instance == null) {
            instance = new AppsFlyerLib();
        }
        return instance;
    }

    public void setCollectIMEI(boolean collect) {
        collectImei = collect;
    }

    public void setAndroidIdData(String androidIdData) {
        androidId = androidIdData;
    }

    public AppsFlyerLib init(String key, AppsFlyerConversionListener listener, Context context) {
        devKey = key;
        if (listener != null) {
            listeners.add(listener);
        }
        return this;
    }

    /**
     * Starts the session and hands the conversion data to every registered listener.
     */
    public void start(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        boolean firstLaunch = !prefs.getBoolean(KEY_LAUNCHED, false);
        prefs.edit().putBoolean(KEY_LAUNCHED, true).apply();
        conversionData = new HashMap<>();
        conversionData.put("af_status", "Organic");
        conversionData.put("is_first_launch", firstLaunch);
        started = true;
        Log.i(TAG, "start devKey=" + devKey + " android_id=" + androidId + " collect_imei=" + collectImei
                + " is_first_launch=" + firstLaunch);
        for (AppsFlyerConversionListener listener : new ArrayList<>(listeners)) {
            listener.onConversionDataSuccess(new HashMap<>(conversionData));
        }
    }

    public void setCustomerUserId(String id) {
        customerUserId = id;
    }

    /**
     * Logs "logEvent <name> <values>" with the customer user id. Events before start are dropped.
     */
    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        if (!started) {
            return;
        }
        Log.i(TAG, "logEvent " + eventName + " " + eventValues + " customer_user_id=" + customerUserId);
    }

    public void registerConversionListener(Context context, AppsFlyerConversionListener listener) {
        listeners.add(listener);
        if (started) {
            listener.onConversionDataSuccess(new HashMap<>(conversionData));
        }
    }
}
