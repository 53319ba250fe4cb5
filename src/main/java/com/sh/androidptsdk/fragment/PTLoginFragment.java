/*
 * Drives the account login dialog: the account and password fields are prefilled from the last
 * login, a drop-down lists saved accounts, and up to six third-party buttons are built from the
 * server's dynamic login types. A password login sends "login" through doLogin. The guest button
 * sends "create" and passes the generated credentials to doRegister. Facebook, Google and Line
 * callbacks pass a token and user id to dothreelogin. Each request handler parses an AccountInfo,
 * stores it in DGG_SDK, saves parameters on success, hides "loading_fragment" and decides the next
 * screen or observer call. mAccountlist is shared with the popup adapter, and mHits holds the tap
 * times for the hidden debug switch.
 */
package com.sh.androidptsdk.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.sh.androidptsdk.adapter.PopupWindowAdapter;
import com.sh.androidptsdk.common.entity.AccountInfo;
import com.sh.androidptsdk.common.othersdk.facebook.FacebookLoginCallback;
import com.sh.androidptsdk.common.othersdk.facebook.FacebookSdk;
import com.sh.androidptsdk.common.othersdk.googlepay.GoogleLoginCallback;
import com.sh.androidptsdk.common.othersdk.googlepay.GoogleLoginHelper;
import com.sh.androidptsdk.common.othersdk.line.LineLoginCallback;
import com.sh.androidptsdk.common.othersdk.line.LineLoginHelper;
import com.sh.androidptsdk.common.util.HttpUtils;
import com.sh.androidptsdk.common.util.ScreenUtils;
import com.sh.androidptsdk.common.util.SharedPreferencesUtils;
import com.sh.androidptsdk.utils.CommonUtils;
import com.sh.androidptsdk.utils.DGGLogUtils;
import com.sh.androidptsdk.utils.DGG_SDK;
import com.sh.androidptsdk.utils.MResource;
import com.sh.androidptsdk.utils.MobileInfoUtil;
import com.sh.androidptsdk.utils.http.HttpResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements PopupWindowAdapter.PopupCallBack so the saved-account popup can call delAccount and
 * selectAccount on this dialog. Every view and resource is looked up by name through
 * MResource.getIdByName, not through R constants.
 */
public class PTLoginFragment extends PTBaseDialogFragment implements PopupWindowAdapter.PopupCallBack {

    private TextView mptAccount_Textview;
    private EditText mPtAccountEdittext = null;
    private ImageButton mPtClearAccountInput = null;
    private EditText mPtPwdEdittext = null;
    private ImageButton mPtClearPwdInput = null;
    private Button mPtBtnRegAndLogin = null;
    private RelativeLayout mPtRelForgetPwd = null;
    private TextView mPtTxAccountReg = null;
    private TextView mPtTxForgetPwd = null;
    private ImageView mPtVerticalImgLogo = null;
    private ImageButton mPtBtnDropDown = null;
    private ListPopupWindow mListPopupWindow = null;
    private RelativeLayout mPtRootRelEditText = null;
    private TextView mPtthreeline_Textview;
    /**
     * Read once, when the fragment object is built. The same list object is handed to each
     * PopupWindowAdapter, and delAccount checks its size after a deletion.
     */
    private List<String> mAccountlist = CommonUtils.getInstance().getSaveAccountList();
    private PopupWindowAdapter adapter = null;
    private RelativeLayout mPtRelatLayout_item1;
    private RelativeLayout mPtRelatLayout_item2;
    private RelativeLayout mPtRelatLayout_item3;
    private RelativeLayout mPtRelatLayout_item4;
    private RelativeLayout mPtRelatLayout_item5;
    private RelativeLayout mPtRelatLayout_item6 = null;
    private ImageButton mPtthreelogin_item1;
    private ImageButton mPtthreelogin_item2;
    private ImageButton mPtthreelogin_item3;
    private ImageButton mPtthreelogin_item4;
    private ImageButton mPtthreelogin_item5;
    private ImageButton mPtthreelogin_item6 = null;
    private CallbackManager callbackManager;
    private CheckBox mptPwdDisplayCheckBox = null; //显示密码

    private LinearLayout mPtThreeLoginLin = null;
    /**
     * The only login-type strings getloginlist keeps. Their order here does not affect the result,
     * which follows the server's order.
     */
    private String[] loginarray = {"tourist","line","facebook","google"};
    /**
     * COUNTS taps on the account label within DURATION ms turn on debug logging. mHits holds the
     * uptime of the last COUNTS taps, oldest first.
     */
    private int COUNTS = 5;//点击次数
    private long DURATION = 2000;//规定有效时间
    private long[] mHits = new long[COUNTS];
    private long mDownTime = 0;//初识数据

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);//设置无标题
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(false);// 是否可点返回键取消
        getDialog().setCanceledOnTouchOutside(true);// 是否可点外部取消
        // Starts as an empty list, so no third-party slot is made visible when the SDK has no
        // dynamic info.
        List<String> mLoginType = new ArrayList<String>();
        //获取登录类型
        if(DGG_SDK.getInstance().getDynamicInfo()!=null){
            mLoginType = getloginlist(DGG_SDK.getInstance().getDynamicInfo().getLogin_type());
            DGGLogUtils.d("登陆:"+mLoginType);
        }
        View v = inflater.inflate(MResource.getIdByName(getActivity(), MResource.layout,"fragment_pt_login"), null);

        mptAccount_Textview = v.findViewById(MResource.getIdByName(getActivity(), MResource.id,"pt_login_account_textview"));
        mPtAccountEdittext = v.findViewById(MResource.getIdByName(getActivity(), MResource.id,"pt_account_edittext"));
        mPtClearAccountInput = v.findViewById(MResource.getIdByName(getActivity(), MResource.id,"pt_clear_account_input"));
        mPtPwdEdittext = v.findViewById(MResource.getIdByName(getActivity(), MResource.id,"pt_pwd_edittext"));
        mPtClearPwdInput = v.findViewById(MResource.getIdByName(getActivity(), MResource.id,"pt_clear_pwd_input"));
        mptPwdDisplayCheckBox = v.findViewById(MResource.getIdByName(getActivity(), MResource.id,"pt_pwd_display_checkbox"));

        mPtBtnRegAndLogin = v.findViewById(MResource.getIdByName(getActivity(), MResource.id,"pt_login_btn_login"));
        mPtRelForgetPwd = v.findViewById(MResource.getIdByName(getActivity(), MResource.id,"pt_rel_forget_pwd"));
        mPtTxAccountReg = v.findViewById(MResource.getIdByName(getActivity(), MResource.id,"pt_tx_account_reg"));
        mPtTxForgetPwd = v.findViewById(MResource.getIdByName(getActivity(), MResource.id,"pt_tx_forget_pwd"));
        mPtBtnDropDown = v.findViewById(MResource.getIdByName(getActivity(), MResource.id,"pt_btn_drop_down"));
        mPtRootRelEditText = v.findViewById(MResource.getIdByName(getActivity(), MResource.id,"pt_root_Rel"));
        ///三方登录
        mPtthreeline_Textview = v.findViewById(MResource.getIdByName(getActivity(), MResource.id,"pt_threelogin_lin_notic"));
        mPtThreeLoginLin = v.findViewById(MResource.getIdByName(getActivity(), MResource.id,"pt_threelogin_lin"));

        mPtRelatLayout_item1 = v.findViewById(MResource.getIdByName(getActivity(), MResource.id,"pt_login_relaytivelayout_item_1"));
        mPtRelatLayout_item2 = v.findViewById(MResource.getIdByName(getActivity(), MResource.id,"pt_login_relaytivelayout_item_2"));
        mPtRelatLayout_item3 = v.findViewById(MResource.getIdByName(getActivity(), MResource.id,"pt_login_relaytivelayout_item_3"));
        mPtRelatLayout_item4 = v.findViewById(MResource.getIdByName(getActivity(), MResource.id,"pt_login_relaytivelayout_item_4"));
        mPtRelatLayout_item5 = v.findViewById(MResource.getIdByName(getActivity(), MResource.id,"pt_login_relaytivelayout_item_5"));
        mPtRelatLayout_item6 = v.findViewById(MResource.getIdByName(getActivity(), MResource.id,"pt_login_relaytivelayout_item_6"));

        mPtthreelogin_item1  = v.findViewById(MResource.getIdByName(getActivity(), MResource.id,"pt_login_img_1"));
        mPtthreelogin_item2  = v.findViewById(MResource.getIdByName(getActivity(), MResource.id,"pt_login_img_2"));
        mPtthreelogin_item3  = v.findViewById(MResource.getIdByName(getActivity(), MResource.id,"pt_login_img_3"));
        mPtthreelogin_item4  = v.findViewById(MResource.getIdByName(getActivity(), MResource.id,"pt_login_img_4"));
        mPtthreelogin_item5  = v.findViewById(MResource.getIdByName(getActivity(), MResource.id,"pt_login_img_5"));
        mPtthreelogin_item6  = v.findViewById(MResource.getIdByName(getActivity(), MResource.id,"pt_login_img_6"));


        // Must run after the notice label and the two link labels are bound above, because it sets
        // their text sizes.
        ChangeSize();
        // Entry i of the filtered type list fills slot i+1, showing its container and binding its
        // icon and click action. Entries past the sixth match no case and are dropped. Example:
        // ["google","line"] sets weight sum 2 and shows slots 1 (google) and 2 (line), while slots
        // 3 to 6 keep their layout visibility.
        if(mLoginType!=null && mLoginType.size()>0) {
            mPtThreeLoginLin.setWeightSum(mLoginType.size());
            for (int i = 0; i < mLoginType.size(); i++) {
                switch (i){
                    case 0:
                        mPtRelatLayout_item1.setVisibility(View.VISIBLE);
                        setThreeloginImg(mLoginType.get(i), mPtthreelogin_item1);
                        break;
                    case 1:
                        mPtRelatLayout_item2.setVisibility(View.VISIBLE);
                        setThreeloginImg(mLoginType.get(i), mPtthreelogin_item2);
                        break;
                    case 2:
                        mPtRelatLayout_item3.setVisibility(View.VISIBLE);
                        setThreeloginImg(mLoginType.get(i), mPtthreelogin_item3);
                        break;
                    case 3:
                        mPtRelatLayout_item4.setVisibility(View.VISIBLE);
                        setThreeloginImg(mLoginType.get(i), mPtthreelogin_item4);
                        break;
                    case 4:
                        mPtRelatLayout_item5.setVisibility(View.VISIBLE);
                        setThreeloginImg(mLoginType.get(i), mPtthreelogin_item5);
                        break;
                    case 5:
                        mPtRelatLayout_item6.setVisibility(View.VISIBLE);
                        setThreeloginImg(mLoginType.get(i), mPtthreelogin_item6);
                        break;
                }
            }
        }
        mPtPwdEdittext.setHint(MResource.getIdByName(getActivity(), MResource.string,"pt_login_input_pwd_edit_hint"));

        // Registers the Facebook result handler. The Facebook button only calls the static
        // FacebookSdk.login, and a successful result arrives here and goes to dothreelogin with
        // func "facebook". onError does nothing.
        new FacebookSdk(new FacebookLoginCallback() {
            @Override
            public void onSuccess(String access_token,String userid) {
                DGGLogUtils.d("facebook success     userid="+userid);
                HashMap<String, Object> params = MobileInfoUtil.getPhoneMap();
                params.put("access_token", access_token);
                params.put("userId",userid);
                params.put("func", "facebook");
                dothreelogin(params,userid);
            }
            @Override
            public void onError(String msg) {
            }
        });

        //显示密码
        mptPwdDisplayCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Checked shows the password as plain text; unchecked masks it again.
                if(b){
                    mPtPwdEdittext.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }else{
                    mPtPwdEdittext.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });

        mPtBtnDropDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The arrow's rotation is the open flag. At 180 degrees a click only turns the
                // arrow back. Otherwise the arrow turns and a new popup opens, and the popup's
                // dismiss listener returns the arrow to 0.
                if(mPtBtnDropDown.getRotation() == 180f){
                    mPtBtnDropDown.setRotation(0f);
                }else{
                    mPtBtnDropDown.setRotation(180f);
                    showListPopupWindow();
                }
            }
        });

        mPtClearAccountInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OnClearAccountInput();
            }
        });

        // Each tap on the account label counts toward the debug-log switch in setDebugLog.
        mptAccount_Textview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setDebugLog();
            }
        });

        mPtClearPwdInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OnClearPwdInput();
            }
        });

        mPtBtnRegAndLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OnRegAndLogin();
            }
        });

        mPtTxAccountReg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OnAccountReg();
            }
        });

        mPtTxForgetPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OnForgetPwd();
            }
        });

        // The clear button shows only while this field has text. The login button is enabled only
        // when both fields are non-empty. Both fields are read because a change in either one can
        // flip that state.
        mPtAccountEdittext.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                temp = charSequence;
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if(charSequence.length() != 0){
                    mPtClearAccountInput.setVisibility(View.VISIBLE);
                }else{
                    mPtClearAccountInput.setVisibility(View.GONE);
                }
                if(TextUtils.isEmpty(mPtAccountEdittext.getText().toString()) || TextUtils.isEmpty(mPtPwdEdittext.getText().toString())){
                    mPtBtnRegAndLogin.setEnabled(false);
                }else{
                    mPtBtnRegAndLogin.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // Mirrors the account watcher: it toggles the password clear button and applies the same
        // rule that both fields must be non-empty before login is enabled.
        mPtPwdEdittext.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                temp = charSequence;
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if(charSequence.length() != 0){
                    mPtClearPwdInput.setVisibility(View.VISIBLE);
                }else{
                    mPtClearPwdInput.setVisibility(View.GONE);
                }
                if(TextUtils.isEmpty(mPtAccountEdittext.getText().toString()) || TextUtils.isEmpty(mPtPwdEdittext.getText().toString())){
                    mPtBtnRegAndLogin.setEnabled(false);
                }else{
                    mPtBtnRegAndLogin.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        // initView runs after the watchers are registered, so its setText calls fire them. This
        // re-shows the clear buttons and enables login when the last account is prefilled.
        super.onCreateView(inflater, container, savedInstanceState);

        initView();
        return v;
    }
    //判断登陆方式且转换
    public List getloginlist(List loginTypes){
        List<String> loginList = new ArrayList();
        if(loginTypes!=null)
        if(loginTypes.size()>0){
                    for(int j = 0;j<loginTypes.size();j++) {
                            for (int i = 0; i < loginarray.length; i++) {
                                if (loginarray[i].equals(loginTypes.get(j))) {
                                    loginList.add(loginTypes.get(j) + "");
                                }
                            }
                    }

        }
        return loginList;
    }
    /**
     * Each recognised name sets the button's drawable and click action. A name that matches no
     * branch leaves the button with its layout background and no listener.
     */
    public void setThreeloginImg(String flag_type,ImageButton mPtthreelogin){
                if("kakao".equals(flag_type)){
                    mPtthreelogin.setBackgroundResource(MResource.getIdByName(getActivity(), MResource.drawable,"pt_login_kakao"));
                    mPtthreelogin.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            DGGLogUtils.d("点击：kakao");
                            OnKakaoLogin();
                        }
                    });
                }

                // The guest icon starts guest account creation rather than an external login.
                if("tourist".equals(flag_type)){
                    mPtthreelogin.setBackgroundResource(MResource.getIdByName(getActivity(), MResource.drawable,"pt_login_tourist"));
                    mPtthreelogin.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            DGGLogUtils.d("点击：tourist");
                            getGuestAccount();
                        }
                    });
                }
                if("line".equals(flag_type)){
                    mPtthreelogin.setBackgroundResource(MResource.getIdByName(getActivity(), MResource.drawable,"pt_login_line"));
                    mPtthreelogin.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            DGGLogUtils.d("点击：line");
                             OnLineLogin();
                        }
                    });
                }
                if("facebook".equals(flag_type)){
                    mPtthreelogin.setBackgroundResource(MResource.getIdByName(getActivity(), MResource.drawable,"pt_login_facebook"));
                    mPtthreelogin.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            DGGLogUtils.d("点击：facebook");
                            // Starts the Facebook flow from the activity; the result comes back
                            // through the FacebookSdk callback created in onCreateView.
                            FacebookSdk.login(getActivity());
                        }
                    });
                }
                if("google".equals(flag_type)){
                    mPtthreelogin.setBackgroundResource(MResource.getIdByName(getActivity(), MResource.drawable,"pt_login_google"));
                    mPtthreelogin.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            DGGLogUtils.d("点击：google");
                            OnGoogleLogin();
                        }
                    });
                }
                        
    }


    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // initView first resets the fields to the last login account, then each saved value
        // replaces a field only if it is non-empty. A missing or empty key keeps what initView
        // set.
        if (null != savedInstanceState) {
            try {
                initView();
                mPtPwdEdittext.setText(TextUtils.isEmpty(savedInstanceState.getString("password")) ? mPtPwdEdittext.getText().toString() : savedInstanceState.getString("password"));
                mPtAccountEdittext.setText(TextUtils.isEmpty(savedInstanceState.getString("account")) ? mPtAccountEdittext.getText().toString() : savedInstanceState.getString("account"));
                mPtBtnRegAndLogin.setText(TextUtils.isEmpty(savedInstanceState.getString("btn_text")) ? mPtBtnRegAndLogin.getText().toString() : savedInstanceState.getString("btn_text"));
            } catch (Exception e) {
                DGGLogUtils.e("onSaveInstanceState", e);
            }
        }
    }

    /**
     * 保存临时变量（不给用户）
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the keys "password", "account" and "btn_text", which onViewStateRestored reads
        // back.
        if (null != outState) {
            try {
                outState.putString("password", String.valueOf(mPtPwdEdittext.getText()));
                outState.putString("account", String.valueOf(mPtAccountEdittext.getText()));
                outState.putString("btn_text", String.valueOf(mPtBtnRegAndLogin.getText()));
            } catch (Exception e) {
                DGGLogUtils.e("onSaveInstanceState", e);
            }
        }
    }

    /**
     * Resets the form: focus goes to the account field, the clear buttons are hidden, the fields
     * are filled from the last login account, the button label becomes pt_login and the password
     * is masked. The drop-down and show-password checkbox appear only when saved accounts exist.
     */
    private void initView() {
        mPtAccountEdittext.setFocusable(true);
        mPtAccountEdittext.setFocusableInTouchMode(true);
        mPtAccountEdittext.requestFocus();
        mPtPwdEdittext.clearFocus();
        mPtClearAccountInput.setVisibility(View.GONE);
        mPtClearPwdInput.setVisibility(View.GONE);
        // These setText calls fire the TextWatchers, which show the clear buttons again and set
        // the login button's enabled state from the prefilled text.
        mPtAccountEdittext.setText(CommonUtils.getInstance().getLastLoginAccount().getData().getAccount());
        mPtPwdEdittext.setText(CommonUtils.getInstance().getLastLoginAccount().getData().getPassword());

        //使光标移动尾部
        mPtAccountEdittext.setSelection(mPtAccountEdittext.getText().toString().length());
        mPtBtnRegAndLogin.setText(MResource.getIdByName(getActivity(), MResource.string,"pt_login"));
        mPtRelForgetPwd.setVisibility(View.VISIBLE);
        mPtPwdEdittext.setTransformationMethod(PasswordTransformationMethod.getInstance());//默认隐藏

        // A null or empty saved list hides both the drop-down arrow and the show-password
        // checkbox.
        if (mAccountlist != null && mAccountlist.size() > 0) {
            mPtBtnDropDown.setVisibility(View.VISIBLE);
            mptPwdDisplayCheckBox.setVisibility(View.VISIBLE);
        } else {
            mPtBtnDropDown.setVisibility(View.GONE);
            mptPwdDisplayCheckBox.setVisibility(View.GONE);
        }
    }



    @Override
    public void onResume() {
        super.onResume();
        DGGLogUtils.d("onResume");

    }

    @Override
    public void onPause() {
        super.onPause();
    }
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        DGGLogUtils.d("onAttach");
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
        DGGLogUtils.d("onAttachFragment");

    }

    /**
     * The empty text fires the account watcher, which hides the clear button and disables login.
     */
    public void OnClearAccountInput() {
        DGGLogUtils.d("OnClearAccountInput");
        mPtAccountEdittext.setText("");
    }

    /**
     * The password watcher then hides its clear button and disables login.
     */
    public void OnClearPwdInput() {
        DGGLogUtils.d("OnClearPwdInput");
        mPtPwdEdittext.setText("");
    }


    public void OnUserAgreement() {
        //跳转用户协议
        if(DGG_SDK.getInstance().getDynamicInfo() != null) {
            DGGLogUtils.d("OnUserAgreement" + "  url = " + DGG_SDK.getInstance().getDynamicInfo().getProtocol());
            DGG_SDK.showFragment(getActivity(), "webview_fragment", PTWebViewFragment.newInstance(DGG_SDK.getInstance().getDynamicInfo().getProtocol(),"","",""));
        }
    }

    private void OnAccountReg() {
        DGGLogUtils.d("点击账号注册");
        // Opens registration on top of this dialog without dismissing it, passing "login_fragment"
        // as the caller tag.
        DGG_SDK.showFragment(getActivity(), "reg_fragment", PTRegFragment.newInstance("login_fragment"));
    }

    private void OnForgetPwd() {
        // Unlike registration, this dismisses the login dialog before showing the password reset
        // screen.
        dismiss();
        DGG_SDK.showFragment(getActivity(), "forget_fragment", PTForgetPwdFragment.newInstance("login_fragment"));
    }

    public void OnRegAndLogin() {
        try {
            DGGLogUtils.d("OnRegAndLogin");

            String account = mPtAccountEdittext.getText().toString();
            String pwd = mPtPwdEdittext.getText().toString();
            // Validation mode 1 is used for login; a failed check returns without sending
            // anything.
            if (!CommonUtils.checkAccountInfo(account, pwd, 1))
                return;

            // Starts from the device map and sends the password twice, as password and repassword,
            // before doLogin adds func "login".
            HashMap<String, Object> params = MobileInfoUtil.getPhoneMap();
            params.put("account", account);
            params.put("password", pwd);
            params.put("repassword", pwd);
            doLogin(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts func "register" with type "1". An HTTP 200 response is parsed and stored in DGG_SDK;
     * on code 1 the credentials are saved and closeAllFragment is called. A non-200 response
     * stores its status as the code, a null response gives 1001 and an exception gives 1003. The
     * loading fragment is hidden in every case.
     */
    private void doRegister(final HashMap<String, Object> params) throws IOException {
        params.put("func", "register");
        params.put("type", "1");
        HttpUtils.httpPostString(CommonUtils.getRequestUrl(), params, new HttpUtils.HttpListener() {
            @Override
            protected void onPostGet(HttpResponse httpResponse) {
                super.onPostGet(httpResponse);
                AccountInfo accountInfo = new AccountInfo();
                try {
                    if (null != httpResponse) {
                        DGGLogUtils.d("doLogin httpResponse.getResponseBody() = " + httpResponse.getResponseBody());
                        if (httpResponse.getResponseCode() == 200) {
                            accountInfo = CommonUtils.encodeAccountInfo(httpResponse.getResponseBody());
                            DGG_SDK.getInstance().setPTAccountInfo(accountInfo);
                            if (accountInfo.getCode() == 1) {
                                // Saves func "login" with the account and password under the
                                // account name, and updateAccountToSp records the pair.
                                HashMap<String, Object> login_params = new HashMap<>();
                                login_params.put("func", "login");
                                login_params.put("account", params.get("account"));
                                login_params.put("password", params.get("password"));
                                CommonUtils.SaveParams((String) params.get("account"),login_params);
                                CommonUtils.getInstance().updateAccountToSp((String) params.get("account"), (String) params.get("password"),false);
                                DGG_SDK.getInstance().closeAllFragment(getFragmentManager());
                            }
                        } else {
                            accountInfo.setCode(httpResponse.getResponseCode());
                            accountInfo.setMsg("httpResponse.getResponseCode() != 200");
                        }
                    } else {
                        accountInfo.setCode(1001);
                        accountInfo.setMsg(getActivity().getResources().getString(MResource.getIdByName(getActivity(), MResource.string,"pt_network_error")));
                    }
                } catch (Exception e) {
                    DGGLogUtils.e("doLogin", e);
                    accountInfo.setCode(1003);
                    accountInfo.setMsg(e.getMessage());
                }
                DGG_SDK.hideFragment(getFragmentManager(), "loading_fragment");
                // A successful register whose is_email is "0" opens the screenshot fragment with
                // the new credentials.
                if (accountInfo.getCode() == 1 && accountInfo.getData().getIs_email().equals("0")) {
                    DGG_SDK.showFragment(getActivity(), "screenshot_fragment", PTScreeshopFragment.newInstance((String) params.get("account"),(String) params.get("password")));
                }
            }
        });
    }

    /**
     * Shows the loading fragment with the typed account, then posts func "login". Outcome codes
     * follow doRegister: the HTTP status, 1001 for no response, or 1003 for an exception. The
     * message is always toasted. On code 1, is_email "0" opens email binding; otherwise the
     * observer and loginSuccess run, and only if mObserver is set.
     */
    private void doLogin(final HashMap<String, Object> params) {
        params.put("func", "login");
        final PTLoadingAnimFragment ptLoadingAnimFragment = PTLoadingAnimFragment.newInstance(2,mPtAccountEdittext.getText().toString());
        DGG_SDK.showFragment(getActivity(), "loading_fragment", ptLoadingAnimFragment);
        HttpUtils.httpPostString(CommonUtils.getRequestUrl(), params, new HttpUtils.HttpListener() {
            @Override
            protected void onPostGet(HttpResponse httpResponse) {
                super.onPostGet(httpResponse);
                AccountInfo accountInfo = new AccountInfo();
                try {
                    // If the loading screen was marked for account switching, the flag is cleared
                    // and the response is dropped. Returning inside the try skips the hide, the
                    // toast and all later steps.
                    if (ptLoadingAnimFragment.isSwitchAccount()) {
                        ptLoadingAnimFragment.setSwitchAccount(false);
                        return;
                    }
                    if (null != httpResponse) {
                        DGGLogUtils.d("doLogin httpResponse.getResponseBody() = " + httpResponse.getResponseBody());
                        if (httpResponse.getResponseCode() == 200) {
                            accountInfo = CommonUtils.encodeAccountInfo(httpResponse.getResponseBody());
                            DGG_SDK.getInstance().setPTAccountInfo(accountInfo);
                            if (accountInfo.getCode() == 1) {
                                HashMap<String, Object> login_params = new HashMap<>();
                                login_params.put("func", "login");
                                login_params.put("account", params.get("account"));
                                login_params.put("password", params.get("password"));
                                CommonUtils.SaveParams((String) params.get("account"),login_params);
                                CommonUtils.getInstance().updateAccountToSp((String) params.get("account"), (String) params.get("password"),false);
                                // On success the stored parameters hold func "login" with the
                                // account and password, keyed by the account name, before
                                // closeAllFragment is called.
                                DGG_SDK.getInstance().closeAllFragment(getFragmentManager());
                            }
                        } else {
                            accountInfo.setCode(httpResponse.getResponseCode());
                            accountInfo.setMsg("httpResponse.getResponseCode() != 200");
                        }
                    } else {
                        accountInfo.setCode(1001);
                        accountInfo.setMsg(getActivity().getResources().getString(MResource.getIdByName(getActivity(), MResource.string,"pt_network_error")));
                    }
                } catch (Exception e) {
                    DGGLogUtils.e("doLogin", e);
                    accountInfo.setCode(1003);
                    accountInfo.setMsg(e.getMessage());
                }
                DGG_SDK.hideFragment(getFragmentManager(), "loading_fragment");
                if (null != accountInfo) {
                    Toast.makeText(getActivity(), accountInfo.getMsg(), Toast.LENGTH_SHORT).show();
                }
                // A successful login still goes to email binding when is_email is "0", and the
                // observer is not told in that case.
                if (accountInfo.getCode() == 1) {
                    if(accountInfo.getData().getIs_email().equals("0")){
                        DGG_SDK.showFragment(getActivity(), "bindemail_fragment", new PTBindEmailFragment());
                    }else {
                        if(DGG_SDK.getInstance().mObserver != null) {
                            DGG_SDK.getInstance().mObserver.OnLoginNotify(accountInfo);
                            DGG_SDK.getInstance().loginSuccess(getActivity(), accountInfo);
                        }
                    }
                }
            }
        });
    }

    /**
     * 创建游客账号
     */
    private void getGuestAccount() {
        // Posts func "create" with the device map to get a server-generated account. On code 1 the
        // returned account and password are sent to doRegister, which completes the sign-up. Any
        // other code is toasted.
        try {
            HashMap<String, Object> params = MobileInfoUtil.getPhoneMap();
            params.put("func", "create");
            DGGLogUtils.d("createGuestAccount params = " + params.toString());
            // The loading fragment is shown with an empty account because no account exists yet.
            DGG_SDK.showFragment(getActivity(), "loading_fragment", PTLoadingAnimFragment.newInstance(2,""));
            HttpUtils.httpPostString(CommonUtils.getRequestUrl(), params, new HttpUtils.HttpListener() {
                @Override
                protected void onPostGet(HttpResponse httpResponse) {
                    super.onPostGet(httpResponse);
                    AccountInfo accountInfo = new AccountInfo();
                    try {
                        if (null != httpResponse) {
                            DGGLogUtils.d("createGuestAccount httpResponse.getResponseBody() = " + httpResponse.getResponseBody());
                            if (httpResponse.getResponseCode() == 200) {
                                accountInfo = CommonUtils.encodeAccountInfo(httpResponse.getResponseBody());
                                if (accountInfo.getCode() == 1) {
                                    HashMap<String, Object> register_params = MobileInfoUtil.getPhoneMap();
                                    register_params.put("account", accountInfo.getData().getAccount());
                                    register_params.put("password", accountInfo.getData().getPassword());
                                    register_params.put("repassword", accountInfo.getData().getPassword());
                                    doRegister(register_params);
                                }else{
                                    Toast.makeText(getActivity(), accountInfo.getMsg(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {
                            // A null response sets code 0, so the check below hides the loading
                            // fragment.
                            accountInfo.setCode(0);
                            Toast.makeText(getActivity(),MResource.getIdByName(getActivity(), MResource.string,"pt_network_error"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        DGGLogUtils.e("getGuestAccount", e);
                    }
                    // On code 1 the loading fragment stays up, because doRegister hides it when
                    // its own request finishes.
                    if (null != accountInfo && accountInfo.getCode() != 1)
                        DGG_SDK.hideFragment(getFragmentManager(), "loading_fragment");
                }
            });
        } catch (Exception e) {
            DGGLogUtils.e("getGuestAccount", e);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * 显示ListPopupWindow
     */
    private void showListPopupWindow() {
        // A new popup and adapter are built on each open, using the shared saved-account list. Its
        // width is the anchor's current width plus pxToDp(25), and it is shifted by pxToDp(-10).
        mListPopupWindow = new ListPopupWindow(getActivity());
        adapter = new PopupWindowAdapter(getActivity(), mAccountlist);
        adapter.setCallBack(this);
        mListPopupWindow.setAdapter(adapter);
        mListPopupWindow.setWidth((int) (mPtRootRelEditText.getWidth() + ScreenUtils.pxToDp(getActivity(),25)));
        mListPopupWindow.setAnchorView(mPtRootRelEditText);//设置ListPopUpWindow的锚点，也就是弹出框的位置要站在哪个View的角度去显示(弹出框与 targetButton 对齐)
        mListPopupWindow.setHorizontalOffset((int) ScreenUtils.pxToDp(getActivity(),-10));//设置ListPopUpWindow的HorizontalOffset,就是让弹出框向左或向右偏移。

        //设置ListPopUpWindow的Modal,true的话，ListPopUpWindow会占用整个屏幕-除了ListPopUpWindow之外的地方都不能点击，弹出框之外的区域会有阴影。
        // false的话，ListPopUpWindow不会占用整个屏幕-除了ListPopUpWindow之外的地方也能点击，弹出框之外的区域没有阴影。可以设置一连串的动画让它显示或消失
        mListPopupWindow.setModal(true);
        // Modal means an outside tap dismisses the popup, and the dismiss listener below returns
        // the arrow to 0.
        mListPopupWindow.show();
        mListPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mPtBtnDropDown.setRotation(0f);
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The open popup is dismissed because its width came from the anchor's width at show time.
        // ChangeSize then resizes the labels for the new orientation.
        if(mListPopupWindow != null)
            mListPopupWindow.dismiss();
        ChangeSize();
    }

    @Override
    public void delAccount(int index, String acc) {
        // Called by the adapter after an account is removed. An emptied list closes the popup and
        // hides the arrow.
        if(null != mAccountlist && mAccountlist.size() == 0){
            if(null != mListPopupWindow)
                mListPopupWindow.dismiss();
            mPtBtnDropDown.setVisibility(View.GONE);
        }
        // If the removed account is the one in the field, both fields are cleared, and the
        // watchers then disable login.
        if(acc.equals(mPtAccountEdittext.getText().toString())){
            mPtAccountEdittext.setText("");
            mPtPwdEdittext.setText("");
        }
    }

    @Override
    public void selectAccount(int index) {
        // Fills the account at index from the shared list, moves the cursor to the end and loads
        // the password stored in SharedPreferences under that account name. The default is "" when
        // nothing is stored.
        mPtAccountEdittext.setText(mAccountlist.get(index));
        //使光标移动尾部
        mPtAccountEdittext.setSelection(mPtAccountEdittext.getText().toString().length());
        mPtPwdEdittext.setText((String) SharedPreferencesUtils.getParam(getActivity(), mPtAccountEdittext.getText().toString(), ""));
        // Dismissing fires the popup's listener, which returns the arrow to 0.
        mListPopupWindow.dismiss();
    }

    /**
     * google 登录
     */
    public void OnGoogleLogin(){

        DGGLogUtils.d("OnGoogleLogin");
        // Skipped when the fragment has no activity. Success sends the token and user id to
        // dothreelogin with func "google", and errors are only logged.
        if(getActivity() != null)
        GoogleLoginHelper.googleLogin(getActivity(), new GoogleLoginCallback() {
            @Override
            public void onSuccess(String token, String userId) {
                DGGLogUtils.d("OnGoogleLogin suess  :"+userId);
                HashMap<String, Object> params = MobileInfoUtil.getPhoneMap();
                params.put("access_token",token);
                params.put("func", "google");
                params.put("userId",userId);
                dothreelogin(params,userId);
            }

            @Override
            public void onError(String msg) {
                DGGLogUtils.d("OnGoogleLogin error  :"+msg);
            }
        });
    }

    /**
     * line 登录
     */
    public void OnLineLogin(){
        DGGLogUtils.d("OnLineLogin");
        // Same guard as Google login. Success goes to dothreelogin with func "line", and onError
        // does nothing.
        if(getActivity() != null)
            LineLoginHelper.lineLogin(getActivity(), new LineLoginCallback() {
                @Override
                public void onSuccess(String access_token, String userid) {
                    DGGLogUtils.d("line login succes   : "+userid);

                    HashMap<String, Object> params = MobileInfoUtil.getPhoneMap();
                    params.put("access_token", access_token);
                    params.put("func", "line");
                    params.put("userId",userid);
                    dothreelogin(params,userid);
                }

                @Override
                public void onError(String msg) {

                }
            });
    }

    /**
     * naver 登录
     */
    public void OnNaverLogin(){
        // Only logs the call; no login request is made.
        DGGLogUtils.d("OnNaverLogin");

    }

    /**
     * kakao 登录
     */
    public void OnKakaoLogin(){
        // Only logs the call; no login request is made.
        DGGLogUtils.d("OnKakaoLogin");

    }

    /**
     *  三方登陆
     */
    private void dothreelogin(final HashMap<String, Object> params,String userid) {
        // Posts the token, func and userId. On code 1 these three values plus the device map are
        // saved under the account name the server returned, and closeAllFragment runs. Outcome
        // codes follow doLogin (the HTTP status, 1001 or 1003). The loading fragment is hidden,
        // and the observer and loginSuccess are called with the AccountInfo whatever its code, as
        // long as mObserver is set.
        DGGLogUtils.d("dothreelogin func = " + params.get("func") + " userId = " + params.get("userId"));
        HttpUtils.httpPostString(CommonUtils.getRequestUrl(), params, new HttpUtils.HttpListener() {
            @Override
            protected void onPostGet(HttpResponse httpResponse) {
                super.onPostGet(httpResponse);
                AccountInfo accountInfo = new AccountInfo();
                try {
                    if (null != httpResponse) {
                        DGGLogUtils.d("doLogin httpResponse.getResponseBody() = " + httpResponse.getResponseBody());
                        if (httpResponse.getResponseCode() == 200) {
                            accountInfo = CommonUtils.encodeAccountInfo(httpResponse.getResponseBody());
                            DGG_SDK.getInstance().setPTAccountInfo(accountInfo);
                            if (accountInfo.getCode() == 1) {
                                HashMap<String, Object> login_params = MobileInfoUtil.getPhoneMap();
                                login_params.put("access_token", params.get("access_token"));
                                login_params.put("func", params.get("func"));
                                login_params.put("userId", params.get("userId"));
                                CommonUtils.SaveParams(accountInfo.getData().getAccount(),login_params);
                                DGG_SDK.getInstance().closeAllFragment(getFragmentManager());
                            }
                        } else {
                            accountInfo.setCode(httpResponse.getResponseCode());
                            accountInfo.setMsg("httpResponse.getResponseCode() != 200");
                        }
                    } else {
                        accountInfo.setCode(1001);
                        accountInfo.setMsg(getActivity().getResources().getString(MResource.getIdByName(getActivity(), MResource.string,"pt_network_error")));
                    }
                } catch (Exception e) {
                    DGGLogUtils.e("doLogin", e);
                    accountInfo.setCode(1003);
                    accountInfo.setMsg(e.getMessage());
                }
                DGG_SDK.hideFragment(getFragmentManager(), "loading_fragment");
                if(DGG_SDK.getInstance().mObserver != null) {
                    DGG_SDK.getInstance().mObserver.OnLoginNotify(accountInfo);
                    DGG_SDK.getInstance().loginSuccess(getActivity(), accountInfo);
                }
            }
        });
    }



    /**
     * Converts pixels to sp by dividing by scaledDensity, and adding 0.5 before truncation rounds
     * to the nearest whole sp. Example: 44 px at scaledDensity 3.0 gives 14.67 + 0.5 = 15.17,
     * which becomes 15.
     */
    public static int px2sp(Context context, float pxValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / fontScale + 0.5f);
    }
   public void ChangeSize(){
       // Only languages whose code contains "en" or "ko" are resized; others keep the layout
       // sizes. The single | evaluates both language checks.
       if (MobileInfoUtil.phoneLanguage().contains("en")|MobileInfoUtil.phoneLanguage().contains("ko")) {
           int noticeTextSize = 0, linkTextSize = 0;

           // Landscape uses the sp_12 and sp_15 dimens, and portrait uses sp_9 and sp_12.
           // getDimension returns pixels, so px2sp converts them back, because setTextSize with a
           // plain number expects sp. Any other orientation leaves both sizes at 0 and applies
           // them as 0.
           if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {// 横屏
               noticeTextSize = px2sp(getActivity(), getResources().getDimension(MResource.getIdByName(getActivity(), MResource.dimen, "sp_12")));
               linkTextSize = px2sp(getActivity(), getResources().getDimension(MResource.getIdByName(getActivity(), MResource.dimen, "sp_15")));

           } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {//竖屏
               noticeTextSize = px2sp(getActivity(), getResources().getDimension(MResource.getIdByName(getActivity(), MResource.dimen, "sp_9")));
               linkTextSize = px2sp(getActivity(), getResources().getDimension(MResource.getIdByName(getActivity(), MResource.dimen, "sp_12")));
           }
           mPtthreeline_Textview.setTextSize(noticeTextSize);
           mPtTxAccountReg.setTextSize(linkTextSize);
           mPtTxForgetPwd.setTextSize(linkTextSize);
       }
    }

    public void setDebugLog(){
        //连续点击开启调试日志
        System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
        mHits[mHits.length - 1] = SystemClock.uptimeMillis();
        // The switch fires when the oldest of the five taps is no more than DURATION ms old.
        // Example: taps at 0, 300, 600, 900 and 1200 ms give 0 >= 1200 - 2000, so debug mode turns
        // on. The initial zeros cannot pass once uptime exceeds DURATION, so five real taps are
        // needed.
        if (mHits[0] >= (SystemClock.uptimeMillis() - DURATION))
        {
            // Saves LOG_DUG as 1 in SharedPreferences and also enables debug logging for the
            // current session.
            SharedPreferencesUtils.setParam(getActivity(),"LOG_DUG",1);

            DGGLogUtils.setIsDebug(true);
            DGGLogUtils.d("您已在[" + DURATION + "]ms内连续点击[" + mHits.length + "]次了");
        }
    }

}
