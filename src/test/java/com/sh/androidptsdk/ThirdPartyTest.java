/*
 * Tests Facebook, Google and LINE sign-in and sharing. answer checks the intent the SDK starts for
 * a result and feeds back a made-up result, and each test then reads the observer's notices and
 * the Log lines under each library's tag. openLoginDialog reopens the login dialog after the
 * dynamic config has loaded, and tap finds a third-party button there by the drawable on its
 * background. Calls records each callback as one string, so a test compares the whole sequence.
 * The last two tests check the events logged for AppsFlyer and Firebase, with logs stripping the
 * parts that vary.
 */
package com.sh.androidptsdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.facebook.AccessToken;
import com.sh.androidptsdk.common.othersdk.AppsflyerUtils;
import com.sh.androidptsdk.common.othersdk.facebook.FacebookREportUtil;
import com.sh.androidptsdk.common.othersdk.facebook.FacebookSdk;
import com.sh.androidptsdk.common.othersdk.facebook.FacebookShareCallback;
import com.sh.androidptsdk.common.othersdk.googlepay.GoogleLoginCallback;
import com.sh.androidptsdk.common.othersdk.googlepay.GoogleLoginHelper;
import com.sh.androidptsdk.common.othersdk.line.LineLoginCallback;
import com.sh.androidptsdk.common.othersdk.line.LineLoginHelper;
import com.sh.androidptsdk.common.util.SharedPreferencesUtils;
import com.sh.androidptsdk.utils.CommonUtils;
import com.sh.androidptsdk.utils.DGG_SDK;
import com.sh.androidptsdk.utils.http.OkHttpUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

/** Facebook, Google and LINE sign-in and sharing over the stand-ins, and the analytics reports. */
public class ThirdPartyTest extends SdkTestBase {

    /**
     * Intent actions that the SDK's sign-in and share activities use; answer checks each started
     * intent against one of them.
     */
    private static final String FB_LOGIN = "com.facebook.standin.LOGIN";
    private static final String FB_SHARE = "com.facebook.standin.SHARE";
    private static final String GOOGLE = "com.google.android.gms.auth.standin.SIGN_IN";
    private static final String LINE = "com.linecorp.linesdk.standin.LOGIN";
    private static final int OK = Activity.RESULT_OK;
    private static final int CANCELED = Activity.RESULT_CANCELED;
    /**
     * A small bitmap shared as the photo; its content is never checked.
     */
    private final Bitmap bm = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);

    @Test
    public void facebookLoginFromTheLoginDialogThenWithItsToken() {
        openLoginDialog();
        tap(R.drawable.pt_login_facebook);
        // A result with an access token and user id fb1; the SDK logs in the account facebook_fb1.
        answer(FB_LOGIN, OK, result("access_token", "fbtok", "user_id", "fb1"));
        loggedIn(0, "facebook_fb1");
        String saved = (String) SharedPreferencesUtils.getParam(activity, "relogin_token", "");
        // The saved relogin token holds the account and a func field of facebook.
        assertTrue(saved, saved.contains("facebook_fb1") && saved.contains("\"func\":\"facebook\""));
        assertNull(shown("login_fragment"));
        FacebookSdk.login(activity); // its token is current now: no login activity
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        // The second login gives the observer's second notice, index 1.
        loggedIn(1, "facebook_fb1");
    }

    @Test
    public void googleLoginThenLogout() {
        openLoginDialog();
        tap(R.drawable.pt_login_google);
        Intent sent = answer(GOOGLE, OK, result("id_token", "gtok", "user_id", "g1"));
        // The sign-in intent carries the web client id that startGame put in the manifest
        // meta-data.
        assertEquals("test-web-client-id", sent.getStringExtra("server_client_id"));
        loggedIn(0, "google_g1");
        // A Facebook token valid for another 60 s, so the logout can be seen clearing it too.
        AccessToken.setCurrentAccessToken(new AccessToken("t", "u", new Date(System.currentTimeMillis() + 60000)));
        sdk().doLoginOut();
        assertFalse(sdk().isLoginSucc());
        assertNull(AccessToken.getCurrentAccessToken());
        // Logout signs out the Google account g1, and logs that exactly once.
        assertEquals(Arrays.asList("signOut account=g1"), logs("GoogleSignIn"));
    }

    @Test
    public void lineLoginFromTheLoginDialog() {
        openLoginDialog();
        tap(R.drawable.pt_login_line);
        Intent sent = answer(LINE, OK, result("access_token", "ltok", "user_id", "l1"));
        // channel_id comes from the LineChannelID meta-data set by startGame.
        assertEquals("1650000000", sent.getStringExtra("channel_id"));
        loggedIn(0, "line_l1");
    }

    @Test
    public void failedSignInsSendNothingAndReachOnError() {
        openLoginDialog();
        tap(R.drawable.pt_login_facebook);
        // Cancelled results from both buttons must lead to no request and no notice.
        answer(FB_LOGIN, CANCELED, result());
        tap(R.drawable.pt_login_google);
        answer(GOOGLE, CANCELED, result());
        assertNothingSent();
        Calls calls = new Calls();
        GoogleLoginHelper.googleLogin(activity, calls);
        answer(GOOGLE, OK, result("user_id", "g2")); // no ID token: a failed sign-in
        LineLoginHelper.lineLogin(activity, calls);
        answer(LINE, CANCELED, result());
        // The two cancels from the dialog buttons never reach calls. calls gets Google's 12501 for
        // the result without a token, then LINE's CANCEL.
        assertEquals(Arrays.asList("error 12501: sign-in cancelled", "error CANCEL: Login cancelled"), calls);
    }

    @Test
    public void facebookPhotoShareResults() {
        startGame();
        // Without an installed Facebook app, the share starts nothing, as the next test shows.
        installFacebookApp();
        Calls calls = new Calls();
        sdk().facebookshareImg(activity, bm, calls);
        Intent sent = answer(FB_SHARE, OK, result());
        // The shared image arrives as a list of one photo in the intent.
        assertEquals(1, sent.getParcelableArrayListExtra("photos").size());
        sdk().facebookshareImg(activity, bm, calls);
        answer(FB_SHARE, CANCELED, result());
        sdk().facebookshareImg(activity, bm, calls);
        // A cancelled result with an error extra is reported as an error with that text, not as a
        // cancel.
        answer(FB_SHARE, CANCELED, result("error", "denied"));
        assertEquals(Arrays.asList("success", "cancel", "error denied"), calls);
    }

    @Test
    public void photoShareWithoutTheFacebookAppFailsAndWarns() {
        startGame();
        Calls calls = new Calls();
        sdk().facebookshareImg(activity, bm, calls);
        // Without the app no activity starts, the callback gets an error, and a warning dialog is
        // shown.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(Collections.singletonList("error Not support share dialog："), calls);
        Dialog warn = ShadowDialog.getLatestDialog();
        assertTrue(warn.isShowing());
        warn.findViewById(R.id.pt_warn_close).performClick();
        assertFalse(warn.isShowing());
        // With no comment info in the dynamic config, a further share opens no new warning dialog,
        // so the latest dialog is still the closed one.
        sdk().getDynamicInfo().setCommentInfo(null);
        sdk().facebookshareImg(activity, bm, calls);
        assertSame(warn, ShadowDialog.getLatestDialog());
    }

    @Test
    public void linkShareSuccessCallsThePageAndFinishes() {
        startGame();
        WebView page = new WebView(activity);
        // The registered page is called with facebookShareSuccess when the link share succeeds,
        // and the activity then finishes.
        FacebookSdk.registerShareListener(activity, page);
        FacebookSdk.share(activity, "#game", "https://game.example/share");
        Intent sent = answer(FB_SHARE, OK, result());
        assertEquals("https://game.example/share", sent.getStringExtra("content_url"));
        assertEquals("javascript:facebookShareSuccess('')", shadowOf(page).getLastLoadedUrl());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void openFbPageInTheAppOrTheBrowser() {
        startGame();
        // Without the Facebook app, the fan page opens as a web address; with the app, as a
        // facewebmodal link; with an empty page URL in the config, nothing opens.
        sdk().OpenFbPage(activity);
        assertEquals("https://www.facebook.com/examplegame.fans", opened());
        installFacebookApp();
        sdk().OpenFbPage(activity);
        assertEquals("fb://facewebmodal/f?href=https://m.facebook.com/examplegame.fans", opened());
        sdk().getDynamicInfo().setOpenfbpageurl("");
        sdk().OpenFbPage(activity);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void showCommentOpensTheGamesGooglePlayPage() {
        startGame();
        // Opens the store page for the game's own package name.
        sdk().showComment(activity);
        assertEquals("https://play.google.com/store/apps/details?id=" + activity.getPackageName(), opened());
    }

    @Test
    public void appsFlyerEventsWaitForStartTracking() {
        startGame(); // AppsFlyer itself runs: only the wrapper's gate can hold events back
        AppsflyerUtils af = new AppsflyerUtils();
        // The log is cleared so that only the events sent below are counted.
        ShadowLog.clear();
        sendEvents(af);
        // Before startTracking, the wrapper logs none of the events.
        assertTrue(logs("AppsFlyer").isEmpty());
        af.startTracking(activity, "key2");
        ShadowLog.clear();
        sendEvents(af);
        // Each event is logged as its name and parameter map; the purchase shows currency USD,
        // revenue 6 and content id A1.
        assertEquals(Arrays.asList("af_login {playerid=p1}", "af_complete_registration {playerid=p1}",
                "af_purchase {af_currency=USD, af_revenue=6, af_content_id=A1, af_quantity=1, af_content_type=consume}",
                "c1 {}", "c2 {k=v}"), logs("AppsFlyer"));
        // Conversion data stays empty until conversion is called, which then sets af_status to
        // Organic.
        assertTrue(af.getConversionData().isEmpty());
        af.conversion(activity);
        assertEquals("Organic", af.getConversionData().get("af_status"));
    }

    @Test
    public void sdkReportsReachAppsFlyerAndFirebase() {
        startGame();
        DGG_SDK sdk = sdk();
        sdk.CheckFirstEnter(activity);
        // CheckFirstEnter logs the activation event once.
        assertEquals(1, Collections.frequency(logs("AppsFlyer"), "af_completeactivation {content=af_completeactivation}"));
        ShadowLog.clear();
        // A login result with is_register 1 logs both a registration and a login for player 77.
        sdk.loginSuccess(activity, CommonUtils.encodeAccountInfo("{\"code\":1,\"data\":{\"player_id\":77,\"is_register\":1}}"));
        for (String e : new String[]{"af_achievement_unlocked", "af_tutorial_completion", "af_level_achieved"}) {
            sdk.uploadData(activity, e);
        }
        // The pay failure reaches both libraries with the same four parameters, though in a
        // different order.
        sdk.purchasfail(activity, "getorder", "6002", "o1", "p1");
        assertEquals(Arrays.asList("af_complete_registration {playerId=77}", "af_login {playerId=77}",
                "af_achievement_unlocked {content=af_achievement_unlocked}",
                "af_tutorial_completion {content=af_tutorial_completion}",
                "af_level_achieved {content=af_level_achieved}",
                "sdkpayfail {code=6002, productId=p1, orderId=o1, location=getorder}"), logs("AppsFlyer"));
        // Firebase gets its own event names for the same reports, and no login event.
        assertEquals(Arrays.asList("sign_up {playerId=77}", "unlock_achievement {}",
                "tutorial_complete {}", "level_up {}",
                "sdkpayfail {orderId=o1, productId=p1, code=6002, location=getorder}"), logs("FirebaseAnalytics"));
        assertSame(FacebookREportUtil.getInstance(activity), FacebookREportUtil.getInstance(null)); // one logger
    }

    private String opened() {
        // Data of the next started activity, the URL it was asked to open.
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    private static DGG_SDK sdk() {
        return DGG_SDK.getInstance();
    }

    /** Waits for the observer's notice number n and checks that it logged account in. */
    private void loggedIn(int n, String account) {
        // n counts notices from 0; the login notice must be at that index.
        waitFor(() -> activity.received.size() > n);
        assertTrue(activity.received.get(n).startsWith("OnLoginNotify code=1 account=" + account));
    }

    /** startGame's login dialog came before the dynamic config: close it and ask for a login again. */
    private void openLoginDialog() {
        startGame();
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).signatures =
                new Signature[]{new Signature("0102")};
        sdk().closeAllFragment(activity.getFragmentManager());
        sdk().doLogin();
        // Waits until no SDK request is queued or running, so later checks such as
        // assertNothingSent start from an idle client.
        waitFor(() -> requestsInFlight() == 0);
    }

    /** Taps the login dialog's third-party button that shows the given logo. */
    private void tap(int logo) {
        // Looks through the four button slots for the one whose background was created from logo,
        // and fails if none matches.
        for (int id : new int[]{R.id.pt_login_img_1, R.id.pt_login_img_2, R.id.pt_login_img_3, R.id.pt_login_img_4}) {
            View b = view("login_fragment", id);
            if (shadowOf(b.getBackground()).getCreatedFromResId() == logo) {
                b.performClick();
                return;
            }
        }
        fail("no such login button");
    }

    /** Checks the activity the SDK started for result and answers it as that activity would. */
    private Intent answer(String action, int resultCode, Intent data) {
        // The started intent must have the expected action; the result is then delivered to the
        // activity, and the looper runs what follows from it.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(action, started.intent.getAction());
        shadowOf(activity).receiveResult(started.intent, resultCode, data);
        shadowOf(Looper.getMainLooper()).idle();
        return started.intent;
    }

    /**
     * Builds a result intent from name and value pairs; no arguments give an intent with no
     * extras.
     */
    private static Intent result(String... extras) {
        Intent i = new Intent();
        for (int k = 0; k < extras.length; k += 2) {
            i.putExtra(extras[k], extras[k + 1]);
        }
        return i;
    }

    /**
     * No request is queued or running, and none answered: OkHttp posts a call's answer to the main
     * looper before it stops counting the call as running.
     */
    private void assertNothingSent() {
        assertEquals(0, requestsInFlight());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.received.isEmpty());
    }

    private static int requestsInFlight() {
        try {
            Field f = OkHttpUtils.class.getDeclaredField("mClient");
            f.setAccessible(true);
            // Reads the client from OkHttpUtils' mClient field and adds its dispatcher's queued
            // and running call counts.
            Dispatcher d = ((OkHttpClient) f.get(OkHttpUtils.getInstance())).dispatcher();
            return d.queuedCallsCount() + d.runningCallsCount();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private void installFacebookApp() {
        // Installing this package makes the SDK see a Facebook app on the device.
        PackageInfo fb = new PackageInfo();
        fb.packageName = "com.facebook.katana";
        fb.versionCode = 400000000;
        shadowOf(activity.getPackageManager()).installPackage(fb);
    }

    private void sendEvents(AppsflyerUtils af) {
        // One call to each wrapper event, all for player p1.
        af.login(activity, "p1");
        af.register(activity, "p1");
        af.purchase(activity, "1", "A1", "USD", 6);
        af.customEvent(activity, "c1", null);
        af.logEvent(activity, "c2", new HashMap<>(Collections.singletonMap("k", "v")));
    }

    /** What a stand-in SDK logged under tag, without "logEvent " and AppsFlyer's customer id. */
    private static List<String> logs(String tag) {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // Strips a leading logEvent, and everything from customer_user_id to the end of the
            // message.
            out.add(item.msg.replaceAll("^logEvent | customer_user_id=.*", ""));
        }
        return out;
    }

    /** Records what the helpers' callbacks receive. */
    private static class Calls extends ArrayList<String>
            implements GoogleLoginCallback, LineLoginCallback, FacebookShareCallback {
        /**
         * Each callback appends one line: success with the user id, success, cancel, or error with
         * its message.
         */
        public void onSuccess(String token, String userId) { add("success " + userId); }
        public void onSuccess() { add("success"); }
        public void onCancel() { add("cancel"); }
        public void onError(String msg) { add("error " + msg); }
    }
}
