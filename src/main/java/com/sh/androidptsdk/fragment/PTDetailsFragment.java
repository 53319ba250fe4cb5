/*
 * Shows the account-details dialog. It displays the current account and wires a back button and
 * four rows: change password, bind email, contact service and switch account. The floating ball is
 * hidden when the dialog is created. `OnBack` dismisses the dialog and shows the ball again, while
 * switching account logs out and leaves the ball hidden. The password and email rows work only for
 * the "normal" login type. Each of them dismisses this dialog before `DGG_SDK.showFragment` opens
 * the next one.
 */
package com.sh.androidptsdk.fragment;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sh.androidptsdk.common.othersdk.facebook.FacebookSdk;
import com.sh.androidptsdk.common.util.FloatBallUtils;
import com.sh.androidptsdk.utils.DGGLogUtils;
import com.sh.androidptsdk.utils.DGG_SDK;
import com.sh.androidptsdk.utils.MResource;

import java.util.List;

/**
 * Also implements `DialogInterface.OnKeyListener`, so the dialog's key events reach `onKey` once
 * `onCreateView` registers it.
 */
public class PTDetailsFragment extends PTBaseDialogFragment implements DialogInterface.OnKeyListener {

    private ImageButton mPtBtnBack = null;
    private TextView mPtDetailsAccount = null;
    private RelativeLayout mPtModificationPwd = null;
    private RelativeLayout mPtBindPhone = null;
    private RelativeLayout mPtContactServices = null;
    private RelativeLayout mPtSwitchAccount = null;
    /**
     * Stays empty when no account info is available, so the label then shows only its caption.
     */
    private String mAccount = "";
    private ImageView  mPtHorizontalLogo = null;
    /**
     * Holds the down time of the last back event handled. The down and up events of one press
     * share this value, so a single press triggers `OnBack` only once.
     */
    private long mDownTime=0;//记录按下事件

    /**
     * The previous fragment's tag is stored in the arguments under "lastFragmentTag".
     */
    public static PTDetailsFragment newInstance(String lastFragmentTag) {
        PTDetailsFragment  pTDetailsFragment = new PTDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("lastFragmentTag", lastFragmentTag);
        pTDetailsFragment.setArguments(bundle);
        return pTDetailsFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 获取主界面Activity的上下文
        if (DGG_SDK.mContext == null) {
            // Falls back to the activity's base context only when no shared context has been set
            // yet.
            DGG_SDK.mContext = getActivity().getBaseContext();
        }
        // Hidden while this dialog is open. `OnBack` makes it visible again; switching account
        // does not.
        FloatBallUtils.getInstance().setFloatballVisible(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 设置对话框
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 设置背景颜色
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // 点击外部不可取消
        getDialog().setCanceledOnTouchOutside(false);

        // The layout id is looked up at runtime by resource name through `MResource`. The layout
        // is inflated with no parent.
        View view = inflater.inflate(
                MResource.getIdByName(getActivity(), MResource.layout, "fragment_pt_details"), null);
        // If view setup throws, the stack trace is printed and the view is still returned. The
        // dialog may then show with some listeners missing.
        try {
            initView(view);
            getDialog().setOnKeyListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;

    }

    private void initView(View view) {

        mPtBtnBack = view.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_btn_back"));
        mPtDetailsAccount = view.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_tx_details_account"));
        mPtModificationPwd = view.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_modification_pwd"));
        mPtBindPhone = view.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_bind_phone"));
        mPtContactServices = view.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_contact_services"));
        mPtSwitchAccount = view.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_switch_account"));
        mPtHorizontalLogo = view.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_horizontal_logo"));

        // The account is read only when account info exists and the account string is non-empty.
        if (DGG_SDK.getInstance().getPTAccountInfo() != null && !TextUtils.isEmpty(DGG_SDK.getInstance().getPTAccountInfo().getData().getAccount())) {
            mAccount = DGG_SDK.getInstance().getPTAccountInfo().getData().getAccount();
        }
        // Builds HTML from the localized "pt_details_account" caption plus a full-width colon in
        // dark grey, then the account in light grey. For example, account "abc" renders as
        // caption, "：", then "abc".
        mPtDetailsAccount.setText(Html.fromHtml("<font color=\"#3e3a39\">" + getActivity().getResources().getString(MResource.getIdByName(getActivity(), MResource.string, "pt_details_account")) + "：</font>" + "<font color=\"#a9adb1\">" + mAccount + "</font>"));

        mPtBtnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                OnBack();
            }
        });

        mPtModificationPwd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Any login type other than "normal" gets a toast and stays on this dialog.
                if (!DGG_SDK.getInstance().getPTAccountInfo().getData().getLogin_type().equals("normal")) {
                    Toast.makeText(getActivity(), MResource.getIdByName(getActivity(), MResource.string, "pt_details_modification_pwd_threelogin"), Toast.LENGTH_SHORT).show();
                    return;
                }
                // This dialog is dismissed first. Its own tag is passed on so the password screen
                // knows where it came from.
                dismiss();
                DGG_SDK.showFragment(getActivity(), "modification_pwd_fragment", PTModificationPwdFragment.newInstance(getTag()));

            }
        });
        mPtBindPhone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (!DGG_SDK.getInstance().getPTAccountInfo().getData().getLogin_type().equals("normal")) {
                    Toast.makeText(getActivity(), MResource.getIdByName(getActivity(), MResource.string, "pt_details_bind_email_threelogin"), Toast.LENGTH_SHORT).show();
                    return;
                }

                // Only an `is_email` value of exactly "0" is allowed through. Any other value
                // shows the already-bound toast.
                if (!DGG_SDK.getInstance().getPTAccountInfo().getData().getIs_email().equals("0")) {
                    Toast.makeText(getActivity(), MResource.getIdByName(getActivity(), MResource.string, "pt_details_bind_email_already"), Toast.LENGTH_SHORT).show();
                    return;
                }
                dismiss();
                // Passes "details_fragment" as the caller tag along with the mode value 1.
                DGG_SDK.showFragment(getActivity(), "bindemail_fragment", PTBindEmailFragment.newInstance("details_fragment", 1));

            }
        });
        mPtContactServices.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The first entry of the contact-service list is turned into a string and opened
                // as a Facebook URL. An empty list does nothing.
                List cs = DGG_SDK.getInstance().getDynamicInfo().getCs();
                if (cs.size() > 0) {
                    String fb_url = "" + cs.get(0);
                    DGGLogUtils.d("fb:"+fb_url);
                    FacebookSdk.OpenFbUrl(getActivity(), fb_url);

                }

            }
        });


        mPtSwitchAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Steps run in order: dismiss the dialog, log out, keep the ball hidden, then call
                // the observer's `OnSwitchAccount` if one is registered.
                dismiss();
                DGG_SDK.getInstance().doLoginOut();
                FloatBallUtils.getInstance().setFloatballVisible(false);
                if (DGG_SDK.getInstance().mObserver != null) {
                    DGG_SDK.getInstance().mObserver.OnSwitchAccount();
                }
            }
        });

    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        DGGLogUtils.d("onKey");
        // Only the back key is consumed, and only the first event of a press. A repeated down time
        // returns false. Other keys also return false and keep default dialog handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(mDownTime == event.getDownTime()){
                return false;
            }
            else{
                mDownTime = event.getDownTime();
                OnBack();
                return true;
            }
        }
        return false;
    }

    /**
     * Shared by the back button and the back key. The ball is restored only after the dialog has
     * been dismissed.
     */
    private void OnBack() {
        PTDetailsFragment.this.dismiss();
        FloatBallUtils.getInstance().setFloatballVisible(true);
    }
}
