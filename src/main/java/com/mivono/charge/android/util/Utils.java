/*
 * Small helpers for string checks and toasts. The showMessage that takes a resource id resolves
 * the text through the given context, or the application context, and then calls the string
 * version.
 */
package com.mivono.charge.android.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.mivono.charge.ChargeApp;

public class Utils {

	public static boolean isEmpty(String str) {
		// Only null and zero length count as empty, so a string of spaces does not.
		return str == null || str.length() == 0;
	}

	public static void showMessage(Context context, int resId) {
		Context ctx = context != null ? context : ChargeApp.context;
		showMessage(ctx, ctx.getString(resId));
	}

	/**
	 * Shows a short toast. A null context falls back to the application context, and a call from
	 * a worker thread is posted to the main thread.
	 */
	public static void showMessage(Context context, final String msg) {
		final Context ctx = context != null ? context.getApplicationContext() : ChargeApp.context;
		Runnable show = new Runnable() {
			@Override
			public void run() {
				Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) {
			show.run();
		} else {
			// Posting to the main looper means the toast is shown on the main thread even when the
			// caller's thread has no looper.
			new Handler(Looper.getMainLooper()).post(show);
		}
	}
}
