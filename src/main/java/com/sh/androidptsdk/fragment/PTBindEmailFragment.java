/*
 * Shows a dialog that lets a logged-in player attach an email address to the account: the user
 * types an email, asks for a verification code, then submits the email and the code. onCreateView
 * inflates the layout by resource name, wires the buttons and text watchers, and initView picks a
 * close or a back button from the "location" argument. getEmailVfCode and doBindEmail each show a
 * loading fragment, post a parameter map from MobileInfoUtil.getPhoneMap to
 * CommonUtils.getRequestUrl(), toast the server's "msg" and hide the loader. When a bind returns
 * code 1, the email is stored on the shared account info, the SDK observer is notified, all
 * fragments are closed and login success is reported.
 */
package com.sh.androidptsdk.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.sh.androidptsdk.adapter.PopupWindowAdapter;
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

public class PTBindEmailFragment extends PTBaseDialogFragment implements DialogInterface.OnKeyListener {
	private ImageButton mPtBtnRegBack = null;
	private ImageButton mPtBtnRegClose = null;
	private EditText mPtAccountEdittext = null;
	private ImageButton mPtClearAccountInput = null;
	private EditText mPtVfCodeEdittext = null;
	private Button mPtBtnRegAndLogin = null;
	private TextView mPtGetEmailCode = null;
	private TextView mPtReNoticText = null;
	private ImageView mPtClearVfCodeInput = null;

	private ListPopupWindow mListPopupWindow = null;
	private PopupWindowAdapter adapter = null;
	
	/**
	 * A value of 0 means the dialog was opened during login, so the close button is shown and
	 * OnClose finishes the login; any other value shows the back button instead.
	 */
	private int mlocation = 0;
	/**
	 * Down time of the last back-key event that was acted on. The down and up events of one press
	 * share a down time, so OnBack runs only once per press.
	 */
	private long mDownTime = 0;
	private String mlastFragmentTag;
	private TimeCount time;//获取邮箱验证码后一分钟后才能再点击
	
	private String tempAccount = "";
	private String tempPwd = "";
	
	/**
	 * Puts the tag and location into the arguments bundle so they survive recreation; onCreate
	 * reads them back.
	 */
	static PTBindEmailFragment newInstance(String lastFragmentTag ,int location) {
		PTBindEmailFragment fragment = new PTBindEmailFragment();
	    Bundle args = new Bundle();
	    DGGLogUtils.d("location=="+location);
	    args.putInt("location", location);
	    args.putString("lastFragmentTag", lastFragmentTag);
	    fragment.setArguments(args);
	    return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no arguments, mlocation stays 0 (login mode with the close button) and
		// mlastFragmentTag stays null.
		if (getArguments() != null) {
			mlocation = getArguments().getInt("location");
			mlastFragmentTag = getArguments().getString("lastFragmentTag");
			DGGLogUtils.d("獲取到的location====="+mlocation);
		}
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Drops the title bar and makes the window background transparent so only the inflated
		// layout shows. Because the dialog is not cancelable, the back key and outside touches do
		// not dismiss it, so leaving goes through OnBack or OnClose.
		this.getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);  
		this.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		this.setCancelable(false);
		this.getDialog().setCanceledOnTouchOutside(false);
		// The layout and view ids are resolved by name at runtime through MResource, not through
		// generated R constants.
		View view = inflater.inflate(MResource.getIdByName(getActivity(), MResource.layout, "fragment_pt_bindemail"), null);
	    
		mPtBtnRegBack = view.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_btn_reg_back"));
		mPtBtnRegClose = view.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_btn_reg_close"));
		mPtAccountEdittext = view.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_phone_edittext"));
		mPtClearAccountInput = view.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_clear_phone_input"));
		mPtClearVfCodeInput = view.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_clear_vf_code_input"));
		mPtVfCodeEdittext = view.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_edittext_vf_code"));
		mPtGetEmailCode = view.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_tx_get_vf_code"));
		mPtBtnRegAndLogin = view.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_btn_reg"));
		mPtReNoticText = view.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_real_notic"));
		
		// initView toggles the two header buttons found above, so it must run after these lookups.
		initView();
		
		mPtBtnRegBack.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				OnBack();
			}
		});
		
		mPtBtnRegClose.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				OnClose();
			}
		});
	
	mPtClearAccountInput.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			OnClearAccountInput();
		}
	});
	mPtClearVfCodeInput.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			OnClearVfCode();
			
		}
	});
	
	mPtGetEmailCode.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			getEmailVfCode();
			
		
		}
	});
	
	
	
	mPtBtnRegAndLogin.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			OnRegAndLogin();
		}
	});
	

		mPtAccountEdittext.addTextChangedListener(new TextWatcher() {
			private int selectionStart;
			private int selectionEnd;
			private CharSequence temp;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(s.length() !=0) {
					mPtClearAccountInput.setVisibility(View.VISIBLE);
				} else {
					mPtClearAccountInput.setVisibility(View.GONE);
				}
				
				
				if (!TextUtils.isEmpty(mPtAccountEdittext.getText().toString())) {
					if (!TextUtils.isEmpty(mPtVfCodeEdittext.getText().toString())) {
						mPtBtnRegAndLogin.setEnabled(true);
					}
					else {
						mPtBtnRegAndLogin.setEnabled(false);
					}
				}
				else {
					mPtBtnRegAndLogin.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				temp = s;
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// Mirrors the email watcher, so typing in either field re-checks the submit button rule.
		mPtVfCodeEdittext.addTextChangedListener(new TextWatcher() {
			private int selectionStart;
			private int selectionEnd;
			private CharSequence temp;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() != 0) {
					mPtClearVfCodeInput.setVisibility(View.VISIBLE);
				} else {
					mPtClearVfCodeInput.setVisibility(View.GONE);
				}
				
				
				if (!TextUtils.isEmpty(mPtAccountEdittext.getText().toString())) {
					if (!TextUtils.isEmpty(mPtVfCodeEdittext.getText().toString())) {
						mPtBtnRegAndLogin.setEnabled(true);
					}
					else {
						mPtBtnRegAndLogin.setEnabled(false);
					}
				}
				else {
					mPtBtnRegAndLogin.setEnabled(false);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				temp = s;
			}

			@Override
			public void afterTextChanged(Editable s) {

				selectionStart = mPtVfCodeEdittext.getSelectionStart();
				selectionEnd = mPtVfCodeEdittext.getSelectionEnd();
				
				
			}
		});


		// The base implementation is called for its side effects; its return value is ignored and
		// the layout inflated here is returned.
		super.onCreateView(inflater, container, savedInstanceState);
		
		initView();



		
		return view;
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		
		// Restores the email text and the submit button label written by onSaveInstanceState. An
		// empty saved value keeps what the view already holds. setText fires the watcher, so the
		// clear icon and button state follow the restored text.
		if(savedInstanceState != null ) {
			try {
				String username 	= savedInstanceState.getString("account");
				String btn_text 	= savedInstanceState.getString("btn_text");
				mPtAccountEdittext.setText(TextUtils.isEmpty(username) ? mPtAccountEdittext.getText().toString() : savedInstanceState.getString("account"));
				mPtBtnRegAndLogin.setText(TextUtils.isEmpty(btn_text) ? mPtBtnRegAndLogin.getText().toString() : savedInstanceState.getString("btn_text"));
				initView();
			} catch (Exception e) {
				DGGLogUtils.e("onSaveInstanceState", e);
			}
		}
		
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		
		// The keys "account" and "btn_text" must match the ones read in onViewStateRestored.
		if(outState != null ) {
			try {
				outState.putString("account", String.valueOf(mPtAccountEdittext.getText()));
				outState.putString("btn_text", String.valueOf(mPtBtnRegAndLogin.getText()));
			} catch (Exception e) {
				DGGLogUtils.e("onSaveInstanceState", e);
			}
		}
	}
	
	
	
	/**
	 * Chooses the header button from mlocation: 0 shows close and hides back, and anything else
	 * does the reverse.
	 */
	private void initView() {
		if (mlocation == 0) {
			
			mPtBtnRegClose.setVisibility(View.VISIBLE);//关闭按钮设置为显示
			mPtBtnRegBack.setVisibility(View.GONE);
			
		}else {
			mPtBtnRegClose.setVisibility(View.GONE);
			mPtBtnRegBack.setVisibility(View.VISIBLE);//返回按钮设置为显示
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
	 * Acts only on a back-key event whose down time differs from the last one handled, then calls
	 * OnBack and returns false. Every other key returns true.
	 */
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

		DGGLogUtils.d("onKey");

		if (keyCode == KeyEvent.KEYCODE_BACK && mDownTime != event.getDownTime()) {
			mDownTime = event.getDownTime();
			OnBack();

			return false;
		}
		return true;
	}

	/**
	 *  返回屏显原来状态
	 */
	public void OnBack() {
		DGGLogUtils.d("OnBack    ==" + mlocation);
		// Dismisses this dialog first, then shows the previous fragment again using the tag and
		// instance the base class keeps.
		dismiss();
		DGG_SDK.showFragment(getActivity(), getLastFragmentTag(), getLastFragment());
	}

	/**
	 *  关闭绑定邮箱界面
	 */
	public void OnClose() {
		// Skipping the bind still completes login, but only in login mode (location 0) and only
		// when an observer is registered. In that case the current account info is reported, every
		// fragment is closed and loginSuccess runs. Otherwise the dialog is just dismissed.
		DGGLogUtils.d("OnClose    ==" + mlocation);
		dismiss();
		if(mlocation == 0) {//登录时的关闭
			if (DGG_SDK.getInstance().mObserver != null) {
				DGG_SDK.getInstance().mObserver.OnLoginNotify(
						DGG_SDK.getInstance().getPTAccountInfo());
				
				// 关闭全部Fragment
				DGG_SDK.getInstance().closeAllFragment(getFragmentManager());
				
				DGG_SDK.getInstance().loginSuccess(getActivity(), DGG_SDK.getInstance().getPTAccountInfo());
			}
		}
		
	}

	/**
	 * 清除账号输入
	 */
	public void OnClearAccountInput() {
		DGGLogUtils.d("OnClearAccountInput");
		mPtAccountEdittext.setText("");
	}
	
	
//邮箱验证码清除
	public void OnClearVfCode() {
		DGGLogUtils.d("OnClearAccountInput");
		mPtVfCodeEdittext.setText("");
	}

	/**
	 * 清除密码输入
	 */
	public void OnClearPwdInput() {
		DGGLogUtils.d("OnClearPwdInput");
	}

	/**
	 * 用户协议
	 */
	public void OnUserAgreement() {

		if( DGG_SDK.getInstance().getDynamicInfo() != null ) {
			DGGLogUtils.d("OnUserAgreement  url = " + DGG_SDK.getInstance().getDynamicInfo().getProtocol());
			DGG_SDK.showFragment(getActivity(), "webview_fragment", PTWebViewFragment.newInstance(
					DGG_SDK.getInstance().getDynamicInfo().getProtocol(), "", "", ""));
		}
		
	}

	/**
	 * 忘记密码
	 */
	private void OnForgetPwd() {
		dismiss();
	}
	
	
	//提交绑定邮箱
	public void OnRegAndLogin() {
		// Sends the logged-in account name together with the typed code and email; doBindEmail
		// adds the "func" key. If the account info or its data is null, the resulting exception is
		// caught here and only its stack trace is printed.
		try {
			DGGLogUtils.d("bindemail");
			String email = mPtAccountEdittext.getText().toString();
			String code = mPtVfCodeEdittext.getText().toString();
			
			HashMap<String, Object> phonemap = MobileInfoUtil.getPhoneMap();
			phonemap.put("account", DGG_SDK.getInstance().getPTAccountInfo().getData().getAccount());
			phonemap.put("code", code);
			phonemap.put("email", email);

			doBindEmail(phonemap);
			
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	
	private void OnAccountReg() {

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	/**
	 * 获取邮箱验证码
	 */

	private void getEmailVfCode() {
		// Requests a code with func "code", sending the typed email text under the key "account".
		HashMap<String, Object> paramsMap = MobileInfoUtil.getPhoneMap();
		paramsMap.put("func", "code");
		paramsMap.put("account", mPtAccountEdittext.getText().toString());
		
		DGGLogUtils.d("getEmailVfCode params = " + paramsMap.toString());
		DGG_SDK.showFragment(getActivity(), "loading_fragment", PTLoadingAnimFragment.newInstance(2, ""));
		HttpUtils.httpPostString(CommonUtils.getRequestUrl(), paramsMap, new HttpUtils.HttpListener() {
			
			@Override
			protected void onPostGet(HttpResponse httpResponse) {
				
				try {
					if (httpResponse != null) {
						DGGLogUtils.d("getVfCode httpResponse.getResponseBody() = " + httpResponse.getResponseBody());
						if (httpResponse.getResponseCode() == 200) {
							// A missing "code" reads as -1 and a missing "msg" as an empty toast.
							// A non-200 status shows no toast at all.
							int code = JSONUtils.getInt(httpResponse.getResponseBody(), "code", -1);
							String msg = JSONUtils.getString(httpResponse.getResponseBody(), "msg", "");
							Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
							if (code == 1) {
								
								// Only code 1 starts the countdown: 60 * 1000L = 60000 ms on the
								// get-code text view before it can be pressed again.
								time = new TimeCount(getActivity(), 60 * 1000L, mPtGetEmailCode, 2);// 验证码按钮按下后，过一分钟才可以再按
								time.start();
								
							}
							
						}
					} else {
						// A null response shows the network error string resource instead.
						Toast.makeText(getActivity(),
								MResource.getIdByName(getActivity(), MResource.string, "pt_network_error"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					DGGLogUtils.e("getVfCode", e);
				}
				
				// This runs after the try/catch, so the loader is hidden even if parsing or a
				// toast throws.
				DGG_SDK.hideFragment(getFragmentManager(), "loading_fragment");
			}
		});
	}
	
	
	// 提交绑定邮箱请求
		private void doBindEmail(final HashMap<String, Object> paramsMap) {
			
			// Adds the action key to the caller's map in place, on top of the device fields,
			// account, code and email put there by OnRegAndLogin.
			paramsMap.put("func", "bindEmail");
			
			// 发送http请求
			DGGLogUtils.d("doBindEmail params = " + paramsMap.toString());
			
			DGG_SDK.showFragment(getActivity(), "loading_fragment", PTLoadingAnimFragment.newInstance(2, ""));
			
			HttpUtils.httpPostString(CommonUtils.getRequestUrl(), paramsMap, new HttpUtils.HttpListener() {
				
				@Override
				protected void onPostGet(HttpResponse httpResponse) {
					try {
						if (httpResponse != null) {
							DGGLogUtils.d("doBindEmail httpResponse.getResponseBody() = " + httpResponse.getResponseBody());
							if (httpResponse.getResponseCode() == 200) {
								int code = JSONUtils.getInt(httpResponse.getResponseBody(), "code", -1);
								String msg = JSONUtils.getString(httpResponse.getResponseBody(), "msg", "");
								Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
								// Even when code is 1, nothing beyond the toast happens unless an
								// observer is registered. Otherwise the submitted email is saved
								// through setIs_email before the observer sees the account info,
								// and only then are the fragments closed and login success
								// reported.
								if (code == 1) {
									// 通知目标设备登录成功
									if (DGG_SDK.getInstance().mObserver != null) {
										DGG_SDK.getInstance().getPTAccountInfo().getData().setIs_email((String) paramsMap.get("email"));
										DGG_SDK.getInstance().mObserver.OnLoginNotify(DGG_SDK.getInstance().getPTAccountInfo());
										
										// 关闭全部Fragment
										DGG_SDK.getInstance().closeAllFragment(getFragmentManager());
										
										DGG_SDK.getInstance().loginSuccess(getActivity(), DGG_SDK.getInstance().getPTAccountInfo());
									}
									
								}
							}
						} else {
							Toast.makeText(getActivity(),
									MResource.getIdByName(getActivity(), MResource.string, "pt_network_error"),
									Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						DGGLogUtils.e("getVfCode", e);
					}
					
					// Runs on every path, including a null response and a caught exception, so the
					// loading fragment never stays up.
					DGG_SDK.hideFragment(getFragmentManager(), "loading_fragment");
				}
			});
		}
}
