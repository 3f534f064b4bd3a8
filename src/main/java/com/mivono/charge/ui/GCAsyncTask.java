/*
 * Abstract AsyncTask base that gives subclasses the context passed to its constructor, a centered
 * toast helper and a dismiss call for mProgressDialog. Its onPreExecute and onPostExecute only
 * call through to AsyncTask.
 */
package com.mivono.charge.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.mivono.charge.ChargeApp;

/**
 * 异步任务执行器
 *
 * @param <Params>
 * @param <Result>
 */
public abstract class GCAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

	private View dlgProgressBar;
	private Dialog mProgressDialog;
	private NetmemAdapter.OnAdapterLoadListener listener;
	private Boolean flag = false;
	private Context mContext;

	public GCAsyncTask(Context lContext, NetmemAdapter.OnAdapterLoadListener listener){
		mContext = lContext;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);
	}
	
	public void setDialogShow(Boolean falg) {
		this.flag = falg;
	}
	
	/**
	 * No progress dialog is ever made, so there may be nothing to dismiss.
	 */
	public void setDialogDisMiss() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}
	
	public Context getTaskContent() {
		return mContext;
	}
	
	public void toastMessage(String msg) {
		// Uses the application-wide ChargeApp.context rather than the task's context, so showing a
		// toast does not depend on the caller's lifecycle.
		Toast toast = Toast.makeText(ChargeApp.context, msg, 500);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
