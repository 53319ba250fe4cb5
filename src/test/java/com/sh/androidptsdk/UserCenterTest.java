/*
 * Drives the SDK end to end under Robolectric through the host GameActivity: each test starts the
 * game, usually logs in through the SDK's dialogs, and then checks one area: initialization logs
 * and config, the float ball, the details screen's password, email, contact and switch-account
 * actions, or the calls a game makes directly. The helpers find dialogs by fragment tag and find
 * the float ball among the content view's children. Results are read from the log, the latest
 * toast, shared preferences and the lines GameActivity records from its observer callbacks. The
 * login helpers type into the login dialog that the game's doLogin opens at start.
 */
package com.sh.androidptsdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.facebook.AccessToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sh.androidptsdk.common.othersdk.facebook.FacebookSdk;
import com.sh.androidptsdk.common.util.SharedPreferencesUtils;
import com.sh.androidptsdk.example.GameActivity;
import com.sh.androidptsdk.fragment.*;
import com.sh.androidptsdk.utils.DGGLogUtils;
import com.sh.androidptsdk.utils.DGG_SDK;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import sdkserver.SdkStubServer;

/** Initialization, the float ball, the details screen and the game's own calls. */
public class UserCenterTest extends SdkTestBase {

    /**
     * The first customer-service link expected in the stub server's config; the contact test also
     * expects the browser intent to carry it.
     */
    private static final String CS = "https://www.facebook.com/examplegame.support";
    /**
     * Tags under which the SDK shows its dialogs; shown and view look dialogs up by these.
     */
    private static final String DETAILS = "details_fragment", BIND = "bindemail_fragment",
            PWD = "modification_pwd_fragment", LOGIN = "login_fragment";

    /**
     * Some tests turn the SDK's debug logging on, so it is switched off after every test to keep
     * the next test's log counts unaffected.
     */
    @After
    public void debugOff() {
        DGGLogUtils.setIsDebug(false);
    }

    private static DGG_SDK sdk() {
        return DGG_SDK.getInstance();
    }

    /**
     * Returns what Initialization reports, which is false for a non-Activity context. It passes 0
     * where GameActivity passes a screen orientation.
     */
    private static boolean init(Context c) {
        return sdk().Initialization(c, GameActivity.GAME_ID, GameActivity.MARKET_ID, 0);
    }

    private void tap(String tag, int id) {
        view(tag, id).performClick();
    }

    private void type(String tag, int id, String text) {
        ((EditText) view(tag, id)).setText(text);
    }

    /** The float ball: the ImageView in the game Activity's content view. */
    private View ball() {
        // The ball is found by type, as the first ImageView child of the content frame, so another
        // ImageView added earlier would be returned instead.
        ViewGroup c = activity.findViewById(android.R.id.content);
        for (int i = 0; i < c.getChildCount(); i++) {
            if (c.getChildAt(i) instanceof ImageView) {
                return c.getChildAt(i);
            }
        }
        // This is null before the SDK adds the ball and after onDestroy removes it.
        return null;
    }

    private boolean ballShown() {
        // Runs queued main-looper work first, so visibility changes posted on the main thread are
        // applied before the check.
        shadowOf(Looper.getMainLooper()).idle();
        // A missing ball counts as hidden.
        return ball() != null && ball().getVisibility() == View.VISIBLE;
    }

    private long logged(String tag, String text) {
        // Counts the matching lines rather than testing for one, so tests can assert that
        // something was logged exactly once.
        return ShadowLog.getLogsForTag(tag).stream().filter(l -> l.msg.contains(text)).count();
    }

    private String lastReceived() {
        // Needs at least one received line; on an empty list get(-1) throws
        // IndexOutOfBoundsException.
        return activity.received.get(activity.received.size() - 1);
    }

    private void assertToast(int res) {
        // Compares with the string resolved from the activity's resources, so the check follows
        // the test's locale.
        assertEquals(activity.getString(res), ShadowToast.getTextOfLatestToast());
    }

    /** Registers, logs in from the login dialog and closes the bind-email dialog. */
    private void login(String account, String password) {
        // The account is created at the stub server before typing, so the login attempt targets an
        // existing account.
        registerAtServer(account, password);
        type(LOGIN, R.id.pt_account_edittext, account);
        type(LOGIN, R.id.pt_pwd_edittext, password);
        tap(LOGIN, R.id.pt_login_btn_login);
        // A successful login shows the bind-email dialog, and the game is notified only after it
        // closes, which is why received is awaited after the close.
        waitFor(() -> shown(BIND) != null);
        tap(BIND, R.id.pt_btn_reg_close);
        waitFor(() -> !activity.received.isEmpty());
    }

    /** The game asks for the login screen again (now built with the config's login types). */
    private void reopenLogin() {
        // an installed app is signed (Facebook login logs the key hash); Robolectric's is not
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .signatures = new Signature[]{new Signature("0102")};
        // Every open dialog is closed first, so doLogin shows a new login dialog instead of
        // leaving the old one on top.
        sdk().closeAllFragment(activity.getFragmentManager());
        sdk().doLogin();
    }

    /** Logs in with the Facebook button (the config's third login type). */
    private void facebookLogin(String userId) {
        reopenLogin();
        // The third login button starts an activity; its result is then fed back as RESULT_OK with
        // a token and user id, reaching GameActivity.onActivityResult and from there the SDK.
        tap(LOGIN, R.id.pt_login_img_3);
        Intent data = new Intent().putExtra("access_token", "tok-" + userId).putExtra("user_id", userId);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, data);
        waitFor(() -> !activity.received.isEmpty());
        // code=1 marks a successful login, as in the other tests.
        assertTrue(lastReceived().startsWith("OnLoginNotify code=1"));
    }

    private void changePassword(String old, String pwd) {
        // Opens the password dialog from the details dialog, so the details dialog must already be
        // shown; the submit is answered asynchronously, and callers wait for its result.
        tap(DETAILS, R.id.pt_modification_pwd);
        type(PWD, R.id.pt_old_pwd_edittext, old);
        type(PWD, R.id.pt_new_pwd_edittext, pwd);
        type(PWD, R.id.pt_re_new_pwd_edittext, pwd);
        tap(PWD, R.id.pt_modification_btn_submit);
    }

    @Test
    public void initializationSetsUpTheSdkFromTheManifestAndTheServersConfig() {
        // A value of 1 for LOG_DUG enables the SDK's logging before start, which the log counts
        // below need; debugOff turns it off again.
        SharedPreferencesUtils.setParam(RuntimeEnvironment.getApplication(), "LOG_DUG", 1);
        // The image loader and the Facebook callback manager are cleared first, so the disk-cache
        // and sign-in checks below show that this start set them up again.
        ImageLoader.getInstance().destroy();
        FacebookSdk.setMcallbackManager(null);
        startGame();
        assertEquals(1, logged("DGG_SDK", "Initialization Success"));
        assertEquals(1, logged("AppsFlyer", "start devKey=test-dev-key"));
        String dir = activity.getExternalFilesDir("") + "/.pthy/" + activity.getPackageName();
        assertEquals(dir, sdk().getPthySdcardDir());
        assertEquals(new File(dir, "imgCache"), ImageLoader.getInstance().getDiskCache().getDirectory());
        assertEquals(CS, sdk().getDynamicInfo().getCs().get(0));
        // a second start sends no second activation event
        assertTrue(init(activity));
        // The count covers both Initialization calls, so the activation event is sent only once.
        assertEquals(1, logged("AppsFlyer", "af_completeactivation"));
        // sign-in uses the Facebook callback manager and the Google web client id
        reopenLogin();
        tap(LOGIN, R.id.pt_login_img_3);
        assertEquals("com.facebook.standin.LOGIN", shadowOf(activity).getNextStartedActivity().getAction());
        tap(LOGIN, R.id.pt_login_img_4);
        assertEquals("test-web-client-id",
                shadowOf(activity).getNextStartedActivity().getStringExtra("server_client_id"));
    }

    @Test
    public void initializationFailsWithoutActivityAndFallsBackToCachedThenBuiltInConfig() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // An Application is not an Activity, so Initialization returns false.
        assertFalse(init(app));
        // Stores a cached config for use when the server cannot be reached.
        SharedPreferencesUtils.setParam(app, "dynamic_info", "{\"code\":1,\"data\":{\"cs\":[\"https://cached.example\"]}}");
        // Stopping the stub server forces the fallbacks; the finally block starts a new one so
        // later tests still find a server.
        server.stop();
        try {
            startGame();
            assertEquals("https://cached.example", sdk().getDynamicInfo().getCs().get(0));
            // With the cache emptied and the singletons reset, only the built-in config is left.
            SharedPreferencesUtils.setParam(app, "dynamic_info", "");
            resetSingletons();
            init(activity);
            // The config is set asynchronously, so the test waits for it.
            waitFor(() -> sdk().getDynamicInfo() != null);
            assertEquals("https://sdk-static.example/static/upload/pr/float_logo.png", sdk().getDynamicInfo().getFloat_logo());
            assertTrue(sdk().getDynamicInfo().getCs().isEmpty());
        } finally {
            server = SdkStubServer.start(GameActivity.MARKET_ID);
        }
    }

    @Test
    public void floatBallShowsWhileLoggedInAndOpensTheDetails() {
        startGame();
        // The ball is added after start but stays hidden until a login.
        waitFor(() -> ball() != null);
        sdk().onAttachedToWindow();
        assertFalse(ballShown());
        login("ball1", "pw1");
        assertTrue(ballShown());
        // Detaching hides the ball even while logged in, and attaching again shows it.
        sdk().onDetachedFromWindow();
        assertFalse(ballShown());
        sdk().onAttachedToWindow();
        assertTrue(ballShown());
        // Opening the details dialog hides the ball, and leaving it shows the ball again.
        ball().performClick();
        assertNotNull(shown(DETAILS));
        assertFalse(ballShown());
        tap(DETAILS, R.id.pt_btn_back);
        assertNull(shown(DETAILS));
        assertTrue(ballShown());
        // onDestroy removes the ball from the content view.
        sdk().onDestroy();
        assertNull(ball());
    }

    @Test
    public void detailsChangesThePasswordAndTheNewOneLogsIn() {
        startGame();
        login("pwd1", "old1");
        ball().performClick();
        assertEquals("account：pwd1",
                ((TextView) view(DETAILS, R.id.pt_tx_details_account)).getText().toString());
        changePassword("old1", "new1");
        // After the submit, the details dialog is shown again in place of the password dialog.
        waitFor(() -> shown(DETAILS) != null);
        assertEquals("password changed", ShadowToast.getTextOfLatestToast());
        assertNull(shown(PWD));
        // The new password is saved in preferences under the account name, and the later
        // auto-login uses it.
        assertEquals("new1", SharedPreferencesUtils.getParam(activity, "pwd1", ""));
        // switch account, and the game's next doLogin logs in with the saved (new) password
        tap(DETAILS, R.id.pt_switch_account);
        sdk().doLogin();
        waitFor(() -> shown(BIND) != null);
        tap(BIND, R.id.pt_btn_reg_close);
        // This checks that the saved new password logged the account in.
        assertTrue(lastReceived().startsWith("OnLoginNotify code=1 account=pwd1"));
    }

    @Test
    public void wrongOldPasswordShowsTheServersMessage() {
        startGame();
        login("pwd2", "old2");
        ball().performClick();
        changePassword("bad", "new2");
        // The server's message is shown as a toast.
        waitFor(() -> "wrong password".equals(ShadowToast.getTextOfLatestToast()));
        // On failure the password dialog stays open and the saved password is unchanged.
        assertNotNull(shown(PWD));
        assertEquals("old2", SharedPreferencesUtils.getParam(activity, "pwd2", ""));
    }

    @Test
    public void bindEmailFromDetailsThenItIsAlreadyBound() {
        startGame();
        login("mail1", "pw");
        ball().performClick();
        // The bind-email dialog replaces the details dialog, and here its back button is visible
        // and returns to details.
        tap(DETAILS, R.id.pt_bind_phone);
        assertNull(shown(DETAILS));
        assertEquals(View.VISIBLE, view(BIND, R.id.pt_btn_reg_back).getVisibility());
        tap(BIND, R.id.pt_btn_reg_back);
        assertNull(shown(BIND));
        assertNotNull(shown(DETAILS));
        tap(DETAILS, R.id.pt_bind_phone);
        type(BIND, R.id.pt_phone_edittext, "m1@mail.example");
        tap(BIND, R.id.pt_tx_get_vf_code);
        // The stub server records the code it sends, and the test waits until it exists before
        // typing it.
        waitFor(() -> server.lastCode("m1@mail.example") != null);
        type(BIND, R.id.pt_edittext_vf_code, server.lastCode("m1@mail.example"));
        tap(BIND, R.id.pt_btn_reg);
        waitFor(() -> shown(BIND) == null);
        ball().performClick();
        // Once an email is bound, the button shows a toast and opens no dialog.
        tap(DETAILS, R.id.pt_bind_phone);
        assertToast(R.string.pt_details_bind_email_already);
        assertNull(shown(BIND));
    }

    @Test
    public void contactServicesOpensTheFirstLinkInTheBrowser() {
        startGame();
        login("cs1", "pw");
        ball().performClick();
        // Only the first configured link is opened, as a browser view intent.
        tap(DETAILS, R.id.pt_contact_services);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(CS, intent.getDataString());
    }

    @Test
    public void thirdPartyAccountsCannotChangePasswordOrBindEmail() {
        startGame();
        facebookLogin("fb9");
        ball().performClick();
        // A third-party login gets a toast from each action and no dialog opens.
        tap(DETAILS, R.id.pt_modification_pwd);
        assertToast(R.string.pt_details_modification_pwd_threelogin);
        tap(DETAILS, R.id.pt_bind_phone);
        assertToast(R.string.pt_details_bind_email_threelogin);
        assertNull(shown(PWD));
        assertNull(shown(BIND));
    }

    @Test
    public void switchAccountLogsOutAndTellsTheGame() {
        startGame();
        facebookLogin("fb10");
        // The Facebook token is set by the login and must be cleared by the switch.
        assertNotNull(AccessToken.getCurrentAccessToken());
        ball().performClick();
        tap(DETAILS, R.id.pt_switch_account);
        assertNull(shown(DETAILS));
        // Switching logs out: the account info and the Facebook token are both cleared.
        assertNull(sdk().getPTAccountInfo());
        assertNull(AccessToken.getCurrentAccessToken());
        // After a logout, the ball stays hidden even when the window is attached again.
        sdk().onAttachedToWindow();
        assertFalse(ballShown());
        assertEquals("OnSwitchAccount", lastReceived());
    }

    @Test
    public void everySwitchAccountThenDoLoginShowsTheAutoLoginAgain() {
        startGame();
        login("round1", "pw1");
        for (int round = 0; round < 3; round++) {
            ball().performClick();
            tap(DETAILS, R.id.pt_switch_account);
            // Calling doLogin twice must still leave exactly one loading dialog.
            sdk().doLogin();
            sdk().doLogin();
            assertNotNull("round " + round, shown("loading_fragment"));
            assertEquals(1, activity.getFragmentManager().getFragments().stream()
                    .filter(f -> "loading_fragment".equals(f.getTag())).count());
            // In round 1 the player cancels the auto-login from the loading dialog and logs in by
            // hand; rounds 0 and 2 let the auto-login finish.
            if (round == 1) {
                tap("loading_fragment", R.id.pt_loading_switch_account);
                type(LOGIN, R.id.pt_account_edittext, "round1");
                type(LOGIN, R.id.pt_pwd_edittext, "pw1");
                tap(LOGIN, R.id.pt_login_btn_login);
            }
            waitFor(() -> shown(BIND) != null);
            tap(BIND, R.id.pt_btn_reg_close);
            waitFor(() -> lastReceived().startsWith("OnLoginNotify code=1 account=round1"));
        }
    }

    @Test
    public void contactServicesScreenGoesBackToTheTaggedScreen() {
        startGame();
        sdk().closeAllFragment(activity.getFragmentManager());
        // The argument is the tag of the screen that back returns to.
        DGG_SDK.showFragment(activity, "cs_fragment", PTContactServicesFragment.newInstance(DETAILS));
        assertNotNull(view("cs_fragment", R.id.cs_lin));
        tap("cs_fragment", R.id.pt_btn_reg_back);
        assertNull(shown("cs_fragment"));
        assertNotNull(shown(DETAILS));
        DGG_SDK.showFragment(activity, "cs_fragment", PTContactServicesFragment.newInstance(LOGIN));
        // A back key press (down time 1, event time 1, no repeat) sent to the dialog goes back the
        // same way as the back button.
        shown("cs_fragment").getDialog().dispatchKeyEvent(
                new KeyEvent(1, 1, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
        assertNull(shown("cs_fragment"));
        assertNotNull(shown(LOGIN));
    }

    @Test
    public void gameSideCalls() {
        startGame();
        login("game1", "pw");
        assertTrue(sdk().isLoginSucc());
        assertEquals("game1", sdk().getPTAccountInfo().getData().getAccount());
        // Tags and dialogs are paired by index, so both arrays must keep the same length and
        // order.
        String[] tags = {"loading_fragment", "reg_fragment", LOGIN, BIND,
                "forget_fragment", DETAILS, PWD, "webview_fragment"};
        DialogFragment[] dialogs = {PTLoadingAnimFragment.newInstance(2, ""), PTRegFragment.newInstance(LOGIN),
                new PTLoginFragment(), new PTBindEmailFragment(), PTForgetPwdFragment.newInstance(LOGIN),
                PTDetailsFragment.newInstance(""), PTModificationPwdFragment.newInstance(DETAILS),
                PTWebViewFragment.newInstance(CS, "", "", "")};
        for (int i = 0; i < tags.length; i++) {
            DGG_SDK.showFragment(activity, tags[i], dialogs[i]);
            assertNotNull(tags[i], shown(tags[i]));
        }
        // One call dismisses all eight dialogs.
        sdk().closeAllFragment(activity.getFragmentManager());
        for (String tag : tags) {
            assertNull(tag, shown(tag));
        }
        // The ball shows again once the dialogs are gone because the user is still logged in.
        assertTrue(ballShown());
        sdk().doLoginOut();
        assertFalse(sdk().isLoginSucc());
        assertNull(sdk().getPTAccountInfo());
        // Drawable names are turned into resource ids; the first is used for an empty URI and the
        // second for a failed load.
        DisplayImageOptions options = sdk().getImgOptions("pt_login_google", "pt_login_line");
        assertEquals(R.drawable.pt_login_google,
                shadowOf(options.getImageForEmptyUri(activity.getResources())).getCreatedFromResId());
        assertEquals(R.drawable.pt_login_line,
                shadowOf(options.getImageOnFail(activity.getResources())).getCreatedFromResId());
        assertEquals(4, sdk().getSdkVersionCode());
        assertEquals("1.0.0.4", sdk().getSdkVersionName());
    }
}
