package com.sh.androidptsdk.common.othersdk.googlepay;

/**
 * Result of a Google sign-in: the ID token and the Google user id.
 */
public interface GoogleLoginCallback {
    void onSuccess(String token, String userId);

    void onError(String msg);
}
