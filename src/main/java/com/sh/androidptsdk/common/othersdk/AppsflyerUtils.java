/*
 * Wraps the AppsFlyer library behind one process-wide instance. startTracking must run first: it
 * sets the init flag that login, register, purchase and customEvent check, and logEvent goes
 * through customEvent, so events sent earlier are dropped without notice. conversion registers a
 * listener whose success callback replaces the stored conversion map that getConversionData hands
 * out; until that happens the map is empty. setCustomerId passes straight to the library and does
 * not check the flag.
 */
package com.sh.androidptsdk.common.othersdk;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.sh.androidptsdk.utils.DGGLogUtils;

import java.util.HashMap;
import java.util.Map;

public class AppsflyerUtils {

    /**
     * Set only by startTracking and never cleared; it gates the event-logging methods, so calling
     * them before startTracking does nothing.
     */
    private boolean isinit = false;
    public AppsflyerUtils(){
    }
    public AppsFlyerLib appsflyer;
    public static final String DL_ATTRS = "dl_attrs";
    /**
     * Starts as an empty map, so callers get an empty map rather than null before conversion data
     * arrives; later data replaces it wholesale instead of merging.
     */
    private Map<String,Object> conversionData = new HashMap<>();


    private void setConversionData(Map<String, Object> data){
        this.conversionData = data;
    }

    public Map<String,Object> getConversionData(){
        return this.conversionData;
    }

    public Context mcontext;
    private static class Holder {
        /**
         * Created when Holder is first loaded, which is on the first getInstance call; JVM class
         * initialization makes this lazy and thread-safe without locking.
         */
        static final AppsflyerUtils INSTANCE = new AppsflyerUtils();
    }
    public static AppsflyerUtils getInstance() {
        return Holder.INSTANCE;
    }


    public void startTracking(Context context, String key){
        isinit = true;
        // The Settings.Secure Android ID becomes the device identifier given to the library, with
        // IMEI collection switched off just before.
        String appsFlyerId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        AppsFlyerLib.getInstance().setCollectIMEI(false);
        AppsFlyerLib.getInstance().setAndroidIdData(appsFlyerId);

        // These callbacks are empty; conversion data is stored only if conversion() registers its
        // own listener.
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> conversionData) {
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
            }
        };

        // context must be an Activity, since both calls take its Application; init with the key
        // and listener has to come before start.
        AppsFlyerLib.getInstance().init(key, conversionListener, ((Activity) context).getApplication());
        AppsFlyerLib.getInstance().start(((Activity) context).getApplication());
    }

    public void logEvent(Context mcontext,String eventname, HashMap<String, Object> eventValue){
        customEvent(mcontext,eventname,eventValue);
    }
    public void setCustomerId(String id){
        AppsFlyerLib.getInstance().setCustomerUserId(id);
    }
    public void login(Context mcontext,String account){
        if(isinit){
            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put("playerid", account);
            AppsFlyerLib.getInstance().logEvent(mcontext, AFInAppEventType.LOGIN,eventValue);
        }
    }

    public void register(Context mcontext,String account){
        if(isinit){
            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put("playerid",account);
            AppsFlyerLib.getInstance().logEvent(mcontext, AFInAppEventType.COMPLETE_REGISTRATION,eventValue);
        }
    }
    public void purchase(Context mcontext, String amount, String orderid, String currency, long MoneyValue){
        if(isinit){
            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put(AFInAppEventParameterName.CONTENT_TYPE, "consume");
            eventValue.put(AFInAppEventParameterName.CONTENT_ID,orderid);
            // Revenue is the numeric MoneyValue; each call reports one unit, with the order id as
            // content id and a fixed content type.
            eventValue.put(AFInAppEventParameterName.REVENUE, MoneyValue);
            eventValue.put(AFInAppEventParameterName.QUANTITY, 1);
            eventValue.put(AFInAppEventParameterName.CURRENCY,currency);
            AppsFlyerLib.getInstance().logEvent(mcontext, AFInAppEventType.PURCHASE,eventValue);
        }
    }



    public void conversion(Context context) {
        AppsFlyerLib.getInstance().registerConversionListener(context, new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> data) {
                DGGLogUtils.d("DEBUG_MSG ==onConversionDataSuccess");
                // Replaces the stored map with the library's map, which getConversionData then
                // returns as is.
                setConversionData(data);
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                DGGLogUtils.d("DEBUG_MSG ==onConversionDataFail:"+errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {
                DGGLogUtils.d("DEBUG_MSG ==onAppOpenAttribution:");
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                DGGLogUtils.d("DEBUG_MSG ==onAttributionFailure:"+errorMessage);
            }
        });
    }

    public void customEvent(Context mcontext,String EventName, HashMap EventValue) {
        if(isinit){
            // A null value map becomes an empty one, so logEvent always receives a map.
            if (EventValue == null) {
                EventValue = new HashMap<String, Object>();
            }
            DGGLogUtils.d("AFcustomevent :"+EventName);
            AppsFlyerLib.getInstance().logEvent(mcontext, EventName, EventValue);
        }

    }


}
