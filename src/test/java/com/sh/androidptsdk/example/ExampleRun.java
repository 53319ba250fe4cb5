package com.sh.androidptsdk.example;

import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.sh.androidptsdk.R;
import com.sh.androidptsdk.SdkTestBase;

import org.junit.Test;

/**
 * The example: a game starts the SDK and a player registers an account from the login dialog,
 * then closes the bind-email dialog. Run it with the README's example command.
 */
public class ExampleRun extends SdkTestBase {

    @Test
    public void playerRegistersAndLogsIn() {
        startGame();
        view("login_fragment", R.id.pt_tx_account_reg).performClick();
        String account = "player" + System.currentTimeMillis() % 100000;
        ((EditText) view("reg_fragment", R.id.pt_reg_account_edittext)).setText(account);
        ((EditText) view("reg_fragment", R.id.pt_reg_pwd_edittext)).setText("secret1");
        ((EditText) view("reg_fragment", R.id.pt_reg_repwd_edittext)).setText("secret1");
        view("reg_fragment", R.id.pt_btn_reg_submit).performClick();
        waitFor(() -> shown("bindemail_fragment") != null);
        view("bindemail_fragment", R.id.pt_btn_reg_close).performClick();
        waitFor(() -> !activity.received.isEmpty());
        assertTrue(activity.received.get(0).startsWith("OnLoginNotify code=1 account=" + account));
    }
}
