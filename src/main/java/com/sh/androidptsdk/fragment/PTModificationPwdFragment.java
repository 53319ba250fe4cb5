/*
 * Password change for the logged-in account: the form is checked locally, then a map from
 * MobileInfoUtil.getPhoneMap with func "modifyPwd" is posted through HttpUtils while
 * "loading_fragment" is shown. The listener runs on the main thread, shows the server's msg and
 * hides the loading dialog. On server code 1 the saved password and the saved login params are
 * rewritten with the new password, and OnBack rebuilds the screen named in "lastFragmentTag".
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
import android.widget.Toast;

import com.sh.androidptsdk.common.util.HttpUtils;
import com.sh.androidptsdk.common.util.JSONUtils;
import com.sh.androidptsdk.utils.CommonUtils;
import com.sh.androidptsdk.utils.DGGLogUtils;
import com.sh.androidptsdk.utils.DGG_SDK;
import com.sh.androidptsdk.utils.MResource;
import com.sh.androidptsdk.utils.MobileInfoUtil;
import com.sh.androidptsdk.utils.http.HttpResponse;

import java.util.HashMap;

/**
 * Password change for the logged-in account: old password, new password and the new one again
 * (func "modifyPwd").
 */
public class PTModificationPwdFragment extends PTBaseDialogFragment {

    private ImageButton mPtBtnBack = null;
    private EditText mPtOldPwdEdittext = null;
    private EditText mPtNewPwdEdittext = null;
    private EditText mPtReNewPwdEdittext = null;
    private Button mPtBtnSubmit = null;

    /**
     * OnBack reads this tag through getLastFragment: "details_fragment" returns to the details
     * screen, any other value, "" included, to the login screen.
     */
    public static PTModificationPwdFragment newInstance(String lastFragmentTag) {
        PTModificationPwdFragment fragment = new PTModificationPwdFragment();
        Bundle args = new Bundle();
        args.putString("lastFragmentTag", lastFragmentTag);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Back key and outside touch do not close the dialog; only the back button and a
        // successful change leave it, both through OnBack.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);

        View view = inflater.inflate(MResource.getIdByName(getActivity(), MResource.layout, "fragment_pt_modification_pwd"), null);
        mPtBtnBack = view.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_btn_back"));
        mPtOldPwdEdittext = view.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_old_pwd_edittext"));
        mPtNewPwdEdittext = view.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_new_pwd_edittext"));
        mPtReNewPwdEdittext = view.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_re_new_pwd_edittext"));
        mPtBtnSubmit = view.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_modification_btn_submit"));

        mPtBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnBack();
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
     * Sends the change. Nothing is sent when a password is empty or the two new ones differ.
     */
    public void OnSubmit() {
        // Checks run in order and the first failure shows its toast and sends nothing: old
        // password empty, new password empty, then a mismatch. For new "abc" and repeat "abd" the
        // mismatch toast shows; an empty repeat after a non-empty new one also fails equality.
        String oldPwd = mPtOldPwdEdittext.getText().toString();
        final String newPwd = mPtNewPwdEdittext.getText().toString();
        String reNewPwd = mPtReNewPwdEdittext.getText().toString();
        if (TextUtils.isEmpty(oldPwd)) {
            Toast.makeText(getActivity(), MResource.getIdByName(getActivity(), MResource.string, "pt_please_input_pwd"), Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(newPwd)) {
            Toast.makeText(getActivity(), MResource.getIdByName(getActivity(), MResource.string, "pt_please_input_new_pwd"), Toast.LENGTH_SHORT).show();
            return;
        }
        if (!newPwd.equals(reNewPwd)) {
            Toast.makeText(getActivity(), MResource.getIdByName(getActivity(), MResource.string, "pt_pwd_not_same"), Toast.LENGTH_SHORT).show();
            return;
        }
        // The account is not typed on this screen; it comes from the SDK's current account info.
        // The old password is sent as "password" and the new one as "newpassword".
        final String account = DGG_SDK.getInstance().getPTAccountInfo().getData().getAccount();
        HashMap<String, Object> params = MobileInfoUtil.getPhoneMap();
        params.put("func", "modifyPwd");
        params.put("account", account);
        params.put("password", oldPwd);
        params.put("newpassword", newPwd);
        DGGLogUtils.d("modifyPwd account = " + account);
        // Type 2 with an empty account, so the loading dialog offers no switch-account control
        // during this request.
        DGG_SDK.showFragment(getActivity(), "loading_fragment", PTLoadingAnimFragment.newInstance(2, ""));
        HttpUtils.httpPostString(CommonUtils.getRequestUrl(), params, new HttpUtils.HttpListener() {
            @Override
            protected void onPostGet(HttpResponse httpResponse) {
                super.onPostGet(httpResponse);
                boolean success = false;
                try {
                    if (httpResponse != null) {
                        DGGLogUtils.d("modifyPwd httpResponse.getResponseBody() = " + httpResponse.getResponseBody());
                        // Only an HTTP 200 answer is read; a missing "code" gives -1, so nothing
                        // is saved and the dialog stays open.
                        if (httpResponse.getResponseCode() == 200) {
                            int code = JSONUtils.getInt(httpResponse.getResponseBody(), "code", -1);
                            String msg = JSONUtils.getString(httpResponse.getResponseBody(), "msg", "");
                            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                            if (code == 1) {
                                // The saved password and the auto login data follow the change.
                                CommonUtils.getInstance().updateAccountToSp(account, newPwd, false);
                                // The stored login params hold only func, account and the new
                                // password, without the device fields that getPhoneMap adds to
                                // each request; SaveParams keeps them under the account.
                                HashMap<String, Object> login_params = new HashMap<>();
                                login_params.put("func", "login");
                                login_params.put("account", account);
                                login_params.put("password", newPwd);
                                CommonUtils.SaveParams(account, login_params);
                                success = true;
                            }
                        }
                    } else {
                        Toast.makeText(getActivity(), MResource.getIdByName(getActivity(), MResource.string, "pt_network_error"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    DGGLogUtils.e("modifyPwd", e);
                }
                // Hidden after the try, so a null response or an exception also removes the
                // loading dialog; OnBack runs only after that.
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
}
