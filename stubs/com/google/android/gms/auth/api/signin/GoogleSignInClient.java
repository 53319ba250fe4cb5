// Stand-in for the real Google Sign-In SDK, written for this project. Only the members the SDK calls.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Gives the Intent of the sign-in activity: action "com.google.android.gms.auth.standin.SIGN_IN"
 * with the "server_client_id" and "request_email" extras.
 */
public class GoogleSignInClient {
    private static final String ACTION_SIGN_IN = "com.google.android.gms.auth.standin.SIGN_IN";

    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        Intent intent = new Intent(ACTION_SIGN_IN);
        intent.putExtra("server_client_id", options.serverClientId);
        intent.putExtra("request_email", options.requestEmail);
        return intent;
    }

    /**
     * This stand-in keeps no signed-in account (each sign-in is the result of its activity), so
     * signing out always completes at once.
     */
    public Task<Void> signOut() {
        return Tasks.forResult(null);
    }
}
