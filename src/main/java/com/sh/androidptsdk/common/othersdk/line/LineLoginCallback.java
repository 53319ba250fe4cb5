package com.sh.androidptsdk.common.othersdk.line;

/**
 * Result of a LINE login.
 */
public interface LineLoginCallback {
    void onSuccess(String accessToken, String userId);

    void onError(String msg);
}
