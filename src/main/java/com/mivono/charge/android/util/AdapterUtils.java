/*
 * Looks up a child of view by id and caches it in a SparseArray stored as the view's tag, so
 * findViewById runs once per id per view; the tag must be empty or already such a SparseArray.
 */
package com.mivono.charge.android.util;

import android.util.SparseArray;
import android.view.View;

public class AdapterUtils {
	
	public static <T extends View> T getHolerItem(View view, int resId){
		SparseArray<View> holer = (SparseArray<View>) view.getTag();
		if ( holer == null ){
			holer = new SparseArray<View>();
			view.setTag(holer);
		}
		
		T t = (T) holer.get(resId);
		if ( t == null ){
			t = (T) view.findViewById(resId);
			holer.put(resId, t);
		}
		
		return t;
	}
}
