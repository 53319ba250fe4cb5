package com.sh.androidptsdk.utils.http;

import android.os.Handler;
import android.os.Looper;

import com.sh.androidptsdk.utils.CommonUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Signed form POSTs to the SDK server over one shared OkHttpClient. Requests run on OkHttp's
 * threads; callbacks come back on the main thread.
 */
public class OkHttpUtils {

    private static volatile OkHttpUtils instance;

    private final OkHttpClient mClient = new OkHttpClient();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private OkHttpUtils() {
    }

    public static OkHttpUtils getInstance() {
        if (instance == null) {
            synchronized (OkHttpUtils.class) {
                if (instance == null) {
                    instance = new OkHttpUtils();
                }
            }
        }
        return instance;
    }

    /**
     * Adds game_id, tick and sign to params (see CommonUtils.getSignature) and posts every param as
     * a form field. HTTP 200 goes to onSuccess, other codes to onFail, I/O errors to onError.
     *
     * @throws IOException when the signature cannot be made
     */
    public void post(String url, HashMap<String, Object> params, final NetCallback cb) throws IOException {
        params.put("sign", CommonUtils.getSignature(params));
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            form.add(entry.getKey(), String.valueOf(entry.getValue()));
        }
        Request request = new Request.Builder().url(url).post(form.build()).build();
        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        cb.onError(e);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                final int code = response.code();
                String text;
                try (ResponseBody body = response.body()) {
                    text = body != null ? body.string() : "";
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                }
                final String responseBody = text;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (code == 200) {
                            cb.onSuccess(responseBody);
                        } else {
                            cb.onFail(code, responseBody);
                        }
                    }
                });
            }
        });
    }
}
