package com.sh.androidptsdk.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.sh.androidptsdk.common.view.AdvancedWebView;
import com.sh.androidptsdk.utils.CommonUtils;
import com.sh.androidptsdk.utils.DGGLogUtils;
import com.sh.androidptsdk.utils.DGG_SDK;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

/**
 * Only the key listener is implemented; page events come from the WebViewClient and
 * WebChromeClient set in onCreateView.
 */
@SuppressLint("NewApi")
public class PTWebViewFragment2 extends DialogFragment implements OnKeyListener {

	private WebView mWebview = null;
	private String mUrl = "";
	private RelativeLayout rootLayout;
	private String productId = "";
	private String playerId = "";
	private String money = "";
	/**
	 * The current popup created by onCreateWindow, or null when none is open; onKey and
	 * onCloseWindow set it back to null after removing it from the layout.
	 */
	private WebView newWebview = null;

	/**
	 * Same argument keys as PTWebViewFragment, read back in onCreate.
	 */
	public static PTWebViewFragment2 newInstance(String url, String productId, String playerId, String money) {
		PTWebViewFragment2 f = new PTWebViewFragment2();
		Bundle args = new Bundle();
		args.putString("url", url);
		args.putString("productId", productId);
		args.putString("playerId", playerId);
		args.putString("money", money);
		f.setArguments(args);
		return f;
	}

	private List<AdvancedWebView> list = new ArrayList<AdvancedWebView>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Holo_Light_NoActionBar_Fullscreen);
		getActivity().setRequestedOrientation(DGG_SDK.getInstance().getOrientation());
		// Each getString yields null, not an empty string, when the bundle exists but lacks the
		// key.
		mUrl = getArguments() != null ? getArguments().getString("url") : "";
		productId = getArguments() != null ? getArguments().getString("productId") : "";
		playerId = getArguments() != null ? getArguments().getString("playerId") : "";
		money = getArguments() != null ? getArguments().getString("money") : "";
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// With both flags off, only onKey and the bridge decide when the dialog goes away on back
		// or outside touch.
		setCancelable(false);
		getDialog().setCanceledOnTouchOutside(false);
		getDialog().setOnKeyListener(this);
		rootLayout = new RelativeLayout(getActivity());
		LinearLayout.LayoutParams webview_lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		rootLayout.setLayoutParams(webview_lp);
		mWebview = new WebView(getActivity());
		mWebview.setLayoutParams(webview_lp);

		rootLayout.addView(mWebview);
		mWebview.loadUrl(mUrl);

		// Cleared here and set to true in onKey when back leaves the page.
		CommonUtils.getInstance().setCloseWebView(false);
		initWebview(mWebview);

		mWebview.setWebViewClient(new WebViewClient() {
			// 针对 http:// 和 https:// 协议的webview链接 [click]
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				if (url.startsWith("picpay://") || url.startsWith("amedigital://") || url.startsWith("hsbcpaymepay://")
						|| url.startsWith("gojek://") || url.startsWith("shopeeid://") || url.startsWith("grab://")
						|| url.startsWith("shopeemy://") || url.startsWith("open.dolfinwallet://")
						|| url.startsWith("intent://") || url.startsWith("momo://")) {
					Intent intent;
					try {
						Context context = view.getContext();
						intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
						if (intent != null) {
							// a page starts only what a browser link may: no named component or selector
							intent.addCategory(Intent.CATEGORY_BROWSABLE);
							intent.setComponent(null);
							intent.setSelector(null);
							// The WebView itself cannot open these schemes, so the navigation is
							// stopped before handing it off.
							view.stopLoading();
							// Resolving first avoids startActivity throwing when no installed app
							// handles the intent.
							if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
								context.startActivity(intent);
							} else {
								view.loadUrl(intent.getStringExtra("browser_fallback_url"));
							}
							return true;
						}
					} catch (URISyntaxException e) {
						DGGLogUtils.d("Can't resolve intent://", e);
					}
				}

				// Every other link, such as an https page, loads in this same view; returning true
				// keeps it from leaving for an outside browser.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
				// The default implementation cancels the authentication request.
				super.onReceivedHttpAuthRequest(view, handler, host, realm);
			}

		});
		mWebview.setWebChromeClient(new WebChromeClient() {

		 //针对webviewclick新开页面
	        @Override
	        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
	            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
	            // Keeps a single popup: an older one is taken off the screen before the new one
	            // replaces it.
	            if (newWebview != null) {
	                rootLayout.removeView(newWebview);
	            }
	            newWebview = new WebView(getActivity());
	            newWebview.setLayoutParams(lp);

	            // The popup gets the same settings but not the "pthy" bridge, which is added to
	            // mWebview only.
	            initWebview(newWebview);

	            newWebview.setWebChromeClient(new WebChromeClient() {
					@Override
					public void onCloseWindow(WebView window) {
						super.onCloseWindow(window);
						if (newWebview != null) {
							rootLayout.removeView(newWebview);
							newWebview = null;
						}
					}
				});

	            newWebview.setWebViewClient(new WebViewClient() {

	    			// 针对 http:// 和 https:// 协议的webview链接 [click]
	    			@Override
	    			public boolean shouldOverrideUrlLoading(WebView view, String url) {

	    				// Same scheme routing as the main view, plus a log line for each loaded
	    				// link.
	    				if (url.startsWith("picpay://") || url.startsWith("amedigital://") || url.startsWith("hsbcpaymepay://")
	    						|| url.startsWith("gojek://") || url.startsWith("shopeeid://") || url.startsWith("grab://")
	    						|| url.startsWith("shopeemy://") || url.startsWith("open.dolfinwallet://")
	    						|| url.startsWith("intent://") || url.startsWith("momo://")) {
	    					Intent intent;
	    					try {
	    						Context context = view.getContext();
	    						intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
	    						if (intent != null) {
	    							// a page starts only what a browser link may: no named component or selector
	    							intent.addCategory(Intent.CATEGORY_BROWSABLE);
	    							intent.setComponent(null);
	    							intent.setSelector(null);
	    							view.stopLoading();
	    							if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
	    								context.startActivity(intent);
	    							} else {
	    								view.loadUrl(intent.getStringExtra("browser_fallback_url"));
	    							}
	    							return true;
	    						}
	    					} catch (URISyntaxException e) {
	    						DGGLogUtils.d("Can't resolve intent://", e);
	    					}
	    				}

	    				view.loadUrl(url);
	    				DGGLogUtils.d("shouldOverrideUrlLoading2:" + url);
	    				return true;
	    			}

	    			@Override
	    			public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
	    				super.onReceivedHttpAuthRequest(view, handler, host, realm);
	    			}

	    		});
	            // Added after the main view, so the RelativeLayout draws it on top.
	            rootLayout.addView(newWebview);
	            // Putting the new view in the WebViewTransport and sending resultMsg binds it to
	            // the opener's request; returning true reports that a window was created.
	            WebView.WebViewTransport webviewTransport = (WebView.WebViewTransport) resultMsg.obj;
	            webviewTransport.setWebView(newWebview);
	            resultMsg.sendToTarget();

	            return true;
	        }

	        @Override
	        public void onCloseWindow(WebView view) {
	            super.onCloseWindow(view);
	        }

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// Hides the loading overlay once the main view reaches 100 percent.
				if (newProgress >= 100) {

					DGG_SDK.hideFragment(getFragmentManager(), "loading_fragment");
				}
			}
		});
		mWebview.addJavascriptInterface(new PtJsInterface(), "pthy");
		super.onCreateView(inflater, container, savedInstanceState);
		return rootLayout;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebview(WebView webView) {
		WebSettings settings = webView.getSettings();

		settings.setRenderPriority(RenderPriority.HIGH);

		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);

		// Raises the minimum over the current value, e.g. a minimum of 8 becomes 16.
		settings.setMinimumFontSize(settings.getMinimumFontSize() + 8);
		settings.setAllowFileAccess(false);

		settings.setTextSize(WebSettings.TextSize.NORMAL);

		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		settings.setDomStorageEnabled(true);
		// Together with setJavaScriptCanOpenWindowsAutomatically, this routes window opening to
		// onCreateWindow.
		settings.setSupportMultipleWindows(true);

	}

	public class PtJsInterface {
		@JavascriptInterface
		public void payCallBack(int resultCode, String resultObj) {
		}

		@JavascriptInterface
		public void closeView() {
			DGGLogUtils.d("closeView");
			PTWebViewFragment2.this.dismiss();
		}

		@JavascriptInterface
		public void closeView(String resultObj) {
			// Exact, case-sensitive match: any other string only dismisses, while a null argument
			// throws before dismiss.
			if (resultObj.equals("success")) {
				DGG_SDK.getInstance().purchase(productId, playerId, money);
			}
			PTWebViewFragment2.this.dismiss();
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Both views are destroyed; the popup only if one is still open.
		if (mWebview != null)
			mWebview.destroy();
		if (newWebview != null)
			newWebview.destroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mWebview != null) {
			// resumeTimers resumes JavaScript timers for every WebView in the process.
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
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			// Order of back steps: popup history, then closing the popup, then main history, then
			// hiding the fragment; e.g. a popup with no history is removed on the first press.
			if (newWebview != null) {
				if (newWebview.canGoBack()) {
					newWebview.goBack();
				} else {
					rootLayout.removeView(newWebview);
					newWebview = null;
				}
			} else if (mWebview != null && mWebview.canGoBack()) {
				mWebview.goBack();
			} else {
				CommonUtils.getInstance().setCloseWebView(true);
				DGG_SDK.hideFragment(getFragmentManager(), "webview_fragment");
			}
		}
		// Returns false in every case, even after going back; the dialog then sees the key, but as
		// it is not cancelable this does not dismiss it.
		return false;
	}

}
