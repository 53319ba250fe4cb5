/*
 * Forgotten-password dialog with two requests that share the same path: each builds a map from
 * MobileInfoUtil.getPhoneMap plus a func, shows "loading_fragment", posts through HttpUtils to
 * CommonUtils.getRequestUrl, and in the listener (main thread) shows the server's msg and hides
 * the loading dialog. The get-code request, on server code 1, starts a TimeCount that locks the
 * get-code view for 60 seconds. The submit request, on code 1, rewrites the saved password if the
 * account is saved, then OnBack rebuilds the screen named in "lastFragmentTag". onDestroyView
 * cancels the running timer.
 */
package com.sh.androidptsdk.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.sh.androidptsdk.common.util.HttpUtils;
import com.sh.androidptsdk.common.util.JSONUtils;
import com.sh.androidptsdk.common.util.TimeCount;
import com.sh.androidptsdk.utils.CommonUtils;
import com.sh.androidptsdk.utils.DGGLogUtils;
import com.sh.androidptsdk.utils.DGG_SDK;
import com.sh.androidptsdk.utils.MResource;
import com.sh.androidptsdk.utils.MobileInfoUtil;
import com.sh.androidptsdk.utils.http.HttpResponse;

import java.util.HashMap;

/**
 * Forgotten password: the server sends a code for the account (func "code"), and the account,
 * that code and a new password reset it (func "forgetPwd").
 */
public class PTForgetPwdFragment extends PTBaseDialogFragment {

    private ImageButton mPtBtnBack = null;
    private EditText mPtAccountEdittext = null;
    private TextView mPtGetVfCode = null;
    private EditText mPtVfCodeEdittext = null;
    private EditText mPtNewPwdEdittext = null;
    private Button mPtBtnSubmit = null;
    /**
     * Stays null until the server accepts a code request; each accepted request stores a new
     * TimeCount here, and onDestroyView cancels the one held.
     */
    private TimeCount time;//获取验证码后一分钟后才能再点击

    /**
     * The tag is read back by OnBack through getLastFragment: "details_fragment" returns to the
     * details screen, any other value, "" included, to the login screen.
     */
    public static PTForgetPwdFragment newInstance(String lastFragmentTag) {
        PTForgetPwdFragment fragment = new PTForgetPwdFragment();
        Bundle args = new Bundle();
        args.putString("lastFragmentTag", lastFragmentTag);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No title and a transparent window so only the layout's own background shows; with cancel
        // and outside touch turned off, the back button and a successful submit are the only ways
        // out, and both go through OnBack.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);

        // The layout and every view id are looked up by name through MResource, so these names
        // must match the resources of the app that hosts the SDK.
        View view = inflater.inflate(MResource.getIdByName(getActivity(), MResource.layout, "fragment_pt_forget_pwd"), null);
        mPtBtnBack = view.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_btn_back"));
        mPtAccountEdittext = view.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_forget_account_edittext"));
        mPtGetVfCode = view.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_forget_get_vf_code"));
        mPtVfCodeEdittext = view.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_forget_vf_code_edittext"));
        mPtNewPwdEdittext = view.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_forget_new_pwd_edittext"));
        mPtBtnSubmit = view.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_forget_btn_submit"));

        mPtBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnBack();
            }
        });
        mPtGetVfCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getVfCode();
            }
        });
        mPtBtnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnSubmit();
            }
        });
        return view;
    }

    /**
     * Asks the server to send a code for the account. After a successful request the get-code
     * view stays locked for one minute.
     */
    private void getVfCode() {
        // Only emptiness is checked before sending; an empty account shows a toast and returns
        // before the loading dialog is shown, so nothing is left open.
        String account = mPtAccountEdittext.getText().toString();
        if (TextUtils.isEmpty(account)) {
            Toast.makeText(getActivity(), MResource.getIdByName(getActivity(), MResource.string, "pt_please_input_account"), Toast.LENGTH_SHORT).show();
            return;
        }
        HashMap<String, Object> params = MobileInfoUtil.getPhoneMap();
        params.put("func", "code");
        params.put("account", account);
        DGGLogUtils.d("forget getVfCode account = " + account);
        // Type 2 with an empty account: the loading dialog shows neither an account nor the
        // switch-account control, so this request cannot be dropped from there.
        DGG_SDK.showFragment(getActivity(), "loading_fragment", PTLoadingAnimFragment.newInstance(2, ""));
        HttpUtils.httpPostString(CommonUtils.getRequestUrl(), params, new HttpUtils.HttpListener() {
            @Override
            protected void onPostGet(HttpResponse httpResponse) {
                super.onPostGet(httpResponse);
                try {
                    if (httpResponse != null) {
                        DGGLogUtils.d("forget getVfCode httpResponse.getResponseBody() = " + httpResponse.getResponseBody());
                        // Only an HTTP 200 answer is read. A missing or non-numeric "code" gives
                        // -1 and a missing "msg" gives "", so the toast can be empty while the
                        // timer does not start.
                        if (httpResponse.getResponseCode() == 200) {
                            int code = JSONUtils.getInt(httpResponse.getResponseBody(), "code", -1);
                            String msg = JSONUtils.getString(httpResponse.getResponseBody(), "msg", "");
                            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                            // Code 1 starts a 60 * 1000 = 60000 ms countdown with one-second
                            // ticks: the view is disabled and shows 60, 59, down to 1, then
                            // becomes enabled with its label again.
                            if (code == 1) {
                                time = new TimeCount(getActivity(), 60 * 1000L, mPtGetVfCode, 2);
                                time.start();
                            }
                        }
                    } else {
                        Toast.makeText(getActivity(), MResource.getIdByName(getActivity(), MResource.string, "pt_network_error"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // Any exception while reading the answer is only logged, so the loading dialog
                    // below is still hidden.
                    DGGLogUtils.e("forget getVfCode", e);
                }
                // Placed after the try, so every outcome (answer, null response for a network
                // failure, exception) removes the loading dialog.
                DGG_SDK.hideFragment(getFragmentManager(), "loading_fragment");
            }
        });
    }

    /**
     * Sends account, code and new password. On success the saved password of that account is
     * replaced (only for an account in the saved list) and the previous screen comes back.
     */
    public void OnSubmit() {
        // CommonUtils.checkAccountInfo in mode 3 decides on the account and the new password; on
        // false nothing is sent. The code is checked only after it, so an empty code is reported
        // last.
        final String account = mPtAccountEdittext.getText().toString();
        String code = mPtVfCodeEdittext.getText().toString();
        final String newPwd = mPtNewPwdEdittext.getText().toString();
        if (!CommonUtils.checkAccountInfo(account, newPwd, 3)) {
            return;
        }
        if (TextUtils.isEmpty(code)) {
            Toast.makeText(getActivity(), MResource.getIdByName(getActivity(), MResource.string, "pt_please_input_vf_code"), Toast.LENGTH_SHORT).show();
            return;
        }
        HashMap<String, Object> params = MobileInfoUtil.getPhoneMap();
        params.put("func", "forgetPwd");
        params.put("account", account);
        params.put("code", code);
        params.put("password", newPwd);
        DGGLogUtils.d("forgetPwd account = " + account);
        DGG_SDK.showFragment(getActivity(), "loading_fragment", PTLoadingAnimFragment.newInstance(2, ""));
        HttpUtils.httpPostString(CommonUtils.getRequestUrl(), params, new HttpUtils.HttpListener() {
            @Override
            protected void onPostGet(HttpResponse httpResponse) {
                super.onPostGet(httpResponse);
                // Set only for an HTTP 200 answer whose code is 1; OnBack then runs after the
                // loading dialog is hidden, not inside the try.
                boolean success = false;
                try {
                    if (httpResponse != null) {
                        DGGLogUtils.d("forgetPwd httpResponse.getResponseBody() = " + httpResponse.getResponseBody());
                        if (httpResponse.getResponseCode() == 200) {
                            int resultCode = JSONUtils.getInt(httpResponse.getResponseBody(), "code", -1);
                            String msg = JSONUtils.getString(httpResponse.getResponseBody(), "msg", "");
                            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                            if (resultCode == 1) {
                                // The saved password is replaced only for an account already in
                                // the saved list, so a reset never adds an account that was not
                                // saved before.
                                if (CommonUtils.getInstance().getSaveAccountList().contains(account)) {
                                    CommonUtils.getInstance().updateAccountToSp(account, newPwd, false);
                                }
                                success = true;
                            }
                        }
                    } else {
                        Toast.makeText(getActivity(), MResource.getIdByName(getActivity(), MResource.string, "pt_network_error"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    DGGLogUtils.e("forgetPwd", e);
                }
                DGG_SDK.hideFragment(getFragmentManager(), "loading_fragment");
                if (success) {
                    OnBack();
                }
            }
        });
    }

    /**
     * Closes this dialog and shows the screen it was opened from.
     */
    public void OnBack() {
        // Taken before dismiss(), so showFragment still gets the host activity after this dialog
        // has been closed.
        Activity activity = getActivity();
        dismiss();
        DGG_SDK.showFragment(activity, getLastFragmentTag(), getLastFragment());
    }

    @Override
    public void onDestroyView() {
        // Without this, a countdown still running would keep changing mPtGetVfCode after the view
        // is destroyed; time is null when no code request was accepted.
        super.onDestroyView();
        if (time != null) {
            time.cancel();
        }
    }
}
