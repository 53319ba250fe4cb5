/*
 * Shows a dialog with customer-service contact details and a single back button. The back button
 * and the back key both route to OnBack, which dismisses the dialog and reshows the fragment
 * recorded by the base class. CreateTextView adds grey, left-aligned text lines to the cs_lin
 * container one string at a time.
 */
package com.sh.androidptsdk.fragment;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sh.androidptsdk.utils.DGGLogUtils;
import com.sh.androidptsdk.utils.DGG_SDK;
import com.sh.androidptsdk.utils.MResource;

public class PTContactServicesFragment extends PTBaseDialogFragment implements DialogInterface.OnKeyListener {

	private ImageButton 					mPtBtnBack = null;
	private LinearLayout                    mPtCsLinearLayout = null;
	private ScrollView                      mPtCsScrollView = null;
	private long mDownTime = 0;


	/**
	 * Only the previous fragment's tag is passed; unlike the bind-email dialog there is no
	 * location argument.
	 */
	public static PTContactServicesFragment newInstance(String lastFragmentTag) {
		PTContactServicesFragment fragment = new PTContactServicesFragment();
	    Bundle args = new Bundle();
	    args.putString("lastFragmentTag", lastFragmentTag);
	    fragment.setArguments(args);
	    return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		this.getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);                                                                                           

		this.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Touches outside the dialog do not close it; the back key is handled by onKey, which is
		// registered below.
		this.getDialog().setCanceledOnTouchOutside(false);
		
		View view = inflater.inflate(MResource.getIdByName(getActivity(), MResource.layout, "fragment_pt_contact_services"), null);
		
		initView(view);
		// Registers this fragment as the key listener, so back-key presses reach onKey instead of
		// the dialog's default handling.
		this.getDialog().setOnKeyListener(this);
		
		return view;
	}

	private void initView(View view) {
		mPtBtnBack = view.findViewById(MResource.getIdByName(getActivity(), MResource.id, "pt_btn_reg_back"));
		mPtCsLinearLayout = view.findViewById(MResource.getIdByName(getActivity(), MResource.id, "cs_lin"));
		mPtCsScrollView = view.findViewById(MResource.getIdByName(getActivity(), MResource.id, "cs_ScrollView"));
		// Precondition: the dynamic info must already be loaded, because getCs is called on it
		// directly.
		DGGLogUtils.d("客服:" + DGG_SDK.getInstance().getDynamicInfo().getCs());
		
		mPtBtnBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				OnBack();
			}
		});
	}

	/**
	 * Must be called only after onCreateView, since mPtCsLinearLayout is assigned in initView.
	 * Each call appends one more wrap-content TextView below the earlier ones.
	 */
	public void CreateTextView(String string) {
		
		TextView  mtextView = new TextView(getActivity());  
		mtextView.setGravity(Gravity.LEFT);  
		mtextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));  
		mtextView.setTextColor(Color.parseColor("#606060"));  
		mtextView.setText(string);  
		mPtCsLinearLayout.addView(mtextView);  
		
	}		
	/*********************** Fragment 生命周期处理 *******************************/
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/*********************** 事件响应 *******************************/
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		
		DGGLogUtils.d("onKey");
		
		// The down and up events of one press share a down time, so comparing it with mDownTime
		// runs OnBack once per press. Returning true marks that event as handled, and other keys
		// return false.
		if (keyCode == KeyEvent.KEYCODE_BACK && mDownTime != event.getDownTime()) {
			mDownTime = event.getDownTime();
			OnBack();
			
			return true;
		}
		return false;
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	private void OnBack() {
		// The dialog is dismissed before the previous fragment is shown again.
		dismiss();
		DGG_SDK.showFragment(getActivity(), getLastFragmentTag(), getLastFragment());
		
	}
	
}
