package com.sh.androidptsdk.common.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sh.androidptsdk.common.entity.DynamicInfo;
import com.sh.androidptsdk.fragment.PTDetailsFragment;
import com.sh.androidptsdk.utils.DGGLogUtils;
import com.sh.androidptsdk.utils.DGG_SDK;
import com.sh.androidptsdk.utils.MResource;

/**
 * The float ball: a small image over the game Activity (DGG_SDK.mContext) that opens the account
 * details screen. It is shown only while a login has succeeded and the ball is wanted
 * (setFloatballVisible). All view work runs on the main thread, wherever the call comes from.
 */
public class FloatBallUtils {

    private static volatile FloatBallUtils instance;

    /** Side of the ball in dp. */
    private static final int BALL_SIZE_DP = 48;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    @SuppressLint("StaticFieldLeak")
    private ImageView mFloatBall = null;
    /** Whether the ball is wanted; it still shows only after a successful login. */
    private boolean mVisible = true;

    private FloatBallUtils() {
    }

    public static FloatBallUtils getInstance() {
        if (instance == null) {
            synchronized (FloatBallUtils.class) {
                if (instance == null) {
                    instance = new FloatBallUtils();
                }
            }
        }
        return instance;
    }

    /**
     * Adds the ball to the game Activity's content view (only once) and loads its image from the
     * dynamic config. May be called from any thread.
     */
    public void initFloatBall() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                addFloatBall();
            }
        });
    }

    private void addFloatBall() {
        if (!(DGG_SDK.mContext instanceof Activity)) {
            DGGLogUtils.e("initFloatBall: DGG_SDK.mContext is not an Activity");
            return;
        }
        final Activity activity = (Activity) DGG_SDK.mContext;
        if (mFloatBall == null) {
            FrameLayout content = activity.findViewById(android.R.id.content);
            int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, BALL_SIZE_DP,
                    activity.getResources().getDisplayMetrics());
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size, Gravity.START | Gravity.CENTER_VERTICAL);
            ImageView ball = new ImageView(activity);
            ball.setScaleType(ImageView.ScaleType.FIT_CENTER);
            ball.setImageResource(MResource.getIdByName(activity, MResource.drawable, "pt_float_ball"));
            ball.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The details screen keeps the ball hidden until it is closed.
                    setFloatballVisible(false);
                    DGG_SDK.showFragment(activity, "details_fragment", PTDetailsFragment.newInstance(""));
                }
            });
            content.addView(ball, lp);
            mFloatBall = ball;
        }
        DynamicInfo dynamicInfo = DGG_SDK.getInstance().getDynamicInfo();
        if (dynamicInfo != null && !TextUtils.isEmpty(dynamicInfo.getFloat_logo()) && ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().displayImage(dynamicInfo.getFloat_logo(), mFloatBall,
                    DGG_SDK.getInstance().getImgOptions("pt_float_ball", "pt_float_ball"));
        }
        applyVisibility();
    }

    /**
     * Wants the ball shown (true) or hidden (false). Shown only while logged in.
     */
    public void setFloatballVisible(final boolean visible) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                mVisible = visible;
                applyVisibility();
            }
        });
    }

    /** The game window is back: show the ball again if logged in. */
    public void onAttachedToWindow() {
        setFloatballVisible(true);
    }

    /** The game window went away: hide the ball. */
    public void onDetachedFromWindow() {
        setFloatballVisible(false);
    }

    /**
     * Removes the ball from the Activity and forgets it; initFloatBall adds a new one.
     */
    public void onDestroy() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (mFloatBall != null) {
                    ViewGroup parent = (ViewGroup) mFloatBall.getParent();
                    if (parent != null) {
                        parent.removeView(mFloatBall);
                    }
                    mFloatBall = null;
                }
            }
        });
    }

    private void applyVisibility() {
        if (mFloatBall == null) {
            return;
        }
        boolean show = mVisible && DGG_SDK.getInstance().isLoginSucc();
        mFloatBall.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mHandler.post(r);
        }
    }
}
