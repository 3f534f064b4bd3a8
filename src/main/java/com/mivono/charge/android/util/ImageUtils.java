/*
 * Decodes image files into Drawables and keeps each one in a static map keyed by path, so later
 * calls for the same path return that Drawable without decoding again; a path that fails to decode
 * is not cached and yields null.
 */
package com.mivono.charge.android.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.util.HashMap;

public class ImageUtils {
	private final static HashMap<String, Drawable> mMemCache = new HashMap<String, Drawable>();

	public static Drawable getDrawable(Resources res, String imagePath) {
		Drawable ld = mMemCache.get(imagePath);

		if (ld == null) {
			try {
				BitmapFactory.Options opt = new BitmapFactory.Options();
				// RGB_565 stores 2 bytes per pixel and drops alpha.
				opt.inPreferredConfig = Bitmap.Config.RGB_565;
				opt.inPurgeable = true;
				opt.inInputShareable = true;

				opt.inTargetDensity = res.getDisplayMetrics().densityDpi;
				opt.inScaled = true;
				// Declaring a source density 1.2 times the screen's makes BitmapFactory scale by
				// 1/1.2; at 480 dpi inDensity is 576, so a 1200 px wide file decodes 1000 px wide.
				opt.inDensity = (int) (opt.inTargetDensity * 1.2);

				Bitmap bmp = BitmapFactory.decodeFile(imagePath, opt);

				if (bmp != null) {
					ld = new BitmapDrawable(res, bmp);
					mMemCache.put(imagePath, ld);
				}
			} catch (Exception e) {
				ld = null;
			}
		}

		return ld;
	}
}
