/*
 * Shows the registration dialog, checks its three fields and posts a register request to the
 * server through HttpUtils.httpPostString. The click listeners set up in onCreateView lead to
 * OnReg. OnReg validates the fields, builds the request map from MobileInfoUtil.getPhoneMap and
 * passes it to doRegister, which adds the action fields, shows the loading dialog and sends the
 * request. On a success code the answer is stored in DGG_SDK, the credentials are saved and the
 * SDK dialogs are closed; then email binding opens or the game's observer hears of the login.
 * OnBack closes the dialog and rebuilds the screen given by getLastFragmentTag only when that
 * screen is gone.
 */
package com.sh.androidptsdk.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.sh.androidptsdk.common.entity.AccountInfo;
import com.sh.androidptsdk.common.util.HttpUtils;
import com.sh.androidptsdk.utils.CommonUtils;
import com.sh.androidptsdk.utils.DGGLogUtils;
import com.sh.androidptsdk.utils.DGG_SDK;
import com.sh.androidptsdk.utils.MResource;
import com.sh.androidptsdk.utils.MobileInfoUtil;
import com.sh.androidptsdk.utils.http.HttpResponse;

import java.util.HashMap;

/**
 * Account registration: account, password and the password again. A successful registration
 * logs the new account in the same way PTLoginFragment.doLogin does.
 */
public class PTRegFragment extends PTBaseDialogFragment {

    /**
     * The views are found in onCreateView, and OnReg reads the three text fields, so onCreateView
     * must have run before OnReg is called.
     */
    private ImageButton mPtBtnBack = null;
    private EditText mPtAccountEdittext = null;
    private EditText mPtPwdEdittext = null;
    private EditText mPtRePwdEdittext = null;
    private Button mPtBtnReg = null;

    /**
     * The tag goes into the arguments, which Android keeps across fragment recreation; OnBack
     * later uses getLastFragmentTag to find the screen to return to.
     */
    public static PTRegFragment newInstance(String lastFragmentTag) {
        PTRegFragment fragment = new PTRegFragment();
        Bundle args = new Bundle();
        args.putString("lastFragmentTag", lastFragmentTag);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no title and a transparent window, only the inflated layout shows; the dialog
        // cannot be cancelled by back or an outside touch, so it is left only through OnBack or a
        // successful registration.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);

        // Resource ids are looked up by name in the host package through MResource, which returns
        // 0 when a name does not exist.
        View view = inflater.inflate(MResource.getIdByName(getActivity(), MResource.layout, "fragment_pt_reg"), null);
        mPtBtnBack = view.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_btn_back"));
        mPtAccountEdittext = view.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_reg_account_edittext"));
        mPtPwdEdittext = view.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_reg_pwd_edittext"));
        mPtRePwdEdittext = view.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_reg_repwd_edittext"));
        mPtBtnReg = view.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_btn_reg_submit"));

        mPtBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnBack();
            }
        });
        mPtBtnReg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnReg();
            }
        });
        return view;
    }

    /**
     * Checks the input and sends the registration. Nothing is sent when the account or password
     * is empty or the two passwords differ.
     */
    public void OnReg() {
        String account = mPtAccountEdittext.getText().toString();
        String pwd = mPtPwdEdittext.getText().toString();
        String rePwd = mPtRePwdEdittext.getText().toString();
        // CommonUtils.checkAccountInfo, called with mode 2, handles the empty-field cases itself;
        // a false result stops here, so no loading dialog appears and nothing is sent.
        if (!CommonUtils.checkAccountInfo(account, pwd, 2)) {
            return;
        }
        // The passwords are compared only after the basic check, so secret1 against secret2 shows
        // pt_pwd_not_same and sends nothing.
        if (!pwd.equals(rePwd)) {
            Toast.makeText(getActivity(), MResource.getIdByName(getActivity(), MResource.string, "pt_pwd_not_same"), Toast.LENGTH_SHORT).show();
            return;
        }
        // getPhoneMap returns a new map on each call, so the form fields added here go into this
        // request only.
        HashMap<String, Object> params = MobileInfoUtil.getPhoneMap();
        params.put("account", account);
        params.put("password", pwd);
        params.put("repassword", rePwd);
        doRegister(params);
    }

    /**
     * The callback keeps params and reads the account and password back out of it to build the
     * saved login map.
     */
    private void doRegister(final HashMap<String, Object> params) {
        params.put("func", "register");
        params.put("type", "1");
        // Only the account is logged, and only when DGGLogUtils debug output is on.
        DGGLogUtils.d("doRegister account = " + params.get("account"));
        // The loading dialog goes up before the request, and the callback hides it whatever the
        // outcome.
        DGG_SDK.showFragment(getActivity(), "loading_fragment", PTLoadingAnimFragment.newInstance(2, ""));
        HttpUtils.httpPostString(CommonUtils.getRequestUrl(), params, new HttpUtils.HttpListener() {
            @Override
            protected void onPostGet(HttpResponse httpResponse) {
                super.onPostGet(httpResponse);
                // Kept before closeAllFragment removes this dialog.
                Activity activity = getActivity();
                FragmentManager fm = getFragmentManager();
                // Starts empty so that each branch has an object to fill: the server's code, the
                // HTTP status, 1001 when there is no response, or 1003 when an exception is
                // thrown.
                AccountInfo accountInfo = new AccountInfo();
                try {
                    if (null != httpResponse) {
                        DGGLogUtils.d("doRegister httpResponse.getResponseBody() = " + httpResponse.getResponseBody());
                        // Only a 200 is parsed, and the server's own code then decides success;
                        // any other server code keeps the server's message for the toast, such as
                        // account already exists.
                        if (httpResponse.getResponseCode() == 200) {
                            accountInfo = CommonUtils.encodeAccountInfo(httpResponse.getResponseBody());
                            // Success: the answer becomes the current account in DGG_SDK, the
                            // login params and the account with its password are saved under the
                            // account name, and every SDK dialog is closed, this one included.
                            if (accountInfo.getCode() == 1) {
                                DGG_SDK.getInstance().setPTAccountInfo(accountInfo);
                                HashMap<String, Object> login_params = new HashMap<>();
                                login_params.put("func", "login");
                                login_params.put("account", params.get("account"));
                                login_params.put("password", params.get("password"));
                                CommonUtils.SaveParams((String) params.get("account"), login_params);
                                CommonUtils.getInstance().updateAccountToSp((String) params.get("account"), (String) params.get("password"), false);
                                DGG_SDK.getInstance().closeAllFragment(fm);
                            }
                        } else {
                            // A non-200 status becomes the code, so the success check below can
                            // pass only on a 200 that carries server code 1.
                            accountInfo.setCode(httpResponse.getResponseCode());
                            accountInfo.setMsg("httpResponse.getResponseCode() != 200");
                        }
                    } else {
                        // 1001 marks that no response came back; the message is the host's
                        // pt_network_error string.
                        accountInfo.setCode(1001);
                        accountInfo.setMsg(activity.getResources().getString(MResource.getIdByName(activity, MResource.string, "pt_network_error")));
                    }
                } catch (Exception e) {
                    // 1003 marks a failure while handling the answer, such as a parse error; the
                    // exception's message becomes the toast.
                    DGGLogUtils.e("doRegister", e);
                    accountInfo.setCode(1003);
                    accountInfo.setMsg(e.getMessage());
                }
                // This uses the manager taken before the dialogs were closed, so the loading
                // dialog is hidden on every path.
                DGG_SDK.hideFragment(fm, "loading_fragment");
                // The toast shows for success and failure alike.
                Toast.makeText(activity, accountInfo.getMsg(), Toast.LENGTH_SHORT).show();
                if (accountInfo.getCode() == 1) {
                    if ("0".equals(accountInfo.getData().getIs_email())) {
                        // No email bound yet: offer to bind one before the game hears of the login.
                        DGG_SDK.showFragment(activity, "bindemail_fragment", new PTBindEmailFragment());
                    } else {
                        // Without an observer, neither the notice nor loginSuccess happens.
                        if (DGG_SDK.getInstance().mObserver != null) {
                            DGG_SDK.getInstance().mObserver.OnLoginNotify(accountInfo);
                            DGG_SDK.getInstance().loginSuccess(activity, accountInfo);
                        }
                    }
                }
            }
        });
    }

    /**
     * Closes this dialog. The previous screen is built again only when it is no longer attached;
     * the login screen normally stays open under the register screen.
     */
    public void OnBack() {
        // The activity is taken before dismiss, so showFragment below still has it.
        Activity activity = getActivity();
        // A removed fragment whose add is on the back stack is still found by its tag, so
        // isAdded() tells whether the previous screen is really still there.
        Fragment last = getFragmentManager().findFragmentByTag(getLastFragmentTag());
        dismiss();
        // When the login screen is still added under this dialog, as in registerErrorsAndBack,
        // nothing is rebuilt and that same screen stays.
        if (last == null || !last.isAdded()) {
            DGG_SDK.showFragment(activity, getLastFragmentTag(), getLastFragment());
        }
    }
}
