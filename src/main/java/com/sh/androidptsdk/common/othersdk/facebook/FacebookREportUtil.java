/*
 * Holds one lazily created Facebook AppEventsLogger shared by the whole process; the private
 * constructor only delegates to getInstance.
 */
package com.sh.androidptsdk.common.othersdk.facebook;

import android.app.Activity;

import com.facebook.appevents.AppEventsLogger;

public class FacebookREportUtil {
    private static AppEventsLogger logger;


    public static AppEventsLogger getInstance(Activity context){
        // The Activity from the first call builds the logger; later calls return that logger and
        // ignore their argument.
        if(logger==null){
            logger = AppEventsLogger.newLogger(context);
        }
        return logger;
    }
    //使用单例模式上报事件
    private FacebookREportUtil(Activity context){
        logger = getInstance(context);
    }

}
