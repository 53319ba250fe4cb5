package com.sh.androidptsdk.utils;

import android.os.Build;

import java.util.HashMap;
import java.util.Locale;

/**
 * Device details sent with every server request.
 */
public class MobileInfoUtil {

    /**
     * A new map on each call (callers add their own fields to it): device model, language, sub
     * channel and SDK version.
     */
    public static HashMap<String, Object> getPhoneMap() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("device", Build.MODEL);
        map.put("language", phoneLanguage());
        map.put("sub_channel", DGG_SDK.getInstance().getSub_Channel());
        map.put("sdk_version", DGG_SDK.getInstance().getSdkVersionName());
        return map;
    }

    /** The default locale as language-country, e.g. "en-US". */
    public static String phoneLanguage() {
        Locale locale = Locale.getDefault();
        return locale.getLanguage() + "-" + locale.getCountry();
    }
}
