/*
 * Shows a web page full-screen inside a dialog that the user cannot cancel, using an
 * AdvancedWebView that reports page start, finish and error back to this fragment through its
 * Listener callbacks. newInstance packs the URL and purchase details into arguments, onCreate
 * reads them back, and onCreateView builds the layout, configures the view and loads the URL. A
 * loading fragment tagged "loading_fragment" is shown or hidden as pages start, finish, fail or
 * reach full progress. Page script reaches the "pthy" bridge to close the dialog, and a "success"
 * result first starts a purchase with the stored product, player and amount.
 */
package com.sh.androidptsdk.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.sh.androidptsdk.common.view.AdvancedWebView;
import com.sh.androidptsdk.common.view.AdvancedWebView.Listener;
import com.sh.androidptsdk.utils.CommonUtils;
import com.sh.androidptsdk.utils.DGGLogUtils;
import com.sh.androidptsdk.utils.DGG_SDK;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements both the web view Listener, so page events arrive here, and the dialog key listener,
 * so the back key reaches onKey before the dialog's own handling.
 */
@SuppressLint("NewApi")
public class PTWebViewFragment extends DialogFragment implements Listener, OnKeyListener {

	private AdvancedWebView mWebview = null;
	private String mUrl = "";
	private RelativeLayout rootLayout;
	/**
	 * These three stay empty strings only without an arguments bundle; a bundle lacking a key
	 * makes getString return null.
	 */
	private String productId = "";
	private String playerId = "";
	private String money = "";

	/**
	 * Values go into the arguments bundle so they survive the framework recreating the fragment;
	 * onCreate reads them back by the same keys.
	 */
	public static PTWebViewFragment newInstance(String url, String productId, String playerId, String money) {
		PTWebViewFragment f = new PTWebViewFragment();
		Bundle args = new Bundle();
		args.putString("url", url);
		args.putString("productId", productId);
		args.putString("playerId", playerId);
		args.putString("money", money);
		f.setArguments(args);
		return f;
	}

	private AdvancedWebView newWebview = null;
	private List<AdvancedWebView> list = new ArrayList<AdvancedWebView>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The full-screen theme without action bar, plus the transparent window background set in
		// onCreateView, lets the web view cover the whole screen.
		setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Holo_Light_NoActionBar_Fullscreen);
		getActivity().setRequestedOrientation(DGG_SDK.getInstance().getOrientation());
		mUrl = getArguments() != null ? getArguments().getString("url") : "";
		productId = getArguments() != null ? getArguments().getString("productId") : "";
		playerId = getArguments() != null ? getArguments().getString("playerId") : "";
		money = getArguments() != null ? getArguments().getString("money") : "";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		DGGLogUtils.d("tag = " + getTag());
		// Must run before the dialog gets its content, which DialogFragment does only after
		// onCreateView returns.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Neither back nor an outside touch dismisses the dialog by itself; onKey decides what
		// back does.
		setCancelable(false);
		getDialog().setCanceledOnTouchOutside(false);
		getDialog().setOnKeyListener(this);
		rootLayout = new RelativeLayout(getActivity());
		LinearLayout.LayoutParams webview_lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		rootLayout.setLayoutParams(webview_lp);
		mWebview = new AdvancedWebView(getActivity());
		mWebview.setLayoutParams(webview_lp);

		rootLayout.addView(mWebview);
		// Settings, listener and bridge are attached before loadUrl so the first page already has
		// JavaScript, DOM storage and "pthy".
		initWebview();
		mWebview.loadUrl(mUrl);

		// Cleared here and set to true in onKey when back leaves the page.
		CommonUtils.getInstance().setCloseWebView(false);
		super.onCreateView(inflater, container, savedInstanceState);
		return rootLayout;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebview() {
		WebSettings settings = mWebview.getSettings();

		settings.setRenderPriority(RenderPriority.HIGH);

		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);

		// Raises the minimum over the current value, e.g. a minimum of 8 becomes 16.
		settings.setMinimumFontSize(settings.getMinimumFontSize() + 8);
		settings.setAllowFileAccess(false);

		settings.setTextSize(WebSettings.TextSize.NORMAL);
		mWebview.setVerticalScrollbarOverlay(true);

		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		settings.setDomStorageEnabled(true);
		settings.setSupportMultipleWindows(true);
		mWebview.setListener(getActivity(), this);
		mWebview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// Hides the loading overlay at 100 percent progress, independent of
				// onPageFinished.
				if (newProgress >= 100) {
					DGG_SDK.hideFragment(getFragmentManager(), "loading_fragment");
				}
			}
		});
		// Page script sees this object as "pthy"; only the @JavascriptInterface methods are
		// callable from it.
		mWebview.addJavascriptInterface(new PtJsInterface(), "pthy");
	}

	public class PtJsInterface {
		@JavascriptInterface
		public void payCallBack(int resultCode, String resultObj) {
		}

		@JavascriptInterface
		public void closeView() {
			DGGLogUtils.d("closeView");
			PTWebViewFragment.this.dismiss();
		}

		@JavascriptInterface
		public void closeView(String resultObj) {
			// Exact, case-sensitive match: any other string only dismisses, while a null argument
			// throws before dismiss.
			if (resultObj.equals("success")) {
				DGG_SDK.getInstance().purchase(productId, playerId, money);
			}
			PTWebViewFragment.this.dismiss();
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		release();
	}



	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mWebview != null)
			mWebview.onDestroy();
		// Destroys the web view once the fragment itself is destroyed.
		release();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mWebview != null) {
			// resumeTimers resumes JavaScript timers for every WebView in the process, not only
			// this one.
			mWebview.resumeTimers();
			mWebview.onResume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mWebview != null)
			mWebview.onPause();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Hands activity results on to the AdvancedWebView so it can consume results of activities
		// it started.
		if (mWebview != null)
			mWebview.onActivityResult(requestCode, resultCode, intent);
	}

	private void release() {
	}

	@Override
	public void onPageStarted(String url, Bitmap favicon) {
		// Pages under this prefix show the loading animation; any other page hides it, using the
		// fragment manager of the SDK's stored context rather than this fragment's.
		if (!url.startsWith("https://sdk.example:9443/single/player")) {
			DGG_SDK.hideFragment(((Activity) DGG_SDK.mContext).getFragmentManager(),
					"loading_fragment");
		} else {
			DGG_SDK.showFragment(getActivity(), "loading_fragment", new PTLoadingAnimFragment());
		}
	}

	@Override
	public void onPageFinished(String url) {
		DGG_SDK.hideFragment(getFragmentManager(), "loading_fragment");
	}

	@Override
	public void onPageError(int errorCode, String description, String failingUrl) {
		DGG_SDK.hideFragment(getFragmentManager(), "loading_fragment");
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Acting only on ACTION_UP keeps a single press from firing twice for its down and up
		// events.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			if (mWebview != null) {
				if (mWebview.canGoBack()) {
					mWebview.goBack();
					// Consumes the key after stepping back in history; the false returned below
					// lets the dialog see it, which does nothing since it is not cancelable.
					return true;
				}
			}
			CommonUtils.getInstance().setCloseWebView(true);
			DGG_SDK.hideFragment(getFragmentManager(), "webview_fragment");
		}
		return false;
	}

	@Override
	public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength,
			String contentDisposition, String userAgent) {
	}

	@Override
	public void onExternalPageRequest(String url) {
	}

}
