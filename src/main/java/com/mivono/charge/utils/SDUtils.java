/*
 * Returns the external storage root when its state is MEDIA_MOUNTED, otherwise the download cache
 * directory, printing the check to standard output.
 */
package com.mivono.charge.utils;

import android.os.Environment;

import java.io.File;

public class SDUtils {
	public static File getSDPath() {
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
		// 判断sd卡是否存在
		System.out.println("sd卡是否存在："+sdCardExist);
		return sdCardExist ? Environment.getExternalStorageDirectory()
				: Environment.getDownloadCacheDirectory();

	}
}
