package com.sh.androidptsdk.common.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A WebView that reports page and download events to one Listener (see setListener).
 */
public class AdvancedWebView extends WebView {

    /** Page and download events of the view. */
    public interface Listener {
        void onPageStarted(String url, Bitmap favicon);

        void onPageFinished(String url);

        /** The main page failed to load. */
        void onPageError(int errorCode, String description, String failingUrl);

        void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength,
                String contentDisposition, String userAgent);

        /** A link to a non-web address (e.g. intent:// or an app scheme), which the view does not load. */
        void onExternalPageRequest(String url);
    }

    public AdvancedWebView(Context context) {
        super(context);
    }

    /**
     * Installs a WebViewClient and a DownloadListener that forward to listener. Web links (http,
     * https) load in this view; any other link goes to onExternalPageRequest instead.
     *
     * @param activity the screen that hosts the view
     */
    public void setListener(Activity activity, final Listener listener) {
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                listener.onPageStarted(url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                listener.onPageFinished(url);
            }

            // Since API 23 the framework calls this one for main-frame errors only.
            @SuppressWarnings("deprecation")
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                listener.onPageError(errorCode, description, failingUrl);
            }

            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String scheme = Uri.parse(url).getScheme();
                if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                    return false;
                }
                listener.onExternalPageRequest(url);
                return true;
            }
        });
        setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                    long contentLength) {
                String fileName = URLUtil.guessFileName(url, contentDisposition, mimetype);
                listener.onDownloadRequested(url, fileName, mimetype, contentLength, contentDisposition, userAgent);
            }
        });
    }

    /** Detaches the view from its parent and frees it; call from the host's onDestroy. */
    public void onDestroy() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
        stopLoading();
        removeAllViews();
        destroy();
    }

    /**
     * Forwarded by the host fragment. This view starts no activity for result (it opens no file
     * chooser), so there is nothing to handle.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }
}
