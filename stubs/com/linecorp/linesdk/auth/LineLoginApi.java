// Stand-in for the real LINE SDK, written for this project. Only the members the SDK calls.
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;

/**
 * The login activity's Intent has action "com.linecorp.linesdk.standin.LOGIN" and the
 * "channel_id" extra. Its result carries "access_token" and "user_id" extras; without them (or
 * without an Intent) the login was cancelled.
 */
public final class LineLoginApi {
    private static final String ACTION_LOGIN = "com.linecorp.linesdk.standin.LOGIN";

    private LineLoginApi() {
    }

    public static Intent getLoginIntent(Context context, String channelId) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putExtra("channel_id", channelId);
        return intent;
    }

    public static LineLoginResult getLoginResultFromIntent(Intent intent) {
        String token = intent == null ? null : intent.getStringExtra("access_token");
        String userId = intent == null ? null : intent.getStringExtra("user_id");
        if (token == null || userId == null) {
            return new LineLoginResult(LineApiResponseCode.CANCEL, null, null,
                    new LineApiError("Login cancelled"));
        }
        return new LineLoginResult(LineApiResponseCode.SUCCESS,
                new LineCredential(new LineAccessToken(token)), new LineProfile(userId), null);
    }
}
