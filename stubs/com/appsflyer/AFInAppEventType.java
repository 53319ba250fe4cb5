// Stand-in for the real AppsFlyer SDK, written for this project. Only the members the SDK calls.
package com.appsflyer;

/** Event names used by the SDK. */
public final class AFInAppEventType {
    public static final String LOGIN = "af_login";
    public static final String COMPLETE_REGISTRATION = "af_complete_registration";
    public static final String PURCHASE = "af_purchase";

    private AFInAppEventType() {
    }
}
