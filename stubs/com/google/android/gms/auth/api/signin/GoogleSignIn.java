// Stand-in for the real Google Sign-In SDK, written for this project. Only the members the SDK calls.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    /** The account of the last successful sign-in, until signOut. */
    static GoogleSignInAccount signedIn;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    /**
     * Reads the sign-in result: "id_token" and "user_id" extras make the account; a missing Intent
     * or token is a cancelled sign-in (status 12501).
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String idToken = data == null ? null : data.getStringExtra("id_token");
        if (idToken == null) {
            return Tasks.forException(new Exception("12501: sign-in cancelled"));
        }
        signedIn = new GoogleSignInAccount(idToken, data.getStringExtra("user_id"));
        return Tasks.forResult(signedIn);
    }
}
