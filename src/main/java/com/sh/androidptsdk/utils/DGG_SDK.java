/*
 * A process-wide singleton through which the game handles login, payment, analytics events and the
 * SDK's dialog fragments. Initialization stores the caller's context and game identifiers, picks a
 * storage directory, sets up the image loader, AppsFlyer, Facebook, Firebase and Google helpers,
 * then requests the dynamic config. Later calls read the static context and helpers set there, so
 * Initialization must run first, and with an Activity, because several steps cast the context to
 * one. Dialogs are added by tag through showFragment and removed by tag through hideFragment or
 * closeAllFragment. doPayVersion posts an order and, depending on the server reply, opens a web
 * pay page or a Google Play purchase, then reports the outcome to the registered observer and to
 * analytics.
 */
package com.sh.androidptsdk.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.facebook.CallbackManager;
import com.sh.androidptsdk.BuildConfig;
import com.sh.androidptsdk.common.entity.AccountInfo;
import com.sh.androidptsdk.common.entity.DynamicInfo;
import com.sh.androidptsdk.common.entity.PayBackInfo;
import com.sh.androidptsdk.common.entity.PayInfo;
import com.sh.androidptsdk.common.entity.RequestPayInfo;
import com.sh.androidptsdk.common.othersdk.AppsflyerUtils;
import com.sh.androidptsdk.common.othersdk.FirebaseReportUtils;
import com.sh.androidptsdk.common.othersdk.facebook.FacebookSdk;
import com.sh.androidptsdk.common.othersdk.facebook.FacebookShareCallback;
import com.sh.androidptsdk.common.othersdk.googlepay.GoogleLoginHelper;
import com.sh.androidptsdk.common.othersdk.googlepay.GooglePayHelper;
import com.sh.androidptsdk.common.othersdk.line.LineLoginHelper;
import com.sh.androidptsdk.common.permissiongen.PermissionGen;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.sh.androidptsdk.common.util.FloatBallUtils;
import com.sh.androidptsdk.common.util.HttpUtils;
import com.sh.androidptsdk.common.util.SharedPreferencesUtils;
import com.sh.androidptsdk.fragment.PTLoadingAnimFragment;
import com.sh.androidptsdk.fragment.PTLoginFragment;
import com.sh.androidptsdk.fragment.PTWebViewFragment2;
import com.sh.androidptsdk.utils.http.HttpResponse;

import java.io.File;
import java.util.HashMap;

public class DGG_SDK {

    /**
     * volatile makes the double-checked locking in getInstance work, so no thread can see a
     * reference to a partly constructed instance.
     */
    private static volatile DGG_SDK instance;
    /**
     * Shared by every method here and set by Initialization. Many methods cast it to Activity, so
     * it must be the Activity passed in there. The annotation only silences the lint warning about
     * a Context held in a static field.
     */
    @SuppressLint("StaticFieldLeak")
    public static Context mContext;

    //版本配置 三种 0 开发版 1调试版 2 正式版
    private int ptSdkEnv = 2;
    //判断是加载SDK的页面属于横屏还是竖屏 默认0是竖屏1是横屏
    private int mOrientation = 0;
    //渠道ID
    private int msub_channel;

    /**
     * Receives payment results through OnPayNotify and is set by PTSetObserver. While it is null,
     * pay results are dropped without notice.
     */
    public DGGObserver mObserver = null;

    /**
     * Assigned in Initialization. registerRePort, uploadData and purchasfail use it directly, so
     * they rely on Initialization having reached that assignment.
     */
    private FirebaseReportUtils firebaseReportUtils;


    //请求初始化成功
    private boolean isInitSdk;

    //游戏ID
    private String mGameId = "";
    /**
     * Stored as given by Initialization and returned unchanged by getMarket_id.
     */
    private String mMarket_id = "";
    //游戏登录账号信息
    private AccountInfo mPTAccountInfo = null;


    /**
     * This default is replaced by getDir's result during Initialization. initImageLoader builds
     * its cache folder from this value, so the directory must be set before the loader is created.
     */
    public String mPthySdcardDir = "/mnt/sdcard/pthy";
    /**
     * Makes doLogin show the auto-login loading dialog at most once, until setShouldLoign(true) is
     * called again.
     */
    private boolean shouldLoign = true;


    public boolean isShouldLoign() {
        return shouldLoign;
    }

    public void setShouldLoign(boolean shouldLoign) {
        this.shouldLoign = shouldLoign;
    }

    /**
     * The outer null check skips locking once the instance exists. The inner check stops two
     * threads that both saw null from each creating an instance.
     */
    public static DGG_SDK getInstance() {
        if (instance == null) {
            synchronized (DGG_SDK.class) {
                if (instance == null) {
                    instance = new DGG_SDK();
                }
            }
        }
        return instance;
    }


    /**
     * 初始化sdk
     * @param mContext
     * @param gameId
     * @param market_id
     * @param orientation
     * @return
     */
	public boolean Initialization(Context mContext, String gameId, String market_id, int orientation) {

        // Every step below runs inside this try, so any exception, including a failed Activity
        // cast, makes this method return false and sets isInitSdk back to false.
        try {
        //启动应用后第一个调用的函数
        DGG_SDK.mContext = mContext;
            //默认是false
        boolean logDebug = (Integer)SharedPreferencesUtils.getParam(mContext,"LOG_DUG",0)==1;
        // Only a stored LOG_DUG value of 1 turns on debug logging. The default is 0, and the cast
        // assumes the preference was saved as an int.
        if(logDebug){
            DGGLogUtils.setIsDebug(true);
        }
        // Marked as initialized before the remaining steps run. The catch resets the flag if any
        // later step throws.
        getInstance().setInitSdk(true);

        //游戏ID
        getInstance().mGameId = gameId;
        getInstance().mMarket_id = market_id;
        // The sub-channel is read as an int from the agent.txt asset.
        getInstance().msub_channel = CommonUtils.ReadAssets(mContext, "agent.txt");
        getInstance().setOrientation(orientation);

            //关于sdk相关文件存储在sd卡的sdk路径
        getInstance().setPthySdcardDir(getDir(mContext));

        // Must follow setPthySdcardDir, because the image disk cache lives under that directory.
        initImageLoader(mContext);
            String ac = CommonUtils.getManifestMeta(mContext, "AppsFlyerDevKey");
            // AppsFlyer tracking starts only when the manifest has a non-empty AppsFlyerDevKey
            // meta-data value.
            if(!TextUtils.isEmpty(ac)){
                AppsflyerUtils.getInstance().startTracking(mContext, ac);
            }
            // After startTracking, so the first start's event is not dropped by the AppsFlyer gate.
            CheckFirstEnter(mContext);
            //facebook配置
            String appId = CommonUtils.getManifestMeta(mContext, "FacebookAppID");
            // A Facebook callback manager is created only when FacebookAppID meta-data is present,
            // so without it Facebook flows have no callback manager from here.
            if(!TextUtils.isEmpty(appId)){
                FacebookSdk.setMcallbackManager(CallbackManager.Factory.create());
            }

            // Uses the application context so the reporter does not hold on to the Activity.
            firebaseReportUtils = FirebaseReportUtils.getInstance(mContext.getApplicationContext());
            //Google相关配置
            GoogleLoginHelper.setGoogleServerClientId(CommonUtils.getManifestMeta(mContext, "Google_Web_ClientId"));
            DGGLogUtils.d("google_client_id = " + CommonUtils.getManifestMeta(mContext, "Google_Web_ClientId"));
            //google支付
            googlePayHelper = new GooglePayHelper((Activity) mContext);

        //请求动态配置
        CommonUtils.initDynamicInfo();
        DGGLogUtils.d("Initialization Success:");
        return true;
        } catch (Exception e) {
            DGGLogUtils.e("Initialization failed",e);
            getInstance().setInitSdk(false);
            return false;
        }

    }

    /**
     * Picks the SDK storage directory in one of three ways, each ending in .pthy/<package name>.
     * On API 29 and above it uses the app-specific external files dir. Below that, it uses the
     * shared external storage root when READ_EXTERNAL_STORAGE is granted, and the external cache
     * dir otherwise. For example, package com.game.x on API 30 gives
     * <externalFilesDir>/.pthy/com.game.x.
     */
    public String getDir(Context mContext) {
        String path = null;
        // 检查Android版本
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { // Android 10及以上版本使用应用专属目录
            // 获取应用的私有目录(不需要额外权限)
            path = mContext.getExternalFilesDir("") + File.separator + ".pthy"+File.separator + mContext.getPackageName();
        } else { // Android 9及以下版本保持原有逻辑
            // 检查存储权限
            if (ContextCompat.checkSelfPermission(mContext,
                    Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                //只用于android 9及以下版本，这里要注意的是，如果应用只用于android 10及以上版本，这里是不需要请求读取外部文件权限的
                path = Environment.getExternalStorageDirectory().getPath() + File.separator + ".pthy"+ File.separator + mContext.getPackageName();
            } else {
                // 回退到私有目录（不需要权限）
                path = mContext.getExternalCacheDir() + File.separator + ".pthy"+File.separator + mContext.getPackageName();
            }
        }
        DGGLogUtils.d("file path = "+path);
        return path;
    }

    /**
     * Asks the Activity held in mContext for three permissions under request code 3002, so the
     * grant result reaches that Activity with that code.
     */
    private void requestPermiss() {
        PermissionGen.with((Activity) mContext)
                .addRequestCode(3002)
                .permissions(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.WAKE_LOCK)
                .request();
    }

    /**
     * 初始化ImageLoader
     */
    private void initImageLoader(Context context) {

        // The image disk cache folder is imgCache inside the directory that getDir chose.
        File cacheDir = new File(getPthySdcardDir()+File.separator+"imgCache");
        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(context.getApplicationContext());
        // 最大线程数
        builder.threadPoolSize(5);
        // 设置线程的优先级
        builder.threadPriority(Thread.NORM_PRIORITY - 2);
        //禁止缓存uri多个尺寸
        builder.denyCacheImageMultipleSizesInMemory();
        //LIFO是后进先出的意思，FIFO是先进先出的意思
        builder.tasksProcessingOrder(QueueProcessingType.LIFO);
        // The memory cache is an LRU cache capped at 3 MB.
        builder.memoryCache(new LruMemoryCache(3 * 1024 * 1024));
        builder.memoryCacheSize(5 * 1024 * 1024);
        builder.memoryCacheSizePercentage(50);
        // UnlimitedDiskCache removes no files on its own.
        builder.diskCache(new UnlimitedDiskCache(cacheDir));
        builder.diskCacheSize(50 * 1024 * 1024);
        builder.diskCacheFileCount(350);
        // Cached files are named by the MD5 hash of the image URI, so any URI maps to a file name
        // that is valid on disk.
        builder.diskCacheFileNameGenerator(new Md5FileNameGenerator
                ());
        builder.imageDownloader(new BaseImageDownloader(context.getApplicationContext()));
        builder.defaultDisplayImageOptions(DisplayImageOptions.createSimple());

        // Loader debug logging is enabled only in debug builds of this library.
        if(BuildConfig.DEBUG){
            //开发的时候开启
            builder.writeDebugLogs();
        }

        // 初始化
        ImageLoader.getInstance().init(builder.build());

    }

    /**
     * Resolves the two drawable names to resource ids through MResource and mContext. The first is
     * shown for an empty or bad URI and the second when loading or decoding fails. Images are
     * cached in memory and on disk and downsampled by powers of two. RGB_565 uses 2 bytes per
     * pixel instead of the 4 that ARGB_8888 uses.
     */
    public DisplayImageOptions getImgOptions(String onLoad,String failed){
        return  new DisplayImageOptions.Builder()
                .showImageForEmptyUri(MResource.getIdByName(mContext, MResource.drawable, onLoad))//设置图片地址为空或错误的时候显示的图片
                .showImageOnFail(MResource.getIdByName(mContext, MResource.drawable, failed))//设置图片加载或解码过程中的图片显示
                .resetViewBeforeLoading(false)  // 设置图片在加载前是否重置、复位
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2) // 缩放类型
                .bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
                .build(); // 创建配置过得DisplayOption对象

    }

    /**
     * Environments 0 and 1 count as debug. The default of 2 does not.
     */
    public boolean isDebugEnv() {
        return ptSdkEnv == 0 || ptSdkEnv == 1;
    }

    //设置版本环境
    private void setDebugEnv(int ptSdkEnv) {
        this.ptSdkEnv = ptSdkEnv;
        // Changing the environment also switches debug logging on or off to match.
        DGGLogUtils.setIsDebug(isDebugEnv());
    }


    public boolean isInitSdk() {
        return isInitSdk;
    }

    public void setInitSdk(boolean success) {
        isInitSdk = success;
    }

    /**
     * Reads the saved relogin_token and passes it to CommonUtils.AutoAccount. A non-empty result
     * means a stored account exists, so the loading dialog opens, but only while shouldLoign is
     * true. The flag is cleared first, so later calls with a stored account do nothing until it is
     * reset. An empty result opens the login dialog instead.
     */
    public void doLogin() {
        String UserName = (String) SharedPreferencesUtils.getParam(mContext, "relogin_token", "");
        String data_str = CommonUtils.AutoAccount("acount_name", UserName);
            if (!TextUtils.isEmpty(data_str)) {
                    if(isShouldLoign()) {
                        DGG_SDK.getInstance().setShouldLoign(false);
                        showFragment((Activity) mContext, "loading_fragment", new PTLoadingAnimFragment());
                    }
            }else{
                //去登陆
                if (mContext != null) {
                    showFragment((Activity) mContext, "login_fragment", new PTLoginFragment());
                }
            }

    }
	public void PTSetObserver(DGGObserver observer){
		mObserver = observer;
	}
	
	/**
	 * Adds the dialog fragment under the given tag and pushes a back-stack entry with the same
	 * tag, so Back pops it. Exceptions are logged and swallowed, for example the
	 * IllegalStateException that commit throws after the Activity has saved its state.
	 */
	public static void showFragment(Activity activity, String tag, DialogFragment fragment){
		try {
			if(activity!=null) {
				FragmentTransaction transaction = activity.getFragmentManager()
						.beginTransaction();
				transaction.add(fragment, tag);
				transaction.addToBackStack(tag);
				transaction.show(fragment).commit();
			} else {
				DGGLogUtils.e("showFragment error, activity == null");
			}
		}catch (Exception e){
			DGGLogUtils.e("showFragment",e);
		}
	}
	
	/**
	 * Looks the fragment up by tag and does nothing if it is absent. The removal adds no
	 * back-stack entry. Any exception is swallowed, and only a debug message is logged, without
	 * the exception.
	 */
	public static void hideFragment(FragmentManager fm, String tag){
        try {
            Fragment fragment = fm.findFragmentByTag(tag);
            if (fragment != null) {
                FragmentTransaction ft = fm.beginTransaction();
                ft.remove(fragment);
                ft.commit();
            }
        }catch (Exception e){
        	//出现异常
			DGGLogUtils.d("hideFragment");
		}
    }

	/**
	 * 移除所有的Fragment
	 * @param fm
     */
	public void closeAllFragment(FragmentManager fm){

        // Removes every dialog tag this SDK knows. Any tag with no live fragment is skipped by
        // hideFragment.
        hideFragment(fm, "loading_fragment");
        hideFragment(fm, "reg_fragment");
        hideFragment(fm, "main_fragment");
        hideFragment(fm, "login_fragment");//移除登录页面
        hideFragment(fm, "phone_reg_fragment");//手机注册
        hideFragment(fm, "agree_real_fragment");//实名注册
        hideFragment(fm, "bindemail_fragment");
        hideFragment(fm, "forget_fragment");
        hideFragment(fm, "screenshot_fragment");
        hideFragment(fm, "details_fragment");
        hideFragment(fm, "modification_pwd_fragment");
        hideFragment(fm, "webview_fragment");
		// After the dialogs close, the float ball is visible only while isLoginSucc is true.
		if (isLoginSucc()) {
			FloatBallUtils.getInstance().setFloatballVisible(true);
		} else {
			FloatBallUtils.getInstance().setFloatballVisible(false);
		}
	}

	
	public String getGameId(){
		return mGameId;
	}

	public String getMarket_id() {
		return mMarket_id;
	}

	public int getSub_Channel(){
		return msub_channel;
	}
	

	/**
	 * 获取游戏渠道账号相关信息
	 * @return
	 */
	public AccountInfo getPTAccountInfo(){
		return mPTAccountInfo;
	}
	
	public void setPTAccountInfo(AccountInfo pTAccountInfo){
	    mPTAccountInfo = pTAccountInfo;
	}

	/**
	 * SDK 退出帐号
	 */
	public void doLoginOut(){
		// Clearing the account info makes isLoginSucc false. The user is also signed out of
		// Facebook and Google.
		mPTAccountInfo = null;
		FacebookSdk.logout();
		GoogleLoginHelper.signOut();
	}

	public void threeloiginout(){
		// Signs out of Facebook only. The stored account info and the Google sign-in are kept.
		FacebookSdk.logout();
	}

	public boolean isLoginSucc() {
		// Logged in means account info is set, its code is 1 and its token is non-empty. A null
		// token counts as empty.
		if (getPTAccountInfo() != null && getPTAccountInfo().getCode() == 1 && !TextUtils.isEmpty(getPTAccountInfo().getData().getToken())) {
			return true;
		}
		return false;
	}


	public String getPthySdcardDir() {
		return mPthySdcardDir;
	}

	public void setPthySdcardDir(String mPthySdcardDir) {
		this.mPthySdcardDir = mPthySdcardDir;
	}

    //google支付
    private GooglePayHelper googlePayHelper;

	/**
	 * 请求下单操作
	 * @param ptRequestPayInfo，商品信息
	 */
	public void doPayVersion(final RequestPayInfo ptRequestPayInfo){
		// Builds an order from the game's request, posts it and reacts to the reply asynchronously
		// in the listener. Failures before the post, including a thrown exception, are only logged
		// and do not reach the observer.
		try {
			// CheckPayEnable throttles repeated taps. Per the log text, a second tap within two
			// seconds is dropped without any callback.
			if(!CommonUtils.getInstance().CheckPayEnable()){//防止重复点击
				DGGLogUtils.d("两秒内不能多次点击");
				return;
			}
                if (mContext == null) {
                    DGGLogUtils.e("mContext = null,请检查！");
                    return;
                }

                if (ptRequestPayInfo == null) {
                    DGGLogUtils.e("ptRequestPayInfo = null,请检查！");
                    return;
                }
                // Without an account name no order is sent. If no account info is set at all, this
                // dereference throws and the outer catch only logs it.
                if (DGG_SDK.getInstance().getPTAccountInfo().getData().getAccount()==null) {
                    return;
                }

                // Opens the loading dialog with mode 2. It stays open until the reply handling
                // hides it, or until the web pay page takes over.
                showFragment((Activity) mContext, "loading_fragment", PTLoadingAnimFragment.newInstance(2, ""));
                // Starts from the device fields given by MobileInfoUtil, then adds the order
                // fields on top.
                final  HashMap<String, Object> map = MobileInfoUtil.getPhoneMap();
                map.put("func", "order");
                map.put("cp_order_num", ptRequestPayInfo.getOrderId());
                map.put("account", DGG_SDK.getInstance().getPTAccountInfo().getData().getAccount());
                map.put("server", ptRequestPayInfo.getServerId());
                map.put("player_id", getInstance().getPTAccountInfo().getData().getPlayers_id());
                map.put("role_id", ptRequestPayInfo.getRoleId());
			    map.put("role_name", ptRequestPayInfo.getRoleName());
                map.put("gold", ptRequestPayInfo.getGold());
                map.put("money", ptRequestPayInfo.getMoney());
                map.put("product", ptRequestPayInfo.getProduct());
                map.put("cp_ext", ptRequestPayInfo.getCpExtend());
                map.put("version", ptRequestPayInfo.getVersion());
                //用户选择购买的产品 ID
                map.put("product_id", ptRequestPayInfo.getProductId());

				// The reply arrives in onPostGet.
				HttpUtils.httpPostString("https://api.example:9443/single/charge", map, new HttpUtils.HttpListener() {

					@Override
					protected void onPostGet(HttpResponse httpResponse) {
						super.onPostGet(httpResponse);
						// Starts as a fresh PayInfo so the check after the try can read it even
						// when no reply was parsed.
						PayInfo purchase = new PayInfo();
						PayBackInfo ptPayBackInfo=new PayBackInfo();

						try {
						if (httpResponse != null) {
							DGGLogUtils.d("dopurchase httpResponse.getResponseBody() = " + httpResponse.getResponseBody());

								// An HTTP 200 reply is parsed. A code of 1 with a URL opens the
								// web pay page. A code of 1 with no URL but a product id starts
								// Google Play billing. A code of 1 with neither only closes the
								// loading dialog.
								if (httpResponse.getResponseCode() == 200) {
								purchase = CommonUtils.encodePayInfo(httpResponse.getResponseBody());
								if (purchase.getCode() == 1) {
									if (!TextUtils.isEmpty(purchase.getData().getUrl())) {
										DGG_SDK.showFragment((Activity) mContext, "webview_fragment", PTWebViewFragment2.newInstance(purchase.getData().getUrl(),ptRequestPayInfo.getProductId(),""+DGG_SDK.getInstance().getPTAccountInfo().getData().getPlayers_id(),""+ptRequestPayInfo.getMoney()));
									}else{
										if(!TextUtils.isEmpty(purchase.getData().getProduct_id())){
											googlePayHelper.startGooglePay(purchase.getData().getOrdernum(), purchase.getData().getProduct_id(), purchase.getData().getPlayer_id(), purchase.getData().getMoney(), new GooglePayHelper.PayListener() {
												@Override
												public void onSuccess() {
														// 9000 tells the observer that the Google purchase
														// succeeded.
														ptPayBackInfo.setCode(9000);
														if(getInstance().mObserver!=null){
															DGG_SDK.getInstance().mObserver.OnPayNotify(ptPayBackInfo);
														}
												}
												@Override
												public void onError(int code, String errorMsg) {
													ptPayBackInfo.setCode(code);
													ptPayBackInfo.setMsg(errorMsg);
													if(getInstance().mObserver!=null){
														DGG_SDK.getInstance().mObserver.OnPayNotify(ptPayBackInfo);
													}
												}
											});
										}
									}

									}else {
										// A server refusal with a message is reported to analytics
										// and shown as a toast. The observer is not called in this
										// case. A refusal without a message only closes the
										// loading dialog.
										if (!TextUtils.isEmpty(purchase.getMsg())) {
											purchasfail((Activity) mContext,"getorder",purchase.getCode()+"",ptRequestPayInfo.getOrderId(),ptRequestPayInfo.getProductId());
											Toast.makeText(mContext, purchase.getMsg(), Toast.LENGTH_SHORT).show();
										}
									}
								} else {
									// Any other HTTP status is reported with that status, to analytics and to the observer.
									purchasfail((Activity) mContext,"getorder",httpResponse.getResponseCode()+"",ptRequestPayInfo.getOrderId(),ptRequestPayInfo.getProductId());
									ptPayBackInfo.setCode(httpResponse.getResponseCode());
									ptPayBackInfo.setMsg("httpResponse.getResponseCode() != 200");
									if(getInstance().mObserver!=null){
										getInstance().mObserver.OnPayNotify(ptPayBackInfo);
									}
								}

							} else {
							// A null reply is reported as 6002, to analytics and to the observer.
							purchasfail((Activity) mContext,"getorder","6002",ptRequestPayInfo.getOrderId(),ptRequestPayInfo.getProductId());
							ptPayBackInfo.setCode(6002);
							if(getInstance().mObserver!=null){
								getInstance().mObserver.OnPayNotify(ptPayBackInfo);
							}
						}
						}
						catch (Exception e){
							DGGLogUtils.e("doPayVersion",e);
							// Any exception while handling the reply is reported as 6003, carrying
							// the exception message.
							ptPayBackInfo.setCode(6003);
							ptPayBackInfo.setMsg(e.getMessage());
							purchasfail((Activity) mContext,"getorder","6003",ptRequestPayInfo.getOrderId(),ptRequestPayInfo.getProductId());
							if(getInstance().mObserver!=null){
								getInstance().mObserver.OnPayNotify(ptPayBackInfo);
							}
						}
						// Only the web pay page hides the loading dialog itself, once its page has loaded.
						if (purchase.getCode() != 1 || TextUtils.isEmpty(purchase.getData().getUrl())) {
							hideFragment(((Activity) mContext).getFragmentManager(), "loading_fragment");
						}
					}
				});
		}catch (Exception e){
			DGGLogUtils.e("doPayVersion",e);
		}

	}

    public int getOrientation() {
        return mOrientation;
    }

    public void setOrientation(int orientation) {
        this.mOrientation = orientation;
    }

    private DynamicInfo dynamicInfo;
    /**
     *@Description 获取动态配置参数
     */
    public DynamicInfo getDynamicInfo() {
        return dynamicInfo;
    }

    /**
     *@Description 设置动态配置参数
     */
    public void setDynamicInfo(DynamicInfo mDynamicInfo) {
		//初始化悬浮球
		dynamicInfo = mDynamicInfo;
		// Stores the config, then builds the float ball on a new background thread, so this call
		// returns before that work finishes.
		new Thread(new Runnable() {
			@Override
			public void run() {
				FloatBallUtils.getInstance().initFloatBall();
			}
		}).start();
	}

	//悬浮球重新显示
	public void onAttachedToWindow(){
		FloatBallUtils.getInstance().onAttachedToWindow();
	}

	//悬浮球隐藏
	public void onDetachedFromWindow(){
		FloatBallUtils.getInstance().onDetachedFromWindow();
	}

	/**
	 * 销毁悬浮球
	 */
	public void onDestroy(){
		FloatBallUtils.getInstance().onDestroy();
	}

	//接入SDK辅助
	public void loginSuccess(Context mContext, AccountInfo mPTAccountInfo){
		// Ignores null input and any account whose code is not 1. For a new registration
		// (is_register 1), both the registration and login events are sent. Otherwise only the
		// login event is sent. Player 42 becomes the string "42".
		if(mContext==null||mPTAccountInfo==null){
			return;
		}
		if (mPTAccountInfo.getCode()!=1) {
			return;
		}
		if (mPTAccountInfo.getData().getIs_register()==1) {
			registerRePort(mContext,""+mPTAccountInfo.getData().getPlayers_id());
		}
		loginRePort(mContext,""+mPTAccountInfo.getData().getPlayers_id());
	}

	//Activity页面
	public void onActivityResult(final int requestCode, int resultCode, Intent data) {
		// The host Activity must forward its results here so the Facebook, Google and Line login
		// helpers each get a chance to handle them.
		FacebookSdk.onActivityResult(requestCode, resultCode, data);
		GoogleLoginHelper.onActivityResult(requestCode, resultCode, data);
		LineLoginHelper.onActivityResult(requestCode, resultCode, data);
	}

	/*****
	 * 充值成功后  上报事件系列
	 */
	public void purchase(String pid, String orderId, String revenue) {
		// Logs af_purchase to AppsFlyer with quantity 1 and currency fixed to USD. The revenue
		// string is passed through unchanged.
		DGGLogUtils.d("appsflyer      =" + pid + "   " + orderId + "  " + revenue);
		HashMap<String, Object> eventValue = new HashMap<String, Object>();
		//充值成功
		String eventName = "af_purchase";
		String af_content_type = "purchase";
		eventValue.put("af_content_type", af_content_type);
		eventValue.put("af_content_id", pid);
		eventValue.put("af_orderid", orderId);
		eventValue.put("af_revenue", revenue);
		eventValue.put("af_quantity", 1);
		eventValue.put("af_currency", "USD");
		AppsflyerUtils.getInstance().logEvent(mContext, eventName, eventValue);
	}

	/**
	 * Uses the preference key "0" as a first-run marker with a default of "0". On first run it
	 * sends af_completeactivation and stores "1", so later starts skip the event.
	 */
	public void CheckFirstEnter(Context mContext){

		// 获取持久化存储信息
		Object strCheck = SharedPreferencesUtils.getParam(mContext, "0", "0");
		if (strCheck.equals("0")) {
			DGGLogUtils.d("first enter");

			HashMap<String, Object> eventValue = new HashMap<String, Object>();
			String eventName = "af_completeactivation";
			eventValue.put("content", eventName);
			AppsflyerUtils.getInstance().customEvent(mContext, eventName, eventValue);
			SharedPreferencesUtils.setParam(mContext, "0", "1");
		}

	}

	/*****
	 * 玩家注册成功后  上报事件
	 */
	public void registerRePort(Context mContext, String playerId) {
		// The same registration is sent to AppsFlyer as af_complete_registration and to Firebase
		// as sign_up, both with the playerId.
		String eventName = "af_complete_registration";
		HashMap<String, Object> eventValue = new HashMap<String, Object>();
		eventValue.put("playerId", playerId);
		AppsflyerUtils.getInstance().logEvent(mContext, eventName, eventValue);
		//firebase
		Bundle bundle = new Bundle();
		bundle.putString("playerId",playerId);
		firebaseReportUtils.report("sign_up",bundle);

	}

	/*****
	 * 角色登录成功后  上报事件
	 */
	public void loginRePort(Context mContext, String playerId) {
		// Login is reported to AppsFlyer only, not to Firebase.
		String eventName = "af_login";
		HashMap<String, Object> eventValue = new HashMap<String, Object>();
		eventValue.put("playerId", playerId);
		AppsflyerUtils.getInstance().logEvent(mContext, eventName, eventValue);
    }


	/**
	 * Sends one game event to both services. Three AppsFlyer names get Firebase names of their
	 * own, and any other name is used as is. For example, af_level_achieved is reported to
	 * Firebase as level_up and to AppsFlyer as af_level_achieved.
	 */
	public void uploadData(Context context,String eventname){
		String fname = eventname;
		if(eventname.equals("af_achievement_unlocked")) {
			fname = "unlock_achievement";
		}

		if(eventname.equals("af_tutorial_completion")){
			fname = "tutorial_complete";
		}

		if(eventname.equals("af_level_achieved")){
			fname = "level_up";
		}
		firebaseReportUtils.report(fname);
		HashMap<String, Object> eventValue = new HashMap<String, Object>();
		eventValue.put("content", eventname);
		AppsflyerUtils.getInstance().customEvent(context, eventname, eventValue);
	}

	/**
	 * 跳转到fb的页面
	 */
	public void OpenFbPage(Context mContext){
		// A null context returns without opening anything.
		if(mContext==null){
			return;
		}
		FacebookSdk.OpenFbPage(mContext);
	}

	/**
	 * 跳转到谷歌商店的页面
	 */
	public void showComment(Activity activity){
		// A null activity returns without showing the store dialog.
		if(activity==null){
			return;
		}
		GoogleLoginHelper.showGooglePlayDialog(activity);
	}
	/**
	 * facebook 图片分享
	 * */
	public void facebookshareImg(Activity mActivity, Bitmap bm, FacebookShareCallback fc){
		// A null activity returns without sharing, and the callback is not invoked.
		if(mActivity==null){
			return;
		}
		FacebookSdk.shareimg(mActivity,bm,fc);
	}

	/**
	 * Sends the same four fields under sdkpayfail to Firebase and AppsFlyer. The error is the
	 * server code, the HTTP status, 6002 or 6003. A null activity returns without reporting.
	 */
	public void purchasfail(Activity mActivity,String activity_name,String error,String orderId,String productId){
		if(mActivity==null){
			return;
		}
		DGGLogUtils.d("location:"+activity_name+"   code="+error);
		Bundle bundle = new Bundle();
		bundle.putString("code",error);
		bundle.putString("location",activity_name);
		bundle.putString("orderId",orderId);
		bundle.putString("productId",productId);
		firebaseReportUtils.report("sdkpayfail",bundle);

		HashMap<String, Object> eventValue = new HashMap<String, Object>();
		eventValue.put("code", error);
		eventValue.put("location",activity_name);
		eventValue.put("orderId",orderId);
		eventValue.put("productId",productId);
		AppsflyerUtils.getInstance().customEvent(mActivity,"sdkpayfail",eventValue);

	}

	/***
	 * 获取版本号
	 */
	public int getSdkVersionCode(){
	    // Returned as a fixed number, separate from getSdkVersionName's string, so the two must be
	    // changed together.
	    return 4;
	}
	public String getSdkVersionName(){
	    return "1.0.0.4";
	}

}
