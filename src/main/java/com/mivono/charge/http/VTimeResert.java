/*
 * Runs a countdown like VCodeSender's, but without sending anything. sendVcode sets the deadline
 * to now plus OrderManager.getTime() milliseconds, saves it under the tag's SharedPreferences and
 * starts one-second ticks through a Handler that reposts this Runnable. Unlike VCodeSender,
 * starting needs only an unexpired deadline, not a saved account.
 */
package com.mivono.charge.http;

import android.content.Context;
import android.os.Handler;

import com.mivono.charge.mode.OrderManager;
import com.mivono.charge.ui.NetmemAdapter;

import java.util.Date;

public class VTimeResert implements Runnable {
	private static final String KEY_RESEND_TIME = "kResendTime";
	private static final String KEY_ACCOUNT = "kAccount";
	private static final String KEY_VCODE = "kVCode";

	public interface OnStateChangeListener {
		void onResendTimerStart();

		boolean onResendTimerChange(long nSecondsLeft);

		void onResendTimerStop();
	}

	private Context mContext;
	private Handler mTimeHandler;
	private String mTAG;
	private String mForWhat;
	private OnStateChangeListener mListener;
	private NetmemAdapter.OnAdapterLoadListener mOnAdapterLoadListener;

	public VTimeResert(Context context, String tag, String forWhat, NetmemAdapter.OnAdapterLoadListener onAdapterLoadListener) {
		super();

		mTimeHandler = new Handler();

		mContext = context;
		mTAG = tag;
		mForWhat = forWhat;
		mOnAdapterLoadListener = onAdapterLoadListener;
	}

	public void setOnStateChangeListener(OnStateChangeListener listener) {
		mListener = listener;
	}

	/**
	 * The account argument is not used; the deadline depends only on the current time and
	 * OrderManager.getTime().
	 */
	public void sendVcode(String account) {
		long resendTime = System.currentTimeMillis() + OrderManager.getTime();
		saveResendTime(resendTime, "1111111", "222222222");
		tryStartingResendTimer();

	}

	public void stopResendTimer() {
		mContext.getSharedPreferences(mTAG, Context.MODE_PRIVATE).edit().putLong(KEY_RESEND_TIME, 0).commit();

		mTimeHandler.removeCallbacks(this);
		if (mListener != null) {
			mListener.onResendTimerStop();
		}
	}

	public boolean onResume() {
		return tryStartingResendTimer();
	}

	/**
	 * The start condition is the deadline not yet passed: a deadline equal to the current
	 * millisecond still starts, and a missing deadline (0) never does.
	 */
	private boolean tryStartingResendTimer() {
		long resendTime = getResendTime();
		if (System.currentTimeMillis() > resendTime) {
			return false;
		}
		if (mListener != null) {
			mListener.onResendTimerStart();

			// fire immediately
			long nSecondsLeft = (getResendTime() - (new Date()).getTime()) / 1000;
			mListener.onResendTimerChange(nSecondsLeft);
		}

		mTimeHandler.postDelayed(this, 1000);
		return true;
	}

	public void run() {
		if ((new Date()).getTime() < getResendTime()) {
			long nSecondsLeft = (getResendTime() - (new Date()).getTime()) / 1000;
			// A listener returning false stops the ticks while the saved deadline stays, so
			// onResume can start them again.
			if (mListener == null || mListener.onResendTimerChange(nSecondsLeft)) {
				mTimeHandler.postDelayed(this, 1000);
			} else {
				mTimeHandler.removeCallbacks(this);
			}
		} else {
			stopResendTimer();

			if (mListener != null) {
				mListener.onResendTimerStop();
			}
		}
	}

	/**
	 * Only the deadline is written; account and vcode are not stored, so the two getters below
	 * return whatever is already in the file, or "" by default.
	 */
	public void saveResendTime(long time, String account, String vcode) {
		mContext.getSharedPreferences(mTAG, Context.MODE_PRIVATE).edit().putLong(KEY_RESEND_TIME, time).commit();
	}

	private long getResendTime() {
		return mContext.getSharedPreferences(mTAG, Context.MODE_PRIVATE).getLong(KEY_RESEND_TIME, 0);
	}

	public String getPreAccount() {
		return mContext.getSharedPreferences(mTAG, Context.MODE_PRIVATE).getString(KEY_ACCOUNT, "");
	}

	public String getPreVCode() {
		return mContext.getSharedPreferences(mTAG, Context.MODE_PRIVATE).getString(KEY_VCODE, "");
	}
}
