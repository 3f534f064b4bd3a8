/*
 * Asks the ConnectivityManager for the active network and returns its type name, with a fixed
 * fallback when no network is active.
 */
package com.mivono.charge.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

	/**
	 * The active network's type name, such as "WIFI" or "MOBILE", or "none" without a network.
	 */
	public static String getNetworkTypeName(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info == null ? "none" : info.getTypeName();
	}
}
