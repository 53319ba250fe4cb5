package com.sh.androidptsdk.common.othersdk.facebook;

/**
 * Result of a Facebook login.
 */
public interface FacebookLoginCallback {
    void onSuccess(String accessToken, String userId);

    void onError(String msg);
}
