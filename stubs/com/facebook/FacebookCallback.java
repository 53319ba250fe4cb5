// Stand-in for the real Facebook SDK, written for this project. Only the members the SDK calls.
package com.facebook;

/**
 * Outcome of a login or share flow.
 */
public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
