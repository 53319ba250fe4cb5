package com.sh.androidptsdk.common.util;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.sh.androidptsdk.utils.MResource;

/**
 * Locks a "get code" view after a code was sent: while the timer runs the view is disabled and
 * shows the seconds left; when it ends the view is enabled and shows its label again.
 */
public class TimeCount extends CountDownTimer {

    private final Context mContext;
    private final TextView mView;

    /**
     * @param millisInFuture how long the view stays locked
     * @param type which screen asked for the code (2: email binding); the countdown is the same
     */
    public TimeCount(Context context, long millisInFuture, TextView view, int type) {
        super(millisInFuture, 1000);
        mContext = context;
        mView = view;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        mView.setEnabled(false);
        // Round up, so the count runs from the full time down to 1.
        long seconds = (millisUntilFinished + 999) / 1000;
        mView.setText(mContext.getString(MResource.getIdByName(mContext, MResource.string, "pt_vf_code_countdown"), seconds));
    }

    @Override
    public void onFinish() {
        mView.setEnabled(true);
        mView.setText(MResource.getIdByName(mContext, MResource.string, "pt_get_vf_code"));
    }
}
