/*
 * Drives the example game through SDK initialisation and then a login typed into the SDK's own
 * login dialog, with the account first registered at the stub server through registerAtServer. The
 * success test fills the account and password fields and clicks login. It then closes the
 * bind-email dialog that a new account gets, and checks the observer's first notice, the SDK's
 * login flag, the saved account and relogin token, and that the login dialog has closed. The
 * failure test expects the server's message as a toast, no notice at all, and the login dialog
 * still shown.
 */
package com.sh.androidptsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.sh.androidptsdk.common.util.SharedPreferencesUtils;
import com.sh.androidptsdk.utils.DGG_SDK;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Initialization, then logging in through the SDK's own dialogs against the stub server. */
public class LoginTest extends SdkTestBase {

    @Test
    public void initializationThenLoginFromTheLoginDialog() {
        startGame();
        registerAtServer("alice1", "pass123");
        ((EditText) view("login_fragment", R.id.pt_account_edittext)).setText("alice1");
        ((EditText) view("login_fragment", R.id.pt_pwd_edittext)).setText("pass123");
        view("login_fragment", R.id.pt_login_btn_login).performClick();
        // Stops on either outcome, a notice or the bind-email dialog, whichever the main looper
        // reaches first.
        waitFor(() -> !activity.received.isEmpty() || shown("bindemail_fragment") != null);
        // a new account has no email yet: the bind-email dialog comes first
        view("bindemail_fragment", R.id.pt_btn_reg_close).performClick();
        waitFor(() -> !activity.received.isEmpty());
        assertTrue(activity.received.get(0).startsWith("OnLoginNotify code=1 account=alice1"));
        assertTrue(DGG_SDK.getInstance().isLoginSucc());
        assertEquals("alice1", SharedPreferencesUtils.getParam(activity, "pt_account", ""));
        // Only checks that the relogin token contains the account name, not its format.
        assertTrue(((String) SharedPreferencesUtils.getParam(activity, "relogin_token", "")).contains("alice1"));
        assertNull(shown("login_fragment"));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        startGame();
        registerAtServer("bob1", "right");
        ((EditText) view("login_fragment", R.id.pt_account_edittext)).setText("bob1");
        ((EditText) view("login_fragment", R.id.pt_pwd_edittext)).setText("wrong");
        view("login_fragment", R.id.pt_login_btn_login).performClick();
        waitFor(() -> "wrong password".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(activity.received.isEmpty());
        assertNotNull(shown("login_fragment"));
    }
}
