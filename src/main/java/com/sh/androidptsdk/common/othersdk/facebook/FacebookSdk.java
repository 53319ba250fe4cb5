/*
 * Provides Facebook login, link and photo sharing, and page opening through static state shared by
 * every instance. A CallbackManager must be supplied through setMcallbackManager before the
 * constructor runs, because the constructor registers the login callback on whatever manager is
 * set at that moment. The host Activity must forward its results through onActivityResult so that
 * manager can deliver login and share outcomes. Login success goes to the FacebookLoginCallback
 * stored by the latest constructor call. Photo sharing reports through a per-call
 * FacebookShareCallback and shows a warning dialog when the share dialog can't be shown.
 */
package com.sh.androidptsdk.common.othersdk.facebook;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.sh.androidptsdk.fragment.PTMainFragment;
import com.sh.androidptsdk.utils.DGGLogUtils;
import com.sh.androidptsdk.utils.DGG_SDK;
import com.sh.androidptsdk.utils.MResource;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import org.json.JSONObject;

/**
 * 提供FaceBook单点登录能力
 */

public class FacebookSdk {
    private static String[] permissionList = new String[]{"public_profile", "email"};
    private static CallbackManager mcallbackManager;
    private static LoginButton mloginbutton;
    /**
     * Static, so each new FacebookSdk replaces the receiver for all later login results, including
     * those from the static login method.
     */
    private static FacebookLoginCallback mcallback;
    /**
     * Created lazily by registerShareListener or share and then kept; shareimg uses its own local
     * dialog instead.
     */
    private static ShareDialog shareDialog;
    private static Activity mactivity;
    private static PTMainFragment mfragment;
    /**
     * Kept static so the close button's listener can dismiss whichever warning dialog was shown
     * last.
     */
    private static Dialog FBwarndialog;

    public static void setMcallbackManager(CallbackManager mcallbackManager) {
        FacebookSdk.mcallbackManager = mcallbackManager;
    }

    public FacebookSdk(FacebookLoginCallback callback) {
        mcallback = callback;
        setfacebook();
    }


    /**
     * 返回价格字符串中的数字部分
     *
     * @param price
     * @return
     */
    private static String getPrice(String price) {
        // Keeps only digits and dots in their original order, e.g. "US$4.99" gives "4.99" and
        // "1,200元" gives "1200"; null or empty input gives "0", while input with no digits gives
        // an empty string.
        if (TextUtils.isEmpty(price)) {
            return "0";
        }
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < price.length(); i++) {
            char item = price.charAt(i);
            if (item <= '9' && item >= '0') {
                sb.append(item);
            } else if (item == '.') {
                sb.append(item);
            }
        }
        return sb.toString();
    }


    public static void getKeyHash(Activity context) {
        try {
            PackageInfo info =
                    context.getPackageManager().getPackageInfo(context.getPackageName(),
                            PackageManager.GET_SIGNATURES);
            // Logs a Base64 SHA digest of each signing certificate, the key hash form Facebook's
            // app settings use; lookup or algorithm failures are only printed.
            for (Signature signature : info.signatures) {

                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                DGGLogUtils.d("hasekey =     " + Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    /**
     * 将登录/分享结果转交给CallbackManager
     * @param data
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data){
        // Without a manager the result is dropped, so login and share callbacks never fire.
        if(mcallbackManager!=null){
            mcallbackManager.onActivityResult(requestCode,resultCode,data);
        }
    }

    /**
     * facebook登录
     */
    public void setfacebook() {
        // Registers on the manager current at construction time; cancel and error are only logged,
        // so the caller's callback hears only about success.
        LoginManager.getInstance().registerCallback(mcallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                DGGLogUtils.d("登陆成功:..............");
                // Passes the token string and the user id as the two callback arguments.
                mcallback.onSuccess(loginResult.getAccessToken().getToken(),loginResult.getAccessToken().getUserId());
            }

            @Override
            public void onCancel() {
                DGGLogUtils.d("登录取消:");
            }

            @Override
            public void onError(FacebookException error) {
                DGGLogUtils.d("登陆失败:"+error.toString());
            }
        });
    }

    /**
     * 调起登录
     *
     * @param mactivity
     */
    public static void login(Activity mactivity) {
        // Logs the key hash on every login attempt before anything else.
        getKeyHash(mactivity);
        // A valid, unexpired token skips the dialog and is reported to the stored callback at
        // once, even when no manager is set.
        if (isLogin()) {
            mcallback.onSuccess(AccessToken.getCurrentAccessToken().getToken(),AccessToken.getCurrentAccessToken().getUserId());
            return;
        }
        if (mcallbackManager == null) {
            DGGLogUtils.d("Login: param loginCallback id null");
            return;
        }
        // Only public_profile is requested; the result comes back through onActivityResult to the
        // callback registered in setfacebook.
        LoginManager.getInstance().logInWithReadPermissions(mactivity, Arrays.asList("public_profile"));
    }

    /**
     * 获取Facebook昵称
     *
     * @param mcallback
     */
    private static void getNickName(FacebookLoginCallback mcallback) {
        // Asks the Graph API for the current user and reports the token with the profile name as
        // the second argument, which is an empty string when no JSON comes back.
        GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject jsonObject, GraphResponse response) {
                String name = "";
                if (jsonObject != null) {
                    name = jsonObject.optString("name");
                }
                mcallback.onSuccess(AccessToken.getCurrentAccessToken().getToken(), name);
            }
        });
        request.executeAsync();

    }


    /**
     * 返回是否已经登陆
     * @return true 已经登录 false 未登录
     */
    public static boolean isLogin() {
        final AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // A token that exists but has expired counts as logged out.
        return accessToken != null && !accessToken.isExpired();
    }

    /**
     * 调起注销操作
     */
    public static void logout() {
        // Does nothing when there is no valid token.
        if (isLogin()) {
            LoginManager.getInstance().logOut();
            DGGLogUtils.d("logout: facebook");
        }
    }

    /**
     * 分享回调注册事件
     */
    public static void registerShareListener(final Activity context, final WebView webView) {
        if (shareDialog == null) {
            shareDialog = new ShareDialog(context);
        }
        // Each call adds a callback to the shared dialog; success tells the page through the
        // JavaScript function and then finishes the Activity, and cancel or error finish it as
        // well.
        shareDialog.registerCallback(mcallbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                DGGLogUtils.d("onSuccess分享成功>>>>>> ");
                // loadUrl has to run on the UI thread, so it is posted; finish() is called right
                // after posting, not after the script runs.
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Formats to javascript:facebookShareSuccess('') with an empty argument.
                        String js = String.format("javascript:%s('%s')", "facebookShareSuccess", "");
                        webView.loadUrl(js);
                    }
                });
                context.finish();
            }

            @Override
            public void onCancel() {
                Log.i("fqSdk", "分享取消");
                context.finish();
            }

            @Override
            public void onError(FacebookException error) {
                Log.i("fqSdk", "分享失败");
                context.finish();
            }

        });
    }

    /**
     * 分享
     *
     * @param context
     * @param msgBody
     * @param shareUrl
     */
    public static void share(Activity context, String msgBody, String shareUrl) {
        // msgBody serves as both the quote and the hashtag text.
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(shareUrl))
                .setQuote(msgBody)
                .setShareHashtag(new ShareHashtag.Builder()
                        .setHashtag(msgBody)
                        .build()
                )
                .build();
        if (shareDialog == null) {
            shareDialog = new ShareDialog(context);
        }
        // Uses the static ShareDialog.show rather than the field instance; when a link dialog
        // can't be shown the call does nothing and reports nothing.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            // 为客户端分享内容
            ShareDialog.show(context, content);
        }

    }

    /**
     * 图片
     *
     * @param context
     */
    public static void shareimg(Activity context, Bitmap bitmap, final FacebookShareCallback shareCallback) {

        // Create the SharePhoto
        SharePhoto photo = new SharePhoto.Builder()
                .setBitmap(bitmap)
                .build();

        // The hashtag is built with no tag set.
        SharePhotoContent content = new SharePhotoContent.Builder()
                .addPhoto(photo)
                .setShareHashtag(new ShareHashtag.Builder()
                        .build())
                .build();

        // A fresh dialog per call keeps each shareCallback tied to its own share; results still
        // arrive only through onActivityResult and the shared manager.
        ShareDialog shareDialog = new ShareDialog(context);

        if (ShareDialog.canShow(SharePhotoContent.class)) {
            shareDialog.registerCallback(mcallbackManager, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    DGGLogUtils.d("fb shareimg success");
                    shareCallback.onSuccess();
                }

                @Override
                public void onCancel() {
                    DGGLogUtils.d("fb shareimg cancel");
                    shareCallback.onCancel();
                }

                @Override
                public void onError(FacebookException error) {
                    DGGLogUtils.d("fb sharimg error："+error.getMessage());
                    shareCallback.onError(error.getMessage());
                }
            });
            // AUTOMATIC lets the SDK choose between the native app and web modes.
            shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
        } else {
            DGGLogUtils.d("Not support share dialog：");
            // The error goes to the caller first; the warning dialog then appears only if its
            // title is configured.
            shareCallback.onError("Not support share dialog：");
            showFBWarnDialog(context);
        }


    }


    public static void OpenFbPage(Context context) {

        // The page URL comes from DGG_SDK's dynamic info; a null or empty value skips the jump
        // entirely.
        String fbpageurl = DGG_SDK.getInstance().getDynamicInfo().getOpenfbpageurl();
        if(!TextUtils.isEmpty(fbpageurl)) {
            // 如果安装facebook，通过url+page id的形式跳转到facebook
            DGGLogUtils.d("fb:"+fbpageurl);
            // context is typed Context here, so the Context overload of OpenFbUrl is chosen.
            OpenFbUrl(context,fbpageurl);
        }

    }

    public static void OpenFbUrl(Context context ,String fburl) {

        try {
            Uri uri = null;
            // Throws NameNotFoundException when the Facebook app isn't installed, which lands in
            // the catch and opens the URL in a browser instead.
            int versionCode = context.getPackageManager().getPackageInfo("com.facebook.katana", 0).versionCode;
            if (versionCode >= 3002850) { // newer versions of fb app
                fburl = fburl.toLowerCase().replace("www.","m.");
                if(!fburl.startsWith("https")){

                    fburl = "https://"+fburl;
                }
                uri = Uri.parse("fb://facewebmodal/f?href=" + fburl);
            } else { // older versions of fb app
                uri = Uri.parse("fb://page" + fburl.substring(fburl.lastIndexOf("/")));
            }
            DGGLogUtils.d("startFacebook: uri = " + uri.toString());
            // If this throws, the fallback opens fburl, which the newer-version branch may already
            // have rewritten.
            context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (Throwable e) {
            // 如果没有安装facebook，根据url形式跳转到浏览器
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(fburl)));
        }

    }

    /**
     * 警告弹框
     *
     * @param activity
     */
    public static void showFBWarnDialog(final Activity activity) {


        // The dialog appears only when dynamic info has comment info with a non-empty title;
        // otherwise the call does nothing.
        if (DGG_SDK.getInstance().getDynamicInfo().getCommentInfo() != null && !TextUtils.isEmpty(DGG_SDK.getInstance().getDynamicInfo().getCommentInfo().getTitle())) {
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            LayoutInflater mInflater = LayoutInflater.from(activity);
            // Layout and view ids are looked up by name through MResource.
            View commentviewlayout = mInflater.inflate(MResource.getIdByName(activity, MResource.layout, "common_pt_warn"), null);

            TextView close = commentviewlayout.findViewById(MResource.getIdByName(activity, MResource.id, "pt_warn_close"));
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (FBwarndialog != null) {
                        FBwarndialog.dismiss();
                    }
                }
            });
            // Each call builds a new dialog and overwrites the static field, so the close button
            // dismisses the most recent one.
            FBwarndialog = new Dialog(activity);
            FBwarndialog.setContentView(commentviewlayout);
            FBwarndialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            FBwarndialog.setCanceledOnTouchOutside(false);
            FBwarndialog.show();
            if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) { // 横屏
                Log.i("info","landscape");
                // Landscape width is 60% of the screen width, e.g. 1920 px gives 1152 px, with
                // height wrapping content; the size is set after show().
                FBwarndialog.getWindow().setLayout((int) (dm.widthPixels * 0.6), RelativeLayout.LayoutParams.WRAP_CONTENT);
            } else if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) { // 竖屏
                Log.i("info","portrait");
                // Portrait width is 80%, e.g. 1080 px gives 864 px; any other orientation value
                // leaves the dialog at its default size.
                FBwarndialog.getWindow().setLayout((int) (dm.widthPixels * 0.8), RelativeLayout.LayoutParams.WRAP_CONTENT);
            }
        }


    }

    /**
     * 打开Facebook链接
     * @param context
     * @param url
     */
    public static void OpenFbUrl(Activity context ,String url) {

        try {
            Uri uri = null;
            // Chosen when the argument's static type is Activity; it rewrites the URL and falls
            // back to a browser exactly as the Context version does.
            int versionCode = context.getPackageManager().getPackageInfo("com.facebook.katana", 0).versionCode;
            if (versionCode >= 3002850) { // newer versions of fb app
                url = url.toLowerCase().replace("www.","m.");
                if(!url.startsWith("https")){

                    url = "https://"+url;
                }
                uri = Uri.parse("fb://facewebmodal/f?href=" + url);
            } else { // older versions of fb app
                uri = Uri.parse("fb://page" + url.substring(url.lastIndexOf("/")));
            }
            DGGLogUtils.d("startFacebook: uri = " + uri.toString());
            context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (Throwable e) {
            // 如果没有安装facebook，根据url形式跳转到浏览器
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }

    }
}
