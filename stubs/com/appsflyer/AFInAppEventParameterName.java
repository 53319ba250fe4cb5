// Stand-in for the real AppsFlyer SDK, written for this project. Only the members the SDK calls.
package com.appsflyer;

/** Event value keys used by the SDK. */
public final class AFInAppEventParameterName {
    public static final String CONTENT_TYPE = "af_content_type";
    public static final String CONTENT_ID = "af_content_id";
    public static final String REVENUE = "af_revenue";
    public static final String QUANTITY = "af_quantity";
    public static final String CURRENCY = "af_currency";

    private AFInAppEventParameterName() {
    }
}
