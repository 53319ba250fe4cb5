/*
 * Displays an account and password passed in as arguments, with one button that saves the info
 * block as a picture and another that goes on. newInstance stores both strings in the arguments.
 * onCreateView reads them back with empty defaults and formats them into the host's
 * pt_screenshot_account and pt_screenshot_password strings. OnNext replaces this dialog with email
 * binding.
 */
package com.sh.androidptsdk.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.sh.androidptsdk.utils.CommonUtils;
import com.sh.androidptsdk.utils.DGG_SDK;
import com.sh.androidptsdk.utils.MResource;

/**
 * Shows a newly made account and its password, lets the player save them as a picture
 * (CommonUtils.screenshot of the info block), then goes on to binding an email.
 */
public class PTScreeshopFragment extends PTBaseDialogFragment {

    /**
     * This is the block handed to CommonUtils.screenshot, so the save button captures this layout
     * rather than the whole dialog.
     */
    private View mPtInfoLayout = null;
    private TextView mPtTxAccount = null;
    private TextView mPtTxPassword = null;
    private Button mPtBtnSave = null;
    private Button mPtBtnNext = null;

    public static PTScreeshopFragment newInstance(String account, String password) {
        PTScreeshopFragment fragment = new PTScreeshopFragment();
        Bundle args = new Bundle();
        args.putString("account", account);
        args.putString("password", password);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The dialog cannot be cancelled, so the next button is the only way on from it.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);

        // A missing argument becomes an empty string, so the formatted lines never show null.
        String account = getArguments() != null ? getArguments().getString("account", "") : "";
        String password = getArguments() != null ? getArguments().getString("password", "") : "";

        View view = inflater.inflate(MResource.getIdByName(getActivity(), MResource.layout, "fragment_pt_screenshot"), null);
        mPtInfoLayout = view.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_screenshot_info_layout"));
        mPtTxAccount = view.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_screenshot_account"));
        mPtTxPassword = view.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_screenshot_password"));
        mPtBtnSave = view.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_screenshot_btn_save"));
        mPtBtnNext = view.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_screenshot_btn_next"));

        // getString fills the string's format argument with the value; the guest test strips the
        // Account: prefix to get the account back.
        mPtTxAccount.setText(getString(MResource.getIdByName(getActivity(), MResource.string, "pt_screenshot_account"), account));
        mPtTxPassword.setText(getString(MResource.getIdByName(getActivity(), MResource.string, "pt_screenshot_password"), password));

        mPtBtnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After this tap the guest test expects the success toast and one insert through
                // the content resolver.
                CommonUtils.screenshot(mPtInfoLayout, getActivity());
            }
        });
        mPtBtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnNext();
            }
        });
        return view;
    }

    /**
     * Closes this dialog and opens email binding, as after any login without an email.
     */
    public void OnNext() {
        // The activity is kept before dismiss so that the binding dialog can still be shown on it.
        Activity activity = getActivity();
        dismiss();
        // This is the same tag PTRegFragment uses for binding, so the test's shown(B) finds the
        // dialog from either path.
        DGG_SDK.showFragment(activity, "bindemail_fragment", new PTBindEmailFragment());
    }
}
