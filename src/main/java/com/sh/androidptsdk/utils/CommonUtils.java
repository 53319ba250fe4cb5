/*
 * Groups helpers for the SDK's account flow: request signing, parsing server JSON into
 * AccountInfo, PayInfo and DynamicInfo, keeping saved accounts and relogin data in shared
 * preferences, saving a view's screenshot to the gallery, and auto-login. initDynamicInfo and
 * Autologin send requests, parse the replies with the encode methods and hand the results to
 * DGG_SDK, which also supplies the context, game id and market id. Saved accounts are kept as one
 * '#'-joined string under "pt_account", newest first, with each password stored under its own
 * account name. updateAccountToSp must run before getLastLoginAccount or getSaveAccountList can
 * see an account. Per-instance state (web view flag, pay throttle time) is reached through the
 * getInstance singleton, while dynamicInfo is static.
 */
package com.sh.androidptsdk.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.sh.androidptsdk.common.entity.AccountInfo;
import com.sh.androidptsdk.common.entity.DynamicInfo;
import com.sh.androidptsdk.common.entity.PayInfo;
import com.sh.androidptsdk.common.util.AppUtils;
import com.sh.androidptsdk.common.util.FileUtils;
import com.sh.androidptsdk.common.util.HttpUtils;
import com.sh.androidptsdk.common.util.JSONUtils;
import com.sh.androidptsdk.common.util.SDCardUtils;
import com.sh.androidptsdk.common.util.SharedPreferencesUtils;
import com.sh.androidptsdk.common.util.TimeUtils;
import com.sh.androidptsdk.fragment.PTBindEmailFragment;
import com.sh.androidptsdk.fragment.PTLoginFragment;
import com.sh.androidptsdk.utils.http.HttpResponse;
import com.sh.androidptsdk.utils.http.NetCallback;
import com.sh.androidptsdk.utils.http.OkHttpUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonUtils {

    /**
     * Marked volatile so that double-checked locking in getInstance never hands another thread a
     * reference to an instance that is not fully built.
     */
    private volatile static CommonUtils instance;

    /**
     * Plain flag read and written through isCloseWebView and setCloseWebView; nothing in this
     * class acts on it.
     */
    private boolean isCloseWebView = false;

    /**
     * Last dynamic configuration parsed by initDynamicInfo, written from its network callbacks and
     * also passed on to DGG_SDK.
     */
    private static DynamicInfo dynamicInfo;

    /**
     * The first null check skips locking once the instance exists; the second, inside the lock,
     * stops two threads that both saw null from each creating an instance.
     */
    public static CommonUtils getInstance() {
        if (instance == null) {
            synchronized (CommonUtils.class) {
                if (instance == null) {
                    instance = new CommonUtils();
                }
            }
        }
        return instance;
    }

    //生成签名
    public static String getSignature(HashMap<String, Object> params) throws IOException {
        // These puts change the caller's map, so the same map sent with the request already
        // carries game_id and tick.
        params.put("game_id", DGG_SDK.getInstance().getGameId());
        // Tick is in whole seconds, so two calls within the same second give the same tick.
        String tick = String.valueOf(System.currentTimeMillis() / 1000);
        params.put("tick", tick);
        DGGLogUtils.d("params = " + params.toString());
        // TreeMap sorts the keys in natural String order, so the signature does not depend on the
        // HashMap's iteration order.
        Set<Map.Entry<String, Object>> entrySet = new TreeMap<String, Object>(params).entrySet();
        StringBuilder basestring = new StringBuilder();
        for (Map.Entry item : entrySet) {
            // Pairs are joined with no separator, e.g. {a=1, b=2} gives "a=1b=2" before the
            // suffix.
            basestring.append(item.getKey()).append("=").append(item.getValue());
        }
        // The market id followed by the game id acts as the shared suffix; with market "m" and
        // game "7" the text ends in "m7".
        basestring.append(DGG_SDK.getInstance().getMarket_id() + DGG_SDK.getInstance().getGameId());
        DGGLogUtils.d("basestring = " + basestring);
        byte[] bytes;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            bytes = digest.digest(basestring.toString().getBytes("UTF-8"));
        } catch (GeneralSecurityException gse) {
            throw new IOException(gse);
        }
        StringBuilder sign = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xFF turns the signed byte into 0..255, so -16 becomes 240 and gives
            // "f0" instead of a negative value.
            String hex = Integer.toHexString(b & 0xFF);
            // Pads single-digit values, so byte 0x0A becomes "0a" and the digest always gives 32
            // lowercase hex characters.
            if (hex.length() == 1) {
                sign.append("0");
            }
            sign.append(hex);
        }
        DGGLogUtils.d("sign = " + sign.toString());
        return sign.toString();
    }

    //账号和支付接口
    public static String getRequestUrl(){
        return "https://sdk-api.example:9443/single/player";
    }

    /**
     * Missing keys fall back to the defaults given: -1 for code, empty strings for text and 0 or
     * -1 for the numbers.
     */
    public static AccountInfo encodeAccountInfo(String value) {
        AccountInfo mAccountInfo = new AccountInfo();
        mAccountInfo.setCode(JSONUtils.getInt(value,"code", -1));
        mAccountInfo.setMsg(JSONUtils.getString(value,"msg", ""));
        AccountInfo.Data data = new AccountInfo.Data();
        String dataStr = JSONUtils.getString(value,"data", "");
        // The data block is read only when the reply has a non-empty "data" and code 1; any other
        // code returns just code and message, and setData is never called.
        if (!TextUtils.isEmpty(dataStr) && mAccountInfo.getCode() == 1) {
            data.setPlayers_id(JSONUtils.getInt(dataStr,"player_id", -1));
            data.setAccount(JSONUtils.getString(dataStr,"account", ""));
            data.setPassword(JSONUtils.getString(dataStr,"password", ""));
            data.setTick(JSONUtils.getInt(dataStr,"tick", -1));
            data.setToken(JSONUtils.getString(dataStr,"token", ""));
            data.setIsPhone(JSONUtils.getString(dataStr,"is_phone", ""));
            data.setIs_verify(JSONUtils.getInt(dataStr,"is_verify", 0));
            data.setAge(JSONUtils.getInt(dataStr,"age", 0));
            data.setPi(JSONUtils.getString(dataStr,"pi", ""));
            data.setIs_email(JSONUtils.getString(dataStr,"is_email", ""));
            data.setLogin_type(JSONUtils.getString(dataStr,"login_type", ""));
            data.setIs_register(JSONUtils.getInt(dataStr,"is_register", 0));
            mAccountInfo.setData(data);
        }
        return mAccountInfo;
    }

    /**
     * Follows the same rule as encodeAccountInfo: order fields are filled only for code 1 with a
     * non-empty "data".
     */
    public static PayInfo encodePayInfo(String value) {
        PayInfo mPayInfo = new PayInfo();
        mPayInfo.setCode(JSONUtils.getInt(value,"code", -1));
        mPayInfo.setMsg(JSONUtils.getString(value,"msg", ""));
        PayInfo.Data data = new PayInfo.Data();
        String dataStr = JSONUtils.getString(value,"data", "");
        if (!TextUtils.isEmpty(dataStr) && mPayInfo.getCode() == 1) {
            data.setOrdernum(JSONUtils.getString(dataStr,"order_num", ""));
            data.setMoney(JSONUtils.getString(dataStr,"money", ""));
            data.setProduct_id(JSONUtils.getString(dataStr,"product_id", ""));
            data.setPlayer_id(JSONUtils.getString(dataStr,"player_id", ""));
            data.setUrl(JSONUtils.getString(dataStr,"url", ""));
            mPayInfo.setData(data);
        }
        return mPayInfo;
    }

    /**
     * Every field is read from inside the top-level "data" object; a missing key becomes an empty
     * string, so partial replies still build a DynamicInfo.
     */
    public static DynamicInfo encodeDynamicInfo(String value) {
        DynamicInfo mDynamicInfo = new DynamicInfo();
        mDynamicInfo.setBg_logo(JSONUtils.getString(value,"data","bg_logo", ""));
        mDynamicInfo.setFloat_hide_logo(JSONUtils.getString(value,"data","float_hide_logo", ""));
        mDynamicInfo.setFloat_logo(JSONUtils.getString(value,"data","float_logo", ""));
        mDynamicInfo.setIs_change(JSONUtils.getString(value,"data","is_change", ""));
        mDynamicInfo.setPhone(JSONUtils.getString(value,"data","phone", ""));
        mDynamicInfo.setProtocol(JSONUtils.getString(value,"data","protocol", ""));
        mDynamicInfo.setPrivacy_protocol(JSONUtils.getString(value,"data","privacy_protocol", ""));
        mDynamicInfo.setQq(JSONUtils.getString(value,"data","qq", ""));
        mDynamicInfo.setQq_group(JSONUtils.getString(value,"data","qq_group", ""));
        mDynamicInfo.setSm_logo(JSONUtils.getString(value,"data","sm_logo", ""));
        mDynamicInfo.setFb_fans(JSONUtils.getString(value,"data","fb_fans", ""));
        mDynamicInfo.setCs(JSONUtils.getarray(value,"data","cs",""));
        mDynamicInfo.setLogin_type(JSONUtils.getarray(value,"data","login_type",""));
        // "extends" is a further nested object; its "fb" entry gives the page link, and the whole
        // object is passed to JSONUtils.getCommentInfo.
        String extendsString = JSONUtils.getString(value,"data","extends", "");
        mDynamicInfo.setOpenfbpageurl(JSONUtils.getString(extendsString,"fb","jump", ""));
        mDynamicInfo.setCommentInfo(JSONUtils.getCommentInfo(extendsString));
        return mDynamicInfo;
    }

    //保存上次登录的信息
    public static void SaveParams(String acount_name,HashMap<String, Object> params){

        // Stored shape is {"acount_name": name, "params": {...}} under the "relogin_token" key; if
        // a JSONException is thrown, nothing is written.
        JSONObject jsonObject = new JSONObject();
        JSONObject json = new JSONObject(params);
        try {
            jsonObject.put("acount_name",acount_name);
            jsonObject.put("params",json);
            SharedPreferencesUtils.setParam(DGG_SDK.mContext, "relogin_token",jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    //解析上次登录的信息
    public static HashMap<String, Object> getParams(String value){
        DGGLogUtils.d("getParams==" + value);
        // Starts from the device info map, so each key in the JSON overrides a device key of the
        // same name and every other device key is kept.
        HashMap<String, Object> params = MobileInfoUtil.getPhoneMap();
        JSONObject jsonObject;
        String key;
        try {
            // A nested object such as "params" is copied in as its JSON text, since getString
            // turns any value into a string; if parsing fails, only the device map, or the keys
            // read so far, are returned.
            jsonObject = new JSONObject(value);
            Iterator<String> it = jsonObject.keys();
            while (it.hasNext()) {
                key = it.next(); // 获得key
                // 获得key对应的值
                params.put(key, jsonObject.getString(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return params;
    }

    //解析上次登录的信息
    public static String AutoAccount(String key,String value){
        // An empty string is returned both for empty input and for a missing key or bad JSON. With
        // key "params" on the saved relogin text it returns the nested object as JSON text, which
        // getParams can parse.
        String result = "";
        if (TextUtils.isEmpty(value)){
            return result;
        }
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(value);
            result = jsonObject.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    //账号格式检测
    public static boolean checkAccountInfo(String account,String pwd,int type) {
        // Only the first empty field is reported; the account check runs first, so with both empty
        // the user sees only the account prompt.
        if (TextUtils.isEmpty(account)) {
            Toast.makeText(DGG_SDK.mContext,MResource.getIdByName(DGG_SDK.mContext, MResource.string, "pt_please_input_account"),Toast.LENGTH_SHORT).show();
            return false;
        }
        if (TextUtils.isEmpty(pwd)) {
            Toast.makeText(DGG_SDK.mContext, MResource.getIdByName(DGG_SDK.mContext, MResource.string, "pt_please_input_pwd"),Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * 根据正则表达式判断是否为手机号
     *
     * 第1位：1(必须)
     * 第2位：可能位数的情况(3,5,7,8)
     * 第3-11位： 任意数字 (0-9)
     *
     * @param phoneNumber
     * @return 结果
     */
    public static boolean isPhone(String phoneNumber) {
        // Needs exactly 11 digits: "13812345678" matches, while "14812345678" and a 10-digit
        // number do not.
        String MOBILE = "^((13[0-9])|(15[0-9])|(18[0-9])|(17[0-9]))\\d{8}$";
        Pattern pattern = Pattern.compile(MOBILE);
        Matcher matcher = pattern.matcher(phoneNumber);
        return matcher.matches();
    }

    //截图
    public static void screenshot(View v,Context context) {
        // The drawing cache must be enabled and built before getDrawingCache can return a bitmap;
        // when it returns null, nothing is saved.
        v.setDrawingCacheEnabled(true);
        v.buildDrawingCache();
        Bitmap bmp = v.getDrawingCache();
        if (bmp != null) {
            // Android 10 (Q) and later write through MediaStore; older versions write a file on
            // external storage.
            if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.Q) {
                screenshotH(context, bmp);
            }else {
                screenshotL(context, bmp);
            }
        }
        // Runs after saving in either branch so the cached bitmap is released whether or not the
        // save worked.
        v.destroyDrawingCache();
    }

    //Android 10以下使用
    public static void screenshotL(Context context,Bitmap bmp){
        FileOutputStream fos = null;
        try {
            if (SDCardUtils.isSDCardEnable()) {
                DGGLogUtils.e( "screenshot l");
                // replace removes the leading dot from every ".pthy" in the path, e.g.
                // "/sdcard/.pthy/screenshot/Game/" becomes "/sdcard/pthy/screenshot/Game/".
                String dirName = (DGG_SDK.getInstance().getPthySdcardDir() + File.separator + "screenshot" + File.separator + AppUtils.getAppName(context.getApplicationContext()) + File.separator).replace(".pthy", "pthy");
                DGGLogUtils.e( "screenshot l imagePath \uff1a"+dirName);
                FileUtils.makeDirs(dirName);
                // The name uses the current time, so shots taken at different moments do not
                // overwrite each other.
                String fileName = dirName + "pthy_" + TimeUtils.getCurrentTimeInLong() + ".png";
                File file = new File(fileName);
                fos = new FileOutputStream(file);
                // PNG is lossless, so the quality value 100 has no effect on the output.
                bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();
                Uri uri = Uri.fromFile(file);
                // The scan broadcast asks the media scanner to index the new file so it shows up
                // in the gallery.
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                Toast.makeText(DGG_SDK.mContext, MResource.getIdByName(DGG_SDK.mContext, MResource.string, "pt_save_account_info_succ"), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, MResource.getIdByName(context, MResource.string, "pt_sdcard_unable"), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            DGGLogUtils.e( "screenshot",e);
        } finally {
            // The bitmap is recycled even when saving fails; screenshot then destroys the drawing
            // cache it came from.
            if (bmp != null) bmp.recycle();
        }
    }

    //Android 10及以上使用
    public static void screenshotH(Context context,Bitmap bmp){
        ContentResolver resolver=context.getContentResolver();

        ContentValues values = new ContentValues();
        // The display name uses a millisecond time stamp, so each shot gets its own entry.
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, "ptlogin" + "_" + System.currentTimeMillis());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + "pthy" + File.separator + "screeshoth");
        // insert returns the row to write into; when it is null, nothing is written and no toast
        // is shown.
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try {
            if (uri != null)
            {
                // try-with-resources closes the stream before the row is updated; a compress
                // failure throws, so the update and toast are skipped.
                try (OutputStream os = resolver.openOutputStream(uri)) {
                    if (!bmp.compress(Bitmap.CompressFormat.PNG, 100, os))
                        throw new IOException("Failed to compress");
                }
                values.clear();
                // Setting IS_PENDING to 0 and clearing DATE_EXPIRES publishes the item so other
                // apps can see it.
                values.put(MediaStore.MediaColumns.IS_PENDING, 0);
                values.putNull(MediaStore.MediaColumns.DATE_EXPIRES);
                resolver.update(uri, values, null, null);
                Toast.makeText(DGG_SDK.mContext, MResource.getIdByName(DGG_SDK.mContext, MResource.string, "pt_save_account_info_succ"), Toast.LENGTH_SHORT).show();
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public static void initDynamicInfo() throws IOException {
        HashMap<String, Object> params = MobileInfoUtil.getPhoneMap();
        // "func"="icon" is added to the device info map to ask for the dynamic resource
        // configuration.
        params.put("func", "icon");
        DGGLogUtils.d("initDynamicInfo params = " + params.toString());
        OkHttpUtils.getInstance().post("https://sdk-api.example:9443/single/res", params, new NetCallback() {
            @Override
            public void onSuccess(String responseBody) {
                DGGLogUtils.d("initDynamicInfo httpResponse.getResponseBody()1 = " + responseBody);
                dynamicInfo = encodeDynamicInfo(responseBody);
                //缓存动态配置信息
                SharedPreferencesUtils.setParam(DGG_SDK.mContext, "dynamic_info", responseBody);
                DGGLogUtils.d("initDynamicInfo httpResponse.getResponseBody()2 = ");
                if (dynamicInfo != null){
                    DGG_SDK.getInstance().setDynamicInfo(dynamicInfo);
                }
            }

            @Override
            public void onFail(int code, String msg) {
                DGGLogUtils.d("initDynamicInfo onFail = " + code + "   " + msg);
                // Falls back first to the last cached reply and only then to the built-in default
                // below.
                String  responseBody = (String) SharedPreferencesUtils.getParam(DGG_SDK.mContext, "dynamic_info", "");
                if (TextUtils.isEmpty(responseBody)){
                    DGGLogUtils.d("initDynamicInfo httpResponse.getResponseBody() = 2");
                    // The built-in default has no "cs", "login_type" or "extends" keys, so those
                    // fields come back empty.
                    dynamicInfo = encodeDynamicInfo( "{\"code\":1,\"msg\":\"success\",\"data\":{\"float_hide_logo\":\"https:\\/\\/sdk-static.example\\/static\\/upload\\/pr\\/float_hide_logo.png\",\"float_logo\":\"https:\\/\\/sdk-static.example\\/static\\/upload\\/pr\\/float_logo.png\",\"sm_logo\":\"https:\\/\\/sdk-static.example\\/static\\/upload\\/pr\\/sm_logo.png\",\"bg_logo\":\"https:\\/\\/sdk-static.example\\/static\\/upload\\/pr\\/bg_logo.png\",\"phone\":\"\",\"qq\":\"\",\"qq_group\":\"\",\"fb_fans\":\"\\u7409\\u7483\\uff1a\\u96f2\\u6b4c\\u4ed9\\u5922\",\"protocol\":\"https:\\/\\/sdk-static.example\\/single\\/aggrement?platform=android&protocol=pr&language=zh-CN\"}}");
                }else {
                    DGGLogUtils.d("initDynamicInfo httpResponse.getResponseBody() = 3");
                    dynamicInfo = encodeDynamicInfo(responseBody);
                }

                if (dynamicInfo != null){
                    DGG_SDK.getInstance().setDynamicInfo(dynamicInfo);
                }
            }

            @Override
            public void onError(Exception e) {
                DGGLogUtils.d("initDynamicInfo onError = " + e.getMessage());
                // Same fallback as onFail: cached reply first, then the built-in default.
                String  responseBody = (String) SharedPreferencesUtils.getParam(DGG_SDK.mContext, "dynamic_info", "");
                if (TextUtils.isEmpty(responseBody)){
                    DGGLogUtils.d("initDynamicInfo httpResponse.getResponseBody() = 2");
                    dynamicInfo = encodeDynamicInfo( "{\"code\":1,\"msg\":\"success\",\"data\":{\"float_hide_logo\":\"https:\\/\\/sdk-static.example\\/static\\/upload\\/pr\\/float_hide_logo.png\",\"float_logo\":\"https:\\/\\/sdk-static.example\\/static\\/upload\\/pr\\/float_logo.png\",\"sm_logo\":\"https:\\/\\/sdk-static.example\\/static\\/upload\\/pr\\/sm_logo.png\",\"bg_logo\":\"https:\\/\\/sdk-static.example\\/static\\/upload\\/pr\\/bg_logo.png\",\"phone\":\"\",\"qq\":\"\",\"qq_group\":\"\",\"fb_fans\":\"\\u7409\\u7483\\uff1a\\u96f2\\u6b4c\\u4ed9\\u5922\",\"protocol\":\"https:\\/\\/sdk-static.example\\/single\\/aggrement?platform=android&protocol=pr&language=zh-CN\"}}");
                }else {
                    DGGLogUtils.d("initDynamicInfo httpResponse.getResponseBody() = 3");
                    dynamicInfo = encodeDynamicInfo(responseBody);
                }

                if (dynamicInfo != null){
                    DGG_SDK.getInstance().setDynamicInfo(dynamicInfo);
                }
            }
        });
    }

    public boolean isCloseWebView() {
        return isCloseWebView;
    }

    public void setCloseWebView(boolean closeWebView) {
        isCloseWebView = closeWebView;
    }

    /**
     * Moves the account to the front of the '#' list, or removes it when isDelete is true. For
     * example "b#a" with account "a" becomes "a#b", and deleting "b" from "a#b" leaves "a".
     */
    public void updateAccountToSp(String account, String password, boolean isDelete) {
        StringBuilder accounts = null;
        String pt_account = (String) SharedPreferencesUtils.getParam(DGG_SDK.mContext, "pt_account", "");
        if (!TextUtils.isEmpty(pt_account)) {
            List<String> allAccount = Arrays.asList(pt_account.split("#"));
            List<String> restList = new ArrayList<>(allAccount);
            if (restList.contains(account)) {
                // remove takes out only the first equal entry; with no duplicates in the stored
                // list, the account appears once after the rebuild.
                restList.remove(account);
            }
            if (!isDelete) {
                accounts = new StringBuilder(account);
            } else {
                accounts = new StringBuilder();
            }
            for (String each : restList) {
                if (isDelete) {
                    // While deleting, the builder starts empty, so the first kept entry is added
                    // without a leading '#'.
                    if (TextUtils.isEmpty(accounts.toString())) {
                        accounts = new StringBuilder(each);
                    } else {
                        accounts.append("#").append(each);
                    }
                } else {
                    accounts.append("#").append(each);
                }
            }
            SharedPreferencesUtils.setParam(DGG_SDK.mContext, "pt_account", accounts.toString());
        } else {
            // With no stored list, the account becomes the whole list.
            SharedPreferencesUtils.setParam(DGG_SDK.mContext, "pt_account", account);
        }
        //保存账号密码
        SharedPreferencesUtils.setParam(DGG_SDK.mContext, account, password);
    }

    //获取上一次登陆的账号和密码
    public AccountInfo getLastLoginAccount() {
        AccountInfo accountInfo = new AccountInfo();
        AccountInfo.Data data = new AccountInfo.Data();
        String pt_account = (String) SharedPreferencesUtils.getParam(DGG_SDK.mContext, "pt_account", "");
        if (!TextUtils.isEmpty(pt_account)) {
            List<String> restList = Arrays.asList(pt_account.split("#"));

            // Index 0 is the newest account, since updateAccountToSp puts it first; with nothing
            // saved the returned data has no account or password set.
            String account = restList.get(0);
            String password = (String) SharedPreferencesUtils.getParam(DGG_SDK.mContext, account, "");
            data.setAccount(account);
            data.setPassword(password);
        }
        accountInfo.setData(data);
        return accountInfo;
    }

    /**
     * Returns at most the first five, i.e. newest, saved accounts in stored order, or an empty
     * list when none are saved.
     */
    public List<String> getSaveAccountList() {
        List<String> list = new ArrayList<>();
        String pt_account = (String) SharedPreferencesUtils.getParam(DGG_SDK.mContext, "pt_account", "");
        if (!TextUtils.isEmpty(pt_account)) {
            String[] restList = pt_account.split("#");
            for (String temp : restList) {
                if (list.size() < 5) {
                    list.add(temp);
                } else {
                    break;
                }
            }
        }
        return list;
    }

    /**
     * Reads the whole asset as text and returns it as an int; any text that isInteger rejects,
     * including a trailing newline such as "12\n", gives 0, and read errors also give 0.
     */
    public static int ReadAssets(Context context, String sfileName) {
        InputStream is = null;
        int nVersion = 0;
        try {
            is = context.getAssets().open(sfileName);
            if (is != null) {
                byte[] buffer = new byte[1024];
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                int len = -1;
                while ((len = is.read(buffer)) != -1) {
                    byteArrayOutputStream.write(buffer, 0, len);
                }
                is.close();
                byteArrayOutputStream.close();
                // toString decodes the bytes with the platform default charset.
                String versionCode = byteArrayOutputStream.toString();
                if (isInteger(versionCode)) {
                    nVersion = Integer.parseInt(versionCode);
                } else {
                    nVersion = 0;
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (null != is) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return nVersion;
    }

    public static boolean isInteger(String str){
        // Accepts an optional sign followed by digits only, e.g. "+12" and "-3" but not "1.5" or
        // "".
        Pattern pattern = Pattern.compile("^[-\\+]?[\\d]+$");
        return pattern.matcher(str).matches();
    }

    /**
     * Numbers or booleans given in the manifest meta-data come back through toString, e.g. 123
     * becomes "123"; null means the meta-data bundle, the key or the package was not found.
     */
    public static String getManifestMeta(Context context, String name) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            Object value = null;
            if (bundle != null) {
                value = bundle.get(name);
            }
            String result = null;
            if (value != null) {
                result = value.toString();
            }
            return result;
        } catch (PackageManager.NameNotFoundException e) {
            // 找不到包名时返回null
        }
        return null;
    }

    public static void Autologin(Activity activity, HashMap<String, Object> params){
        DGGLogUtils.d("Autologin params = " + params.toString());
        HttpUtils.httpPostString(getRequestUrl(), params, new HttpUtils.HttpListener() {
            @Override
            protected void onPostGet(HttpResponse httpResponse) {
                super.onPostGet(httpResponse);
                AccountInfo accountInfo = new AccountInfo();
                try {
                    if (httpResponse != null) {
                        DGGLogUtils.d("doLogin httpResponse.getResponseBody() = " + httpResponse.getResponseBody());
                        // A 200 reply is parsed and stored in DGG_SDK and the open fragments are
                        // closed, whatever code the body carries; any other HTTP status becomes
                        // the result code.
                        if (httpResponse.getResponseCode() == 200) {
                            accountInfo = encodeAccountInfo(httpResponse.getResponseBody());
                            //保存登录信息
                            DGG_SDK.getInstance().setPTAccountInfo(accountInfo);
                            DGG_SDK.getInstance().closeAllFragment(activity.getFragmentManager());
                        } else {
                            accountInfo.setCode(httpResponse.getResponseCode());
                            accountInfo.setMsg("httpResponse.getResponseCode() != 200");
                        }
                    } else {
                        // 1001 marks a null response (network failure) and 1003 below marks an
                        // exception while handling the reply.
                        accountInfo.setCode(1001);
                        accountInfo.setMsg(activity.getResources().getString(MResource.getIdByName(activity, MResource.string, "pt_network_error")));
                    }
                } catch (Exception e) {
                    DGGLogUtils.e("doLogin",e);
                    accountInfo.setCode(1003);
                    accountInfo.setMsg(e.getMessage());
                }

                // The message is shown for every outcome, success or failure.
                Toast.makeText(DGG_SDK.mContext, accountInfo.getMsg(), Toast.LENGTH_SHORT).show();
                if (accountInfo.getCode() == 1) {
                    // Code 1 with is_email "0" opens email binding before the observer is
                    // notified; otherwise the observer and the success prompt run only when an
                    // observer is set.
                    if (accountInfo.getData().getIs_email().equals("0")) {
                        //未绑定邮箱打开邮箱绑定对话框
                        DGG_SDK.showFragment(activity,"bindemail_fragment", new PTBindEmailFragment());
                    } else {
                        if (DGG_SDK.getInstance().mObserver != null) {
                            DGG_SDK.getInstance().mObserver.OnLoginNotify(accountInfo);
                            //账号登录成功提示框
                            DGG_SDK.getInstance().loginSuccess(activity,accountInfo);
                        }
                    }

                } else {
                    // On any failure the loading screen is hidden and the login screen is shown
                    // again so the user can log in by hand.
                    DGG_SDK.hideFragment(activity.getFragmentManager(), "loading_fragment");
                    DGG_SDK.showFragment(activity,"login_fragment", new PTLoginFragment());
                }
            }
        });
    }

    /**
     * Time of the last pay attempt in milliseconds; it starts at 0, so the first call always
     * passes.
     */
    private long firstTime = 0;
    //两次支付间隔不足2秒时拒绝
    public boolean CheckPayEnable() {
        // Rejected calls also reset the time, so taps kept under 2 s apart keep failing. With
        // calls at 0 ms, 1500 ms, 3000 ms and 5100 ms: the first passes, the next two fail (1500
        // and 1500 ms gaps) and the last passes (2100 ms gap).
        if (System.currentTimeMillis() - firstTime < 2000L) {
            firstTime = System.currentTimeMillis();
            return false;
        }
        firstTime = System.currentTimeMillis();
        return true;
    }
}
