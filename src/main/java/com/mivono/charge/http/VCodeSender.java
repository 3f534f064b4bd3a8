/*
 * Sends a verification code for a mobile number or email address in the background and runs a
 * 60-second resend countdown. On success the deadline, account and returned code are saved in
 * SharedPreferences named by the tag. The countdown then ticks once a second through a Handler
 * that reposts this Runnable. onResume restarts the countdown from the saved deadline, so it
 * survives the screen being recreated. The listener sees start, per-second and stop events, and
 * can end the ticking by returning false.
 */
package com.mivono.charge.http;

import android.content.Context;
import android.os.Handler;

import com.mivono.charge.android.util.Utils;
import com.mivono.charge.mode.CaptchaSender;
import com.mivono.charge.ui.GCAsyncTask;
import com.mivono.charge.ui.NetmemAdapter;

import java.util.Date;

public class VCodeSender implements Runnable {
	private static final String KEY_RESEND_TIME = "kResendTime";
	private static final String KEY_ACCOUNT = "kAccount";
	private static final String KEY_VCODE = "kVCode";

	public interface OnResendStateChangeListener {
		void onResendTimerStart();

		boolean onResendTimerChange(long nSecondsLeft);

		void onResendTimerStop();
	}

	private Context mContext;
	private Handler mTimeHandler;
	private String mTAG;
	private String mForWhat;
	private OnResendStateChangeListener mListener;
	private NetmemAdapter.OnAdapterLoadListener mOnAdapterLoadListener;

	public VCodeSender(Context context, String tag, String forWhat, NetmemAdapter.OnAdapterLoadListener onAdapterLoadListener) {
		super();

		mTimeHandler = new Handler();

		mContext = context;
		mTAG = tag;
		mForWhat = forWhat;
		mOnAdapterLoadListener = onAdapterLoadListener;
	}

	public void setOnStateChangeListener(OnResendStateChangeListener listener) {
		mListener = listener;
	}

	/**
	 * Accepts either form through the combined account pattern; the task then picks the mobile or
	 * email sender.
	 */
	public void sendVcode(String account) {
		if (ValidityChecker.checkAccountFormat(mContext, account)) {
			new SendVevifyCodeTask(account).execute();
		} 
	}
	
	public void sendMobileVCode(String account){
		if (ValidityChecker.checkMoblieFormat(mContext, account)) {
			new SendVevifyCodeTask(account).execute();
		} 
		
	}
	
	public void sentEmailVCode(String account){
		if (ValidityChecker.checkEmailFormat(mContext, account)) {
			new SendVevifyCodeTask(account).execute();
		} 
	}

	/**
	 * Returns any failure instead of throwing, so onPostExecute on the UI thread decides what to
	 * show.
	 */
	private class SendVevifyCodeTask extends GCAsyncTask<Void, Void, Exception> {
		private String mAccount;
		private String mVCode;

		public SendVevifyCodeTask(String account) {
			super(mContext, mOnAdapterLoadListener);

			mAccount = account;
		}

		@Override
		protected Exception doInBackground(Void... params) {
			try {
				// An account that fully matches the 11-digit mobile pattern gets an SMS code;
				// anything else is treated as an email.
				if (ValidityChecker.checkMoblieFormat(mAccount)) {
					mVCode = CaptchaSender.sendMobileVCode(mAccount, mForWhat);
				} else {
					mVCode = CaptchaSender.sendEmailVCode(mAccount, mForWhat);
				}
			} catch (Exception e) {
				System.out.println(e.toString() + "fffff");
				return e;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Exception result) {
			super.onPostExecute(result);

			if (result == null) {
				// 60 * 1000 = 60000 ms, so the resend button stays locked for one minute from a
				// successful send.
				long resendTime = System.currentTimeMillis() + 60 * 1000;
				saveResendTime(resendTime, mAccount, mVCode);

				tryStartingResendTimer();
			}
			
			else if (result instanceof MyException) {
			    Utils.showMessage(mContext, result.toString());
            }
			else {
				Utils.showMessage(mContext, "发送验证码失败");
			}
		}
	}

	/**
	 * Writing 0 as the deadline makes later tryStartingResendTimer and run calls treat the
	 * countdown as finished.
	 */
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
	 * Starts only if the saved deadline has not passed and a non-empty account was saved. With no
	 * saved data the deadline reads as 0 and nothing starts. Seconds are truncated: a deadline
	 * 45,900 ms away reports 45.
	 */
	private boolean tryStartingResendTimer() {
		long resendTime = getResendTime();
		if (System.currentTimeMillis() <= resendTime) {
			String account = getPreAccount();
			if (!Utils.isEmpty(account)) {
				if (mListener != null) {
					mListener.onResendTimerStart();

					// fire immediately
					long nSecondsLeft = (getResendTime() - (new Date()).getTime()) / 1000;
					mListener.onResendTimerChange(nSecondsLeft);
				}

				mTimeHandler.postDelayed(this, 1000);
				return true;
			}
		}

		return false;
	}

	public void run() {
		if ((new Date()).getTime() < getResendTime()) {
			long nSecondsLeft = (getResendTime() - (new Date()).getTime()) / 1000;
			// With no listener the ticks continue until the deadline; a listener returning false
			// stops further ticks but leaves the saved deadline, so onResume can resume the
			// countdown.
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

	public void saveResendTime(long time, String account, String vcode) {
		mContext.getSharedPreferences(mTAG, Context.MODE_PRIVATE).edit().putLong(KEY_RESEND_TIME, time).putString(KEY_ACCOUNT, account).putString(KEY_VCODE, vcode).commit();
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
