package com.sh.androidptsdk.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.sh.androidptsdk.common.util.SharedPreferencesUtils;
import com.sh.androidptsdk.utils.CommonUtils;
import com.sh.androidptsdk.utils.DGGLogUtils;
import com.sh.androidptsdk.utils.DGG_SDK;
import com.sh.androidptsdk.utils.MResource;

/**
 * Loading dialog, in two kinds.
 * <ul>
 * <li>newInstance(type, account): shown while a request runs. With a non-empty account it also
 * shows that account and a "switch account" control; tapping it sets switchAccount and closes the
 * dialog, so the caller drops the answer that arrives later (see PTLoginFragment.doLogin).</li>
 * <li>The no-argument constructor (no arguments at all): auto login. It shows the account saved
 * under "relogin_token" and after a short pause logs it in through CommonUtils.Autologin.
 * Switch account during the pause stops that and shows the login screen instead.</li>
 * </ul>
 */
public class PTLoadingAnimFragment extends PTBaseDialogFragment {

    /** Pause before the auto login request is sent, so the player can still switch account. */
    private static final long AUTO_LOGIN_DELAY = 2000L;

    private int mType = 0;
    private String mAccount = "";
    private boolean switchAccount = false;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Runnable mAutoLoginRunnable = null;
    private TextView mPtTxAccount = null;
    private TextView mPtTxSwitchAccount = null;

    public PTLoadingAnimFragment() {
    }

    /**
     * @param type    2 = loading during a request
     * @param account the account being logged in, "" for none
     */
    public static PTLoadingAnimFragment newInstance(int type, String account) {
        PTLoadingAnimFragment fragment = new PTLoadingAnimFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putString("account", account);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mType = getArguments().getInt("type", 2);
            mAccount = getArguments().getString("account", "");
        } else {
            // Auto login from the last saved login.
            final String token = (String) SharedPreferencesUtils.getParam(getActivity(), "relogin_token", "");
            mAccount = CommonUtils.AutoAccount("acount_name", token);
            mAutoLoginRunnable = new Runnable() {
                @Override
                public void run() {
                    mAutoLoginRunnable = null;
                    Activity activity = getActivity();
                    if (activity == null || switchAccount) {
                        return;
                    }
                    // The request is on its way and cannot be called back any more.
                    if (mPtTxSwitchAccount != null) {
                        mPtTxSwitchAccount.setVisibility(View.GONE);
                    }
                    DGGLogUtils.d("auto login account = " + mAccount);
                    CommonUtils.Autologin(activity, CommonUtils.getParams(CommonUtils.AutoAccount("params", token)));
                }
            };
            mHandler.postDelayed(mAutoLoginRunnable, AUTO_LOGIN_DELAY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Neither the back key nor an outside touch closes the loading dialog.
        setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);

        View view = inflater.inflate(MResource.getIdByName(getActivity(), MResource.layout, "fragment_pt_loading"), null);
        mPtTxAccount = view.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_loading_account"));
        mPtTxSwitchAccount = view.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_loading_switch_account"));

        if (!TextUtils.isEmpty(mAccount)) {
            mPtTxAccount.setText(mAccount);
            mPtTxAccount.setVisibility(View.VISIBLE);
            // Once the auto login request is sent, switching is no longer offered.
            boolean autoLoginSent = getArguments() == null && mAutoLoginRunnable == null;
            mPtTxSwitchAccount.setVisibility(autoLoginSent ? View.GONE : View.VISIBLE);
        } else {
            mPtTxAccount.setVisibility(View.GONE);
            mPtTxSwitchAccount.setVisibility(View.GONE);
        }
        mPtTxSwitchAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnSwitchAccount();
            }
        });
        return view;
    }

    /**
     * Stops a pending auto login, marks the answer of a running request as unwanted and closes
     * the dialog. For auto login the login screen is shown next; during a login request the
     * login screen is still open underneath.
     */
    private void OnSwitchAccount() {
        DGGLogUtils.d("loading switch account, type = " + mType);
        Activity activity = getActivity();
        boolean autoLogin = getArguments() == null;
        if (mAutoLoginRunnable != null) {
            mHandler.removeCallbacks(mAutoLoginRunnable);
            mAutoLoginRunnable = null;
        }
        switchAccount = true;
        dismiss();
        if (autoLogin) {
            DGG_SDK.showFragment(activity, "login_fragment", new PTLoginFragment());
        }
    }

    /**
     * Runs however the dialog goes, also when DGG_SDK.hideFragment removes it and keeps it on the
     * back stack (onDestroy does not run then).
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A dialog removed before the pause ends (closeAllFragment) must not log in afterwards.
        if (mAutoLoginRunnable != null) {
            mHandler.removeCallbacks(mAutoLoginRunnable);
            mAutoLoginRunnable = null;
        }
        // The auto-login dialog is gone: the next doLogin may show one again.
        if (getArguments() == null) {
            DGG_SDK.getInstance().setShouldLoign(true);
        }
    }

    public boolean isSwitchAccount() {
        return switchAccount;
    }

    public void setSwitchAccount(boolean switchAccount) {
        this.switchAccount = switchAccount;
    }
}
