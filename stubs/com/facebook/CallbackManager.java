// Stand-in for the real Facebook SDK, written for this project. Only the members the SDK calls.
package com.facebook;

import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;

/**
 * Routes activity results to the login and share flows that registered for their request codes.
 */
public interface CallbackManager {

    /**
     * Returns true when a flow registered for requestCode handled the result.
     */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
