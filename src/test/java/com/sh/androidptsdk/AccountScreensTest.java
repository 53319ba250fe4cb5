/*
 * Robolectric tests that drive the SDK's account dialogs against a stub server: login input, the
 * login screen's fields and saved-account drop-down, third-party buttons, registration, password
 * reset, guest accounts, email binding and auto login. Each test starts the game, works on views
 * found inside dialogs by fragment tag and resource id, and uses waitFor until a condition holds.
 * What the game heard is checked through activity.received, whose entries begin with the
 * OnLoginNotify code and account; saved state is checked through shared preferences.
 */
package com.sh.androidptsdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.sh.androidptsdk.common.util.HttpUtils;
import com.sh.androidptsdk.common.util.SharedPreferencesUtils;
import com.sh.androidptsdk.example.GameActivity;
import com.sh.androidptsdk.fragment.PTLoadingAnimFragment;
import com.sh.androidptsdk.utils.CommonUtils;
import com.sh.androidptsdk.utils.DGG_SDK;
import com.sh.androidptsdk.utils.MobileInfoUtil;
import com.sh.androidptsdk.utils.http.HttpResponse;

import org.junit.Test;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;

import sdkserver.SdkStubServer;

/** The account screens reached from DGG_SDK.doLogin(), against the stub server. */
public class AccountScreensTest extends SdkTestBase {

    /**
     * These are the fragment tags the SDK gives each dialog; shown and view use them to find a
     * dialog.
     */
    private static final String L = "login_fragment";
    private static final String B = "bindemail_fragment";
    private static final String LOADING = "loading_fragment";
    private static final String REG = "reg_fragment";
    private static final String F = "forget_fragment";

    /**
     * Empty fields each give their own toast and no loading dialog. A valid login is then started,
     * and switch account is pressed before the answer is handled, so the game hears nothing, no
     * binding dialog appears, the login screen stays and no account is saved.
     */
    @Test
    public void loginInputErrorsAndSwitchDuringTheRequest() {
        startGame();
        registerAtServer("late1", "pw1");
        type(L, R.id.pt_account_edittext, "");
        type(L, R.id.pt_pwd_edittext, "pw1");
        tap(L, R.id.pt_login_btn_login);
        assertEquals(str(R.string.pt_please_input_account), toast());
        type(L, R.id.pt_account_edittext, "late1");
        type(L, R.id.pt_pwd_edittext, "");
        tap(L, R.id.pt_login_btn_login);
        assertEquals(str(R.string.pt_please_input_pwd), toast());
        assertNull(shown(LOADING));
        // the answer waits for the main looper: switch account before it runs
        type(L, R.id.pt_pwd_edittext, "pw1");
        tap(L, R.id.pt_login_btn_login);
        // Commits the pending show so that the loading fragment can be found by its tag straight
        // away.
        activity.getFragmentManager().executePendingTransactions();
        PTLoadingAnimFragment loading = (PTLoadingAnimFragment) activity.getFragmentManager().findFragmentByTag(LOADING);
        loading.getView().findViewById(R.id.pt_loading_switch_account).performClick();
        // Waits until the loading fragment's switch flag is clear again before the checks.
        waitFor(() -> !loading.isSwitchAccount());
        assertTrue(activity.received.isEmpty());
        assertNull(shown(B));
        assertNotNull(shown(L));
        assertEquals("", pref("pt_account"));
    }

    /**
     * The checkbox swaps the password field between hidden and plain text, each clear button
     * empties its field and hides itself, and login is enabled only when both fields are filled.
     */
    @Test
    public void loginFieldsClearShowPasswordAndDebugTaps() {
        startGame();
        CommonUtils.getInstance().updateAccountToSp("saved1", "p1", false);
        reopenLogin();
        EditText pwd = view(L, R.id.pt_pwd_edittext);
        CheckBox show = view(L, R.id.pt_pwd_display_checkbox);
        assertFalse(show.isChecked());
        assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
        show.setChecked(true);
        assertTrue(pwd.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        show.setChecked(false);
        assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
        View login = view(L, R.id.pt_login_btn_login);
        tap(L, R.id.pt_clear_account_input);
        assertEquals("", text(L, R.id.pt_account_edittext));
        assertEquals(View.GONE, view(L, R.id.pt_clear_account_input).getVisibility());
        assertFalse(login.isEnabled());
        tap(L, R.id.pt_clear_pwd_input);
        assertEquals("", text(L, R.id.pt_pwd_edittext));
        assertEquals(View.GONE, view(L, R.id.pt_clear_pwd_input).getVisibility());
        type(L, R.id.pt_account_edittext, "a");
        assertFalse(login.isEnabled());
        type(L, R.id.pt_pwd_edittext, "b");
        assertTrue(login.isEnabled());
        // uptime starts near 0 in a test
        idle(3);
        // The number of taps on the account label matters: four leave LOG_DUG at 0 and the fifth
        // sets it to 1.
        for (int i = 0; i < 4; i++) {
            tap(L, R.id.pt_login_account_textview);
        }
        assertEquals(0, SharedPreferencesUtils.getParam(activity, "LOG_DUG", 0));
        tap(L, R.id.pt_login_account_textview);
        assertEquals(1, SharedPreferencesUtils.getParam(activity, "LOG_DUG", 0));
    }

    /**
     * acc1 is saved first, so it is row 1 and acc2 is row 0; picking a row fills both fields and
     * closes the popup, and deleting rows updates pt_account until the last delete hides the
     * drop-down button.
     */
    @Test
    public void savedAccountsDropDownSelectsAndDeletes() {
        startGame();
        CommonUtils.getInstance().updateAccountToSp("acc1", "p1", false);
        CommonUtils.getInstance().updateAccountToSp("acc2", "p2", false);
        reopenLogin();
        ListPopupWindow popup = dropDown();
        row(popup, 1, R.id.pt_popup_item_account).performClick();
        assertEquals("acc1", text(L, R.id.pt_account_edittext));
        assertEquals("p1", text(L, R.id.pt_pwd_edittext));
        assertFalse(popup.isShowing());
        popup = dropDown();
        row(popup, 1, R.id.pt_popup_item_delete).performClick();
        assertEquals("acc2", pref("pt_account"));
        assertEquals(1, popup.getListView().getAdapter().getCount());
        assertEquals("", text(L, R.id.pt_account_edittext));
        row(popup, 0, R.id.pt_popup_item_delete).performClick();
        assertEquals("", pref("pt_account"));
        assertFalse(popup.isShowing());
        assertEquals(View.GONE, view(L, R.id.pt_btn_drop_down).getVisibility());
    }

    /**
     * Slots 1 to 4 are expected to show the drawables for tourist, line, facebook and google in
     * that order, with slots 5 and 6 hidden.
     */
    @Test
    public void thirdPartyButtonsFollowTheDynamicConfig() {
        startGame();
        reopenLogin();
        String[] types = {"tourist", "line", "facebook", "google"};
        for (int i = 0; i < 4; i++) {
            // Ids are built from the slot number, so slot 1 is pt_login_relaytivelayout_item_1
            // with pt_login_img_1 showing pt_login_tourist.
            assertEquals(View.VISIBLE, view(L, id("id", "pt_login_relaytivelayout_item_" + (i + 1))).getVisibility());
            assertEquals(id("drawable", "pt_login_" + types[i]),
                    shadowOf(view(L, id("id", "pt_login_img_" + (i + 1))).getBackground()).getCreatedFromResId());
        }
        assertEquals(View.GONE, view(L, R.id.pt_login_relaytivelayout_item_5).getVisibility());
        assertEquals(View.GONE, view(L, R.id.pt_login_relaytivelayout_item_6).getVisibility());
    }

    /**
     * A new account has no email, so registration opens email binding, and closing it lets the
     * game receive its first login notice.
     */
    @Test
    public void registerFromTheLoginScreen() {
        startGame();
        tap(L, R.id.pt_tx_account_reg);
        fillRegister("newreg1", "secret1", "secret1");
        waitFor(() -> shown(B) != null);
        tap(B, R.id.pt_btn_reg_close);
        loggedIn(0, "newreg1");
        assertEquals("newreg1", pref("pt_account"));
    }

    @Test
    public void registerErrorsAndBack() {
        startGame();
        // taken1 is registered at the server first, so the later registration with the same name
        // is refused.
        registerAtServer("taken1", "pw");
        tap(L, R.id.pt_tx_account_reg);
        fillRegister("other1", "secret1", "secret2");
        assertEquals(str(R.string.pt_pwd_not_same), toast());
        assertNull(shown(LOADING));
        fillRegister("taken1", "secret1", "secret1");
        waitToast("account already exists");
        tap(REG, R.id.pt_btn_back);
        assertNull(shown(REG));
        assertNotNull(shown(L));
        assertTrue(activity.received.isEmpty());
    }

    /**
     * Asking for a code disables the button; 61 seconds of main looper time later it is enabled
     * again with its first text. The code the stub recorded then resets the password, the dialog
     * returns to login, and the new password logs in and reaches email binding.
     */
    @Test
    public void forgotPasswordResetsItWithTheMailedCode() {
        startGame();
        registerAtServer("forgot1", "old1");
        tap(L, R.id.pt_tx_forget_pwd);
        type(F, R.id.pt_forget_account_edittext, "forgot1");
        tap(F, R.id.pt_forget_get_vf_code);
        waitToast("code sent");
        TextView getCode = view(F, R.id.pt_forget_get_vf_code);
        assertFalse(getCode.isEnabled());
        idle(61);
        assertTrue(getCode.isEnabled());
        assertEquals(str(R.string.pt_get_vf_code), getCode.getText().toString());
        type(F, R.id.pt_forget_vf_code_edittext, server.lastCode("forgot1"));
        type(F, R.id.pt_forget_new_pwd_edittext, "new1");
        tap(F, R.id.pt_forget_btn_submit);
        waitFor(() -> shown(L) != null);
        assertNull(shown(F));
        loginFromDialog("forgot1", "new1");
        assertNotNull(shown(B));
    }

    /**
     * A code the server never sent is refused with the server's message, and the reset dialog
     * stays open.
     */
    @Test
    public void forgotPasswordWrongCode() {
        startGame();
        registerAtServer("forgot2", "old2");
        tap(L, R.id.pt_tx_forget_pwd);
        type(F, R.id.pt_forget_account_edittext, "forgot2");
        type(F, R.id.pt_forget_vf_code_edittext, "000000x");
        type(F, R.id.pt_forget_new_pwd_edittext, "new2");
        tap(F, R.id.pt_forget_btn_submit);
        waitToast("wrong code");
        assertNotNull(shown(F));
    }

    /**
     * The first login slot makes a guest account beginning with guest, with an eight-digit
     * password. Saving inserts one row through the content resolver, and next leads through email
     * binding to the login notice.
     */
    @Test
    public void guestGetsAnAccountSavesItAndGoesOn() {
        startGame();
        reopenLogin();
        tap(L, R.id.pt_login_img_1);
        String s = "screenshot_fragment";
        waitFor(() -> shown(s) != null);
        // The account is the text after the Account: prefix, so loggedIn can check the same name.
        String account = text(s, R.id.pt_screenshot_account).replace("Account: ", "");
        assertTrue(account.startsWith("guest"));
        assertTrue(text(s, R.id.pt_screenshot_password).matches("Password: \\d{8}"));
        tap(s, R.id.pt_screenshot_btn_save);
        assertEquals(str(R.string.pt_save_account_info_succ), toast());
        assertEquals(1, shadowOf(activity.getContentResolver()).getInsertStatements().size());
        tap(s, R.id.pt_screenshot_btn_next);
        tap(B, R.id.pt_btn_reg_close);
        loggedIn(0, account);
    }

    /**
     * Every request gets HTTP 200 with server code 2, so the guest request fails with the server's
     * message, the loading dialog goes and the login screen remains.
     */
    @Test
    public void guestAccountRefusedByTheServerLeavesTheLoginScreen() throws Exception {
        startGame();
        reopenLogin();
        answerEveryRequest(200, "{\"code\":2,\"msg\":\"too many guests\"}");
        tap(L, R.id.pt_login_img_1);
        waitToast("too many guests");
        assertNull(shown(LOADING));
        assertNotNull(shown(L));
    }

    /**
     * A wrong code keeps the binding dialog and tells the game nothing. The right code logs in,
     * makes getIs_email return the address, and closes the binding, login and loading dialogs.
     */
    @Test
    public void bindEmailWithTheMailedCode() {
        startGame();
        registerAtServer("bind1", "pw");
        loginFromDialog("bind1", "pw");
        type(B, R.id.pt_phone_edittext, "bind1@example.com");
        tap(B, R.id.pt_tx_get_vf_code);
        waitToast("code sent");
        assertFalse(view(B, R.id.pt_tx_get_vf_code).isEnabled());
        type(B, R.id.pt_edittext_vf_code, "999999x");
        tap(B, R.id.pt_btn_reg);
        waitToast("wrong code");
        assertNotNull(shown(B));
        assertTrue(activity.received.isEmpty());
        type(B, R.id.pt_edittext_vf_code, server.lastCode("bind1@example.com"));
        tap(B, R.id.pt_btn_reg);
        loggedIn(0, "bind1");
        assertEquals("bind1@example.com", DGG_SDK.getInstance().getPTAccountInfo().getData().getIs_email());
        assertNull(shown(B));
        assertNull(shown(L));
        assertNull(shown(LOADING));
    }

    @Test
    public void nextDoLoginAutoLogsIn() {
        startGame();
        registerAtServer("auto1", "pw");
        // Asks the server to mail a code to the address, which lastCode then returns for the
        // bindEmail call.
        serverCall("func", "code", "account", "auto1@example.com");
        serverCall("func", "bindEmail", "account", "auto1", "email", "auto1@example.com",
                "code", server.lastCode("auto1@example.com"));
        loginFromDialog("auto1", "pw");
        // with an email the game hears of the login at once
        loggedIn(0, "auto1");
        // The login is also expected as an af_login event in that log tag.
        assertTrue(ShadowLog.getLogsForTag("AppsFlyer").stream().anyMatch(l -> l.msg.startsWith("logEvent af_login")));
        // The saved account makes this doLogin show the loading dialog and log in by itself, which
        // gives a second notice.
        DGG_SDK.getInstance().doLogin();
        assertEquals("auto1", text(LOADING, R.id.pt_loading_account));
        loggedIn(1, "auto1");
        assertNull(shown(LOADING));
    }

    /**
     * Switch account on the auto-login dialog brings back the login screen; five seconds later no
     * loading dialog is left and the game still has only the first notice.
     */
    @Test
    public void switchAccountStopsTheAutoLogin() {
        startGame();
        registerAtServer("auto2", "pw");
        loginFromDialog("auto2", "pw");
        tap(B, R.id.pt_btn_reg_close);
        loggedIn(0, "auto2");
        DGG_SDK.getInstance().doLogin();
        tap(LOADING, R.id.pt_loading_switch_account);
        assertNotNull(shown(L));
        idle(5);
        assertNull(shown(LOADING));
        assertEquals(1, activity.received.size());
    }

    /**
     * With the stub server stopped, auto login gets no answer and falls back to the login screen
     * without a loading dialog; another doLogin shows the loading dialog again.
     */
    @Test
    public void autoLoginWithoutAnAnswerLeavesTheLoginScreenAndCanShowAgain() {
        startGame();
        registerAtServer("auto3", "pw");
        loginFromDialog("auto3", "pw");
        tap(B, R.id.pt_btn_reg_close);
        loggedIn(0, "auto3");
        server.stop();
        try {
            DGG_SDK.getInstance().doLogin();
            waitFor(() -> shown(L) != null);
            assertNull(shown(LOADING));
            DGG_SDK.getInstance().doLogin();
            assertNotNull(shown(LOADING));
        } finally {
            // Restarted in finally, so server points at a running stub even when an assertion
            // fails.
            server = SdkStubServer.start(GameActivity.MARKET_ID);
        }
    }

    /**
     * Entries in activity.received are in order, so index 0 is the first notice; this waits until
     * index+1 entries exist and then checks how that entry starts.
     */
    private void loggedIn(int index, String account) {
        waitFor(() -> activity.received.size() > index);
        assertTrue(activity.received.get(index).startsWith("OnLoginNotify code=1 account=" + account));
    }

    private String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private String str(int id) {
        return activity.getString(id);
    }

    /**
     * Moves the main looper's clock forward and runs what falls due, which drives timers such as
     * the code countdown.
     */
    private void idle(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private void type(String tag, int id, String text) {
        ((EditText) view(tag, id)).setText(text);
    }

    private void tap(String tag, int id) {
        view(tag, id).performClick();
    }

    private String text(String tag, int id) {
        return ((TextView) view(tag, id)).getText().toString();
    }

    /**
     * Looks up a resource id by type and name, as MResource does, for ids whose names are built at
     * run time.
     */
    private int id(String type, String name) {
        return activity.getResources().getIdentifier(name, type, activity.getPackageName());
    }

    /**
     * Reads a shared preference as a string, empty when it is not set.
     */
    private String pref(String key) {
        return (String) SharedPreferencesUtils.getParam(activity, key, "");
    }

    /**
     * Waits until the latest toast has exactly this text.
     */
    private void waitToast(String text) {
        waitFor(() -> text.equals(toast()));
    }

    /** The login screen reads the config and saved accounts when built. */
    private void reopenLogin() {
        DGG_SDK.getInstance().closeAllFragment(activity.getFragmentManager());
        DGG_SDK.getInstance().doLogin();
    }

    /**
     * Returns once the game has a notice or the binding dialog shows, whichever the account leads
     * to.
     */
    private void loginFromDialog(String account, String password) {
        type(L, R.id.pt_account_edittext, account);
        type(L, R.id.pt_pwd_edittext, password);
        tap(L, R.id.pt_login_btn_login);
        waitFor(() -> !activity.received.isEmpty() || shown(B) != null);
    }

    private void fillRegister(String account, String password, String again) {
        type(REG, R.id.pt_reg_account_edittext, account);
        type(REG, R.id.pt_reg_pwd_edittext, password);
        type(REG, R.id.pt_reg_repwd_edittext, again);
        tap(REG, R.id.pt_btn_reg_submit);
    }

    private ListPopupWindow dropDown() {
        tap(L, R.id.pt_btn_drop_down);
        // The popup is the newest ListPopupWindow Robolectric recorded after the drop-down tap.
        ListPopupWindow popup = ShadowListPopupWindow.getLatestListPopupWindow();
        assertTrue(popup.isShowing());
        return popup;
    }

    /**
     * Builds the row at index from the popup's adapter and finds the child with the given id in
     * it.
     */
    private View row(ListPopupWindow popup, int index, int id) {
        return popup.getListView().getAdapter().getView(index, null, popup.getListView()).findViewById(id);
    }

    /** A signed request to the player URL (setup). */
    private void serverCall(String... kv) {
        // Starts from the SDK's device fields; kv holds key and value pairs, so it needs an even
        // length.
        HashMap<String, Object> params = MobileInfoUtil.getPhoneMap();
        for (int i = 0; i < kv.length; i += 2) {
            params.put(kv[i], kv[i + 1]);
        }
        // The listener can only capture an effectively final variable, so a one-element array
        // carries the answer out.
        HttpResponse[] answer = new HttpResponse[1];
        HttpUtils.httpPostString(CommonUtils.getRequestUrl(), params, new HttpUtils.HttpListener() {
            @Override
            protected void onPostGet(HttpResponse r) {
                answer[0] = r;
            }
        });
        // Waits for a non-null response; its content is not checked.
        waitFor(() -> answer[0] != null);
    }
}
