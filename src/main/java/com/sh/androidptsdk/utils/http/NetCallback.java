package com.sh.androidptsdk.utils.http;

/**
 * Result of OkHttpUtils.post, delivered on the main thread.
 */
public interface NetCallback {

    /** HTTP 200 with its body. */
    void onSuccess(String responseBody);

    /** Any other HTTP status, with the body as msg. */
    void onFail(int code, String msg);

    /** The request did not complete (network or I/O error). */
    void onError(Exception e);
}
