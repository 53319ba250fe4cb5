/*
 * Tests what DGG_SDK.doPayVersion does with an order made after a login through the dialogs. pay
 * sends one fixed RequestPayInfo that differs only in its product id: in these tests an empty id
 * leads to the web pay page, and a Google Play id leads to the billing client. Each test reads the
 * result from the observer's notices, from the dialogs that shown finds, from the shadowed
 * WebView's state, and from Log lines matched by logged. Failures are staged by stopping or
 * restarting the stub server, or by answerEveryRequest replacing the SDK's HTTP client.
 */
package com.sh.androidptsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.android.billingclient.api.BillingClient;
import com.sh.androidptsdk.common.entity.RequestPayInfo;
import com.sh.androidptsdk.example.GameActivity;
import com.sh.androidptsdk.fragment.PTLoadingAnimFragment;
import com.sh.androidptsdk.fragment.PTLoginFragment;
import com.sh.androidptsdk.fragment.PTWebViewFragment;
import com.sh.androidptsdk.fragment.PTWebViewFragment2;
import com.sh.androidptsdk.utils.DGG_SDK;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.FormBody;
import okhttp3.Request;
import sdkserver.SdkStubServer;

/** Payments from DGG_SDK.doPayVersion after a login: order, web pay page, Google Play, failures. */
public class PaymentTest extends SdkTestBase {

    /**
     * Start of the pay page URL that the order's answer opens; the order number follows it, so
     * checks use startsWith.
     */
    private static final String PAY_PAGE = "https://sdk.example:9443/single/pay?order_num=";

    @Test
    public void orderShowsLoadingSendsTheOrderAndDropsARepeatWithin2s() throws Exception {
        login("payer1");
        List<Request> sent = new CopyOnWriteArrayList<>();
        // Swaps the SDK's HTTP client for the rest of this test. Because it runs after login, sent
        // holds only the payment's requests.
        interceptEveryRequest(chain -> {
            sent.add(chain.request());
            return chain.proceed(chain.request());
        });
        assertNull(shown("loading_fragment"));
        // The second order comes within 2 s of the first and is dropped, so one loading dialog and
        // one request follow.
        pay("");
        pay("");
        assertNotNull(shown("loading_fragment"));
        // shown finds a fragment by tag only, so the loading fragments are counted by type to
        // prove there is just one.
        assertEquals(1, activity.getFragmentManager().getFragments().stream()
                .filter(f -> f instanceof PTLoadingAnimFragment).count());
        waitFor(() -> shown("webview_fragment") != null);
        // Checked after the page has opened, when the order's answer has already come back.
        assertEquals(1, sent.size());
        assertEquals("https://api.example:9443/single/charge", sent.get(0).url().toString());
        Map<String, String> form = new HashMap<>();
        FormBody body = (FormBody) sent.get(0).body();
        // Reads the form fields into a map by name, so their order in the body does not matter.
        for (int i = 0; i < body.size(); i++) {
            form.put(body.name(i), body.value(i));
        }
        // Name and value pairs. player_id comes from the logged-in account, and product_id is
        // empty because pay was given an empty product id.
        String[] expected = {"func", "order", "account", "payer1",
                "player_id", "" + DGG_SDK.getInstance().getPTAccountInfo().getData().getPlayers_id(),
                "cp_order_num", "cp-7", "server", "s1", "role_id", "r9", "role_name", "Hero", "gold", "60",
                "money", "499", "product", "60 gems", "cp_ext", "ext", "version", "1.2", "product_id", ""};
        // Steps by two; the field name is the assertion message, so a mismatch names the field.
        for (int i = 0; i < expected.length; i += 2) {
            assertEquals(expected[i], expected[i + 1], form.get(expected[i]));
        }
        // the answer's url opens the pay page on it; closeView() only closes it
        WebView web = webView("webview_fragment");
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(PAY_PAGE));
        ((PTWebViewFragment2.PtJsInterface) shadowOf(web).getJavascriptInterface("pthy")).closeView();
        assertNull(shown("webview_fragment"));
        assertFalse(logged("AppsFlyer", "logEvent af_purchase"));
    }

    @Test
    public void payPageReportsThePurchaseOnSuccessAndCloses() {
        login("payer2");
        pay("");
        waitFor(() -> shown("webview_fragment") != null);
        WebView web = webView("webview_fragment");
        // the page finishing loading hides the order's loading dialog
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertNull(shown("loading_fragment"));
        ((PTWebViewFragment2.PtJsInterface) shadowOf(web).getJavascriptInterface("pthy")).closeView("success");
        assertNull(shown("webview_fragment"));
        // af_orderid holds the player id here, not the game's order id cp-7, and af_revenue is
        // pay's money of 499.
        String playerId = "" + DGG_SDK.getInstance().getPTAccountInfo().getData().getPlayers_id();
        assertTrue(logged("AppsFlyer", "logEvent af_purchase", "af_orderid=" + playerId, "af_revenue=499",
                "af_currency=USD"));
    }

    @Test
    public void payPageStartsPaymentAppsOrTheirFallbackAndBackGoesBackThenCloses() throws Exception {
        login("payer3");
        pay("");
        waitFor(() -> shown("webview_fragment") != null);
        WebView web = webView("webview_fragment");
        WebViewClient page = shadowOf(web).getWebViewClient();
        // A custom-scheme link. The package manager gets a default browsable activity for it, so
        // the page's client finds an app and starts it.
        String app = "grab://pay?order=1";
        ResolveInfo grab = new ResolveInfo();
        grab.isDefault = true;
        grab.activityInfo = new ActivityInfo();
        grab.activityInfo.packageName = "com.grabtaxi.passenger";
        grab.activityInfo.name = "com.grabtaxi.passenger.PayActivity";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                Intent.parseUri(app, Intent.URI_INTENT_SCHEME).addCategory(Intent.CATEGORY_BROWSABLE), grab);
        // true means the WebView does not load the link itself; the started intent carries the
        // link as its data.
        assertTrue(page.shouldOverrideUrlLoading(web, app));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse(app), started.getData());
        // no app for this link: its browser_fallback_url is loaded in the page
        assertTrue(page.shouldOverrideUrlLoading(web, "intent://pay?order=1#Intent;scheme=momo;"
                + "package=com.mservice.momotransfer;S.browser_fallback_url=https%3A%2F%2Fpay.example%2Fmomo;end"));
        assertEquals("https://pay.example/momo", shadowOf(web).getLastLoadedUrl());
        // The fallback is loaded inside the WebView, so no activity is started.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // a link naming an app's activity that takes no links gets its fallback too, in the page and its popup
        String named = "intent://pay?order=2#Intent;scheme=momo;component=com.mservice.momotransfer/.WalletActivity;"
                + "S.browser_fallback_url=https%3A%2F%2Fpay.example%2Fmomo2;end";
        ResolveInfo wallet = new ResolveInfo();
        wallet.activityInfo = new ActivityInfo();
        wallet.activityInfo.packageName = "com.mservice.momotransfer";
        wallet.activityInfo.name = "com.mservice.momotransfer.WalletActivity";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(Intent.parseUri(named, Intent.URI_INTENT_SCHEME), wallet);
        // A message holding a WebViewTransport, as WebView hands to onCreateWindow, lets the
        // chrome client create a popup WebView, which becomes the dialog view's second child.
        Message open = Message.obtain(new Handler(Looper.getMainLooper()));
        open.obj = web.new WebViewTransport();
        assertTrue(shadowOf(web).getWebChromeClient().onCreateWindow(web, false, true, open));
        WebView popup = (WebView) ((ViewGroup) shown("webview_fragment").getView()).getChildAt(1);
        // The main page and the popup must both send the named link to its fallback URL and start
        // nothing.
        for (WebView each : new WebView[]{web, popup}) {
            assertTrue(shadowOf(each).getWebViewClient().shouldOverrideUrlLoading(each, named));
            assertEquals("https://pay.example/momo2", shadowOf(each).getLastLoadedUrl());
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
        shadowOf(popup).getWebChromeClient().onCloseWindow(popup);

        // Two history entries give the WebView an earlier page, so the first back press calls
        // goBack instead of closing.
        shadowOf(web).pushEntryToHistory(PAY_PAGE + "1");
        shadowOf(web).pushEntryToHistory("https://pay.example/momo");
        pressBack("webview_fragment");
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertNotNull(shown("webview_fragment"));
        // After one goBack there is no earlier page, so this press closes the dialog.
        pressBack("webview_fragment");
        assertNull(shown("webview_fragment"));
        // Neither the link handling nor closing by back reports a purchase.
        assertFalse(logged("AppsFlyer", "logEvent af_purchase"));
    }

    @Test
    public void googlePlayUnpaidReachesTheObserverWithTheBillingCode() {
        login("payer4");
        // A Google Play product id: the billing flow is launched with that id.
        pay("gem_pack_60");
        // Index 0 is the login notice; the payment's notice is the second one.
        waitFor(() -> activity.received.size() > 1);
        assertTrue(logged("BillingClient", "launchBillingFlow sku=gem_pack_60"));
        // resetSingletons leaves the billing client unpaid, so the notice carries the
        // user-cancelled response code and its message.
        assertEquals("OnPayNotify code=" + BillingClient.BillingResponseCode.USER_CANCELED
                + " msg=The user canceled the purchase", activity.received.get(1));
        assertNull(shown("webview_fragment"));
    }

    @Test
    public void googlePlayPaidIsConsumedAndNotifies9000() {
        login("payer5");
        // Makes the billing client report a paid purchase; resetSingletons sets it back before the
        // next test.
        BillingClient.setPayForTests(true);
        pay("gem_pack_60");
        waitFor(() -> activity.received.size() > 1);
        // A paid purchase that is consumed gives code 9000 with a null message, and the loading
        // dialog is closed.
        assertEquals("OnPayNotify code=9000 msg=null", activity.received.get(1));
        assertNull(shown("loading_fragment"));
    }

    @Test
    public void refusedOrderIsToastedAndReported() {
        login("payer6");
        // the server forgets its accounts: the order's account is unknown
        server.stop();
        server = SdkStubServer.start(GameActivity.MARKET_ID);
        pay("gem_pack_60");
        waitFor(() -> "account not found".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(logged("FirebaseAnalytics", "logEvent sdkpayfail", "code=0", "location=getorder",
                "orderId=cp-7", "productId=gem_pack_60"));
        assertTrue(logged("AppsFlyer", "logEvent sdkpayfail", "code=0", "location=getorder"));
        // Only the login notice: a refused order toasts the server's message and reports code 0 at
        // getorder to both analytics libraries, but sends the observer nothing.
        assertEquals(1, activity.received.size());
    }

    @Test
    public void noAnswerNotifies6002() {
        login("payer7");
        server.stop();
        // finally restarts the server even when waitFor times out, so later tests in the class and
        // stopServer's stop call still have a running server.
        try {
            pay("");
            waitFor(() -> activity.received.size() > 1);
        } finally {
            server = SdkStubServer.start(GameActivity.MARKET_ID);
        }
        // An order that gets no answer at all is notified with code 6002.
        assertEquals("OnPayNotify code=6002 msg=null", activity.received.get(1));
        assertTrue(logged("FirebaseAnalytics", "logEvent sdkpayfail", "code=6002", "location=getorder"));
        assertTrue(logged("AppsFlyer", "logEvent sdkpayfail", "code=6002"));
    }

    @Test
    public void orderAnswerOtherThan200NotifiesItsStatus() throws Exception {
        login("payer9");
        // Every request from here on gets status 500 without reaching the server.
        answerEveryRequest(500, "busy");
        pay("");
        waitFor(() -> activity.received.size() > 1);
        // The notice carries the HTTP status as its code.
        assertEquals("OnPayNotify code=500 msg=httpResponse.getResponseCode() != 200", activity.received.get(1));
        assertTrue(logged("FirebaseAnalytics", "logEvent sdkpayfail", "code=500", "location=getorder"));
        assertNull(shown("loading_fragment"));
    }

    @Test
    public void exceptionWhileHandlingTheAnswerNotifies6003WithItsMessage() {
        login("payer8");
        pay("");
        // the player logs out before the order's answer arrives
        DGG_SDK.getInstance().doLoginOut();
        waitFor(() -> activity.received.size() > 1);
        Throwable thrown = null;
        // Keeps the throwable of the last DGG_SDK log line whose message is doPayVersion, the
        // exception the SDK logged while handling the answer; the notice's msg must equal its
        // message.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DGG_SDK")) {
            if (item.msg.equals("doPayVersion")) {
                thrown = item.throwable;
            }
        }
        assertNotNull(thrown.getMessage());
        assertEquals("OnPayNotify code=6003 msg=" + thrown.getMessage(), activity.received.get(1));
        assertTrue(logged("FirebaseAnalytics", "logEvent sdkpayfail", "code=6003"));
        assertNull(shown("webview_fragment"));
    }

    @Test
    public void advancedWebViewPageHidesLoadingReportsSuccessAndClosesOnBack() {
        startGame();
        // The user-agreement link in the login dialog opens the protocol URL from the dynamic
        // config in the other web view fragment, PTWebViewFragment.
        String url = DGG_SDK.getInstance().getDynamicInfo().getProtocol();
        ((PTLoginFragment) shown("login_fragment")).OnUserAgreement();
        WebView web = webView("webview_fragment");
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        WebViewClient page = shadowOf(web).getWebViewClient();
        String player = "https://sdk.example:9443/single/player";
        // Starting a page shows the loading dialog; finishing the page, or a load error, hides it
        // again.
        page.onPageStarted(web, player, null);
        assertNotNull(shown("loading_fragment"));
        page.onPageFinished(web, player);
        assertNull(shown("loading_fragment"));
        page.onPageStarted(web, player, null);
        assertNotNull(shown("loading_fragment"));
        page.onReceivedError(web, WebViewClient.ERROR_CONNECT, "refused", player);
        assertNull(shown("loading_fragment"));
        ((PTWebViewFragment.PtJsInterface) shadowOf(web).getJavascriptInterface("pthy")).closeView("success");
        assertNull(shown("webview_fragment"));
        // This fragment also reports af_purchase when its page closes with success.
        assertTrue(logged("AppsFlyer", "logEvent af_purchase"));

        ((PTLoginFragment) shown("login_fragment")).OnUserAgreement();
        // A fresh dialog and WebView; the two history entries let the first back press go back one
        // page.
        web = webView("webview_fragment");
        shadowOf(web).pushEntryToHistory(url);
        shadowOf(web).pushEntryToHistory(player);
        // one press goes back one page; the next closes
        pressBack("webview_fragment");
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertNotNull(shown("webview_fragment"));
        pressBack("webview_fragment");
        assertNull(shown("webview_fragment"));
    }

    /** Logs account in through the login dialog (closing the bind-email dialog a new account gets). */
    private void login(String account) {
        startGame();
        registerAtServer(account, "pass123");
        ((EditText) view("login_fragment", R.id.pt_account_edittext)).setText(account);
        ((EditText) view("login_fragment", R.id.pt_pwd_edittext)).setText("pass123");
        view("login_fragment", R.id.pt_login_btn_login).performClick();
        waitFor(() -> shown("bindemail_fragment") != null);
        view("bindemail_fragment", R.id.pt_btn_reg_close).performClick();
        waitFor(() -> !activity.received.isEmpty());
        assertTrue(activity.received.get(0).startsWith("OnLoginNotify code=1"));
    }

    /**
     * Sends one fixed order through doPayVersion; only the product id changes between tests.
     */
    private void pay(String productId) {
        RequestPayInfo info = new RequestPayInfo();
        info.setOrderId("cp-7");
        info.setServerId("s1");
        info.setRoleId("r9");
        info.setRoleName("Hero");
        info.setGold(60);
        info.setMoney(499);
        info.setProduct("60 gems");
        info.setCpExtend("ext");
        info.setVersion("1.2");
        info.setProductId(productId);
        DGG_SDK.getInstance().doPayVersion(info);
    }

    /**
     * The WebView is the first child of the dialog's view; a popup, once opened, is the second.
     */
    private WebView webView(String tag) {
        return (WebView) ((ViewGroup) shown(tag).getView()).getChildAt(0);
    }

    /** A back key press (down, up) on the dialog under tag. */
    private void pressBack(String tag) {
        Dialog dialog = ((DialogFragment) shown(tag)).getDialog();
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** Whether a Log line of tag holds every part. */
    private static boolean logged(String tag, String... parts) {
        // True at the first line under tag whose message contains every part, in any order. With
        // no parts, any line matches; with no lines under the tag, the result is false.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            boolean all = true;
            for (String part : parts) {
                all &= item.msg.contains(part);
            }
            if (all) {
                return true;
            }
        }
        return false;
    }
}
