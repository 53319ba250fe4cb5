// Stand-in for the real Google Sign-In SDK, written for this project. Only the members the SDK calls.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.util.Log;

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

    /** Forgets the signed-in account, and says so in the log. */
    public Task<Void> signOut() {
        Log.i("GoogleSignIn", "signOut account=" + (GoogleSignIn.signedIn == null ? null : GoogleSignIn.signedIn.getId()));
        GoogleSignIn.signedIn = null;
        return Tasks.forResult(null);
    }
}
