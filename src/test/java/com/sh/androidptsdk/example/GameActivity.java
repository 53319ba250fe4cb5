/*
 * A game's host Activity for the tests: onCreate initializes the SDK in portrait with fixed game
 * and market ids, registers itself as the observer and then asks for a login. Activity results and
 * the window and destroy lifecycle are passed on to the SDK singleton. Each observer callback
 * becomes one text line, which is added to received and printed, and the tests assert on those
 * lines.
 */
package com.sh.androidptsdk.example;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.sh.androidptsdk.common.entity.AccountInfo;
import com.sh.androidptsdk.common.entity.PayBackInfo;
import com.sh.androidptsdk.utils.DGGObserver;
import com.sh.androidptsdk.utils.DGG_SDK;

import java.util.ArrayList;
import java.util.List;

/**
 * A game's Activity, the host's part only: it starts the SDK, asks for a login, forwards what the
 * SDK needs and prints what its observer receives.
 */
public class GameActivity extends Activity implements DGGObserver {

    public static final String GAME_ID = "1001";
    public static final String MARKET_ID = "2001";

    /**
     * Filled only by print and never cleared here, so entries from every callback add up in order.
     */
    public final List<String> received = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
        DGG_SDK.getInstance().Initialization(this, GAME_ID, MARKET_ID, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The observer is set before doLogin, so the login result has somewhere to go.
        DGG_SDK.getInstance().PTSetObserver(this);
        DGG_SDK.getInstance().doLogin();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passing results on lets the SDK finish sign-ins that return through another activity.
        DGG_SDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        DGG_SDK.getInstance().onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        DGG_SDK.getInstance().onDetachedFromWindow();
    }

    @Override
    protected void onDestroy() {
        // The SDK is torn down before super.onDestroy, which removes the float ball.
        DGG_SDK.getInstance().onDestroy();
        super.onDestroy();
    }

    @Override
    public void OnLoginNotify(AccountInfo info) {
        // Failed logins may carry no data, and then the account is printed as empty.
        print("OnLoginNotify code=" + info.getCode() + " account="
                + (info.getData() == null ? "" : info.getData().getAccount()) + " msg=" + info.getMsg());
    }

    @Override
    public void OnPayNotify(PayBackInfo info) {
        print("OnPayNotify code=" + info.getCode() + " msg=" + info.getMsg());
    }

    @Override
    public void OnSwitchAccount() {
        print("OnSwitchAccount");
    }

    private void print(String line) {
        received.add(line);
        System.out.println("[game] " + line);
    }
}
