/*
 * Reads facts about the device and the installed package: the model, the OS release, the Android
 * ID, manifest meta-data, and the version name and code. The package lookups catch
 * NameNotFoundException and fall back to null, an empty string or 0 instead of throwing. It also
 * keeps a first-run flag in its own private preferences file.
 */
package com.mivono.charge.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

public class ApkUtils {
	private static final String PREFS = "ApkUtils";
	private static final String KEY_FIRST_RUN = "first_run";

	public static String getDeviceModel() {
		return Build.MODEL;
	}

	public static String getDeviceVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * A string from the application's meta-data in the manifest, or null when it is not there.
	 */
	public static String getMetaValue(Context context, String key) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if (info.metaData != null) {
				Object value = info.metaData.get(key);
				// A meta-data value may be a number or a boolean as well as a string, so toString
				// gives it one text form. A missing key returns null.
				return value == null ? null : value.toString();
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		return null;
	}

	/** The installed versionName. */
	public static String getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** The installed versionCode, compared with the server's version numbers. */
	public static int getVersionNum(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/**
	 * True only on the first call after installation; the answer is then remembered in
	 * SharedPreferences, so every later call gives false.
	 */
	public static boolean isFirstRun(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		boolean first = prefs.getBoolean(KEY_FIRST_RUN, true);
		if (first) {
			// commit writes synchronously, so the flag is stored before the method returns, and a
			// second call in the same process already reads false.
			prefs.edit().putBoolean(KEY_FIRST_RUN, false).commit();
		}
		return first;
	}
}
