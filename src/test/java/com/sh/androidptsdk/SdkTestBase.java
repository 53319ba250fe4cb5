package com.sh.androidptsdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DialogFragment;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.appsflyer.AppsFlyerLib;
import com.facebook.AccessToken;
import com.sh.androidptsdk.common.othersdk.FirebaseReportUtils;
import com.sh.androidptsdk.common.util.FloatBallUtils;
import com.sh.androidptsdk.common.util.HttpUtils;
import com.sh.androidptsdk.example.GameActivity;
import com.sh.androidptsdk.utils.CommonUtils;
import com.sh.androidptsdk.utils.MobileInfoUtil;
import com.sh.androidptsdk.utils.http.HttpResponse;
import com.sh.androidptsdk.utils.http.OkHttpUtils;
import com.sh.androidptsdk.utils.DGG_SDK;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;
import sdkserver.SdkStubServer;

/**
 * Starts the stub server, gives the game's manifest meta-data through Robolectric's package
 * manager and starts the example game Activity, which initialises the SDK and asks for a login.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

    protected static SdkStubServer server;
    protected ActivityController<GameActivity> controller;
    protected GameActivity activity;

    @BeforeClass
    public static void startServer() {
        server = SdkStubServer.start(GameActivity.MARKET_ID);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** The SDK's singletons outlive a test in Robolectric's class loader: start each test afresh. */
    @Before
    public void resetSingletons() throws Exception {
        for (Class<?> c : new Class<?>[]{DGG_SDK.class, CommonUtils.class, FloatBallUtils.class,
                FirebaseReportUtils.class, AppsFlyerLib.class, OkHttpUtils.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        AccessToken.setCurrentAccessToken(null);
        BillingClient.setPayForTests(false);
    }

    protected GameActivity startGame() {
        Application app = RuntimeEnvironment.getApplication();
        Bundle meta = new Bundle();
        meta.putString("AppsFlyerDevKey", "test-dev-key");
        meta.putString("FacebookAppID", "1234567890");
        meta.putString("Google_Web_ClientId", "test-web-client-id");
        meta.putString("LineChannelID", "1650000000");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        activity = controller.get();
        waitFor(() -> DGG_SDK.getInstance().getDynamicInfo() != null);
        return activity;
    }

    /** Runs the main looper (and its clock) until cond holds, while HTTP answers arrive. */
    protected static void waitFor(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (cond.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** From here on in this test, every SDK request goes through interceptor. */
    protected static void interceptEveryRequest(Interceptor interceptor) throws Exception {
        Field client = OkHttpUtils.class.getDeclaredField("mClient");
        client.setAccessible(true);
        client.set(OkHttpUtils.getInstance(), new OkHttpClient.Builder().addInterceptor(interceptor).build());
    }

    /** From here on in this test, every SDK request gets this status and body without reaching the server. */
    protected static void answerEveryRequest(int status, String body) throws Exception {
        interceptEveryRequest(chain -> new Response.Builder()
                .request(chain.request()).protocol(Protocol.HTTP_1_1).code(status).message("stub")
                .body(ResponseBody.create(body, MediaType.get("application/json"))).build());
    }

    /** Makes an account at the server through the SDK's own signed request, as a setup step. */
    protected void registerAtServer(String account, String password) {
        HashMap<String, Object> params = MobileInfoUtil.getPhoneMap();
        params.put("func", "register");
        params.put("account", account);
        params.put("password", password);
        params.put("repassword", password);
        final HttpResponse[] answer = new HttpResponse[1];
        HttpUtils.httpPostString(CommonUtils.getRequestUrl(), params, new HttpUtils.HttpListener() {
            @Override
            protected void onPostGet(HttpResponse httpResponse) {
                answer[0] = httpResponse;
            }
        });
        waitFor(() -> answer[0] != null);
    }

    /** The dialog shown under tag, or null when none is attached. */
    protected DialogFragment shown(String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment f = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        return f != null && f.isAdded() ? f : null;
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T view(String tag, int id) {
        return (T) shown(tag).getView().findViewById(id);
    }
}
