package com.sh.androidptsdk.common.othersdk.line;

import android.app.Activity;
import android.content.Intent;

import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;
import com.sh.androidptsdk.utils.CommonUtils;

/**
 * LINE login with the channel id from the manifest meta-data "LineChannelID".
 */
public class LineLoginHelper {
    private static final int REQUEST_CODE = 9002;

    private static LineLoginCallback loginCallback;

    /**
     * Starts the LINE login activity; the result comes back through onActivityResult.
     */
    public static void lineLogin(Activity activity, LineLoginCallback callback) {
        loginCallback = callback;
        String channelId = CommonUtils.getManifestMeta(activity, "LineChannelID");
        activity.startActivityForResult(LineLoginApi.getLoginIntent(activity, channelId), REQUEST_CODE);
    }

    /**
     * Handles only the LINE request code: SUCCESS gives the access token and user id, any other
     * response an error.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        LineLoginResult result = LineLoginApi.getLoginResultFromIntent(data);
        if (result.getResponseCode() == LineApiResponseCode.SUCCESS) {
            loginCallback.onSuccess(result.getLineCredential().getAccessToken().getTokenString(),
                    result.getLineProfile().getUserId());
        } else {
            loginCallback.onError(result.getResponseCode() + ": " + result.getErrorData().getMessage());
        }
    }
}
