package com.sh.androidptsdk.common.othersdk.googlepay;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.Task;
import com.sh.androidptsdk.utils.DGGLogUtils;

/**
 * Google sign-in and the Play Store page of the game.
 */
public class GoogleLoginHelper {
    private static final int RC_SIGN_IN = 9001;

    private static String googleServerClientId;
    private static GoogleSignInClient googleSignInClient;
    private static GoogleLoginCallback loginCallback;

    /**
     * The web client id of the game's server, asked for in the ID token.
     */
    public static void setGoogleServerClientId(String serverClientId) {
        googleServerClientId = serverClientId;
    }

    /**
     * Starts the sign-in activity; the result comes back through onActivityResult.
     */
    public static void googleLogin(Activity activity, GoogleLoginCallback callback) {
        loginCallback = callback;
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(googleServerClientId)
                .requestEmail()
                .build();
        googleSignInClient = GoogleSignIn.getClient(activity, options);
        activity.startActivityForResult(googleSignInClient.getSignInIntent(), RC_SIGN_IN);
    }

    /**
     * Handles only the sign-in request code: success gives the ID token and user id, anything else
     * (including a cancel) an error.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != RC_SIGN_IN) {
            return;
        }
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        if (task.isSuccessful()) {
            GoogleSignInAccount account = task.getResult();
            loginCallback.onSuccess(account.getIdToken(), account.getId());
        } else {
            DGGLogUtils.d("google sign-in failed: " + task.getException().getMessage());
            loginCallback.onError(task.getException().getMessage());
        }
    }

    public static void signOut() {
        if (googleSignInClient != null) {
            googleSignInClient.signOut();
        }
    }

    /**
     * Opens the game's page in the Play Store app when one handles market:// links, otherwise the
     * Play Store web page.
     */
    public static void showGooglePlayDialog(Activity activity) {
        String packageName = activity.getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
        }
        activity.startActivity(intent);
    }
}
