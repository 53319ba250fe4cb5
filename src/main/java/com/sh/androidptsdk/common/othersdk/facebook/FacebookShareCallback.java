package com.sh.androidptsdk.common.othersdk.facebook;

/**
 * Result of a Facebook image share.
 */
public interface FacebookShareCallback {
    void onSuccess();

    void onCancel();

    void onError(String msg);
}
