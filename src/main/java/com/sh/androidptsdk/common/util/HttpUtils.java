package com.sh.androidptsdk.common.util;

import android.os.Handler;
import android.os.Looper;

import com.sh.androidptsdk.utils.DGGLogUtils;
import com.sh.androidptsdk.utils.http.HttpResponse;
import com.sh.androidptsdk.utils.http.NetCallback;
import com.sh.androidptsdk.utils.http.OkHttpUtils;

import java.io.IOException;
import java.util.HashMap;

/**
 * Signed POSTs for the screens: the answer, or null on network failure, reaches
 * HttpListener.onPostGet on the main thread.
 */
public class HttpUtils {

    /** Receives the answer of httpPostString on the main thread. */
    public static abstract class HttpListener {
        /**
         * @param httpResponse status and body, or null when the request failed without an answer
         */
        protected void onPostGet(HttpResponse httpResponse) {
        }
    }

    public static void httpPostString(String url, HashMap<String, Object> params, final HttpListener l) {
        try {
            OkHttpUtils.getInstance().post(url, params, new NetCallback() {
                @Override
                public void onSuccess(String responseBody) {
                    l.onPostGet(new HttpResponse(200, responseBody));
                }

                @Override
                public void onFail(int code, String msg) {
                    l.onPostGet(new HttpResponse(code, msg));
                }

                @Override
                public void onError(Exception e) {
                    DGGLogUtils.e("httpPostString", e);
                    l.onPostGet(null);
                }
            });
        } catch (IOException e) {
            // The request could not be signed: answer as a failed request, on the main thread too.
            DGGLogUtils.e("httpPostString", e);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    l.onPostGet(null);
                }
            });
        }
    }
}
