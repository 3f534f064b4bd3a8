/*
 * Builds a dialog from a layout id that sits at the bottom of the screen at full width, and wires
 * click listeners to views inside it by id. Callers chain setLayoutId and setOnClickListener, then
 * call create or show. The builder itself is each bound view's listener, so a click runs the
 * registered callback and then dismisses the dialog.
 */
package com.mivono.charge.widgets;

import android.app.Dialog;
import android.content.Context;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;

import com.mivono.charge.R;

public class BottomDialogBuilder implements View.OnClickListener {
	private Dialog mDialog;
	private int mLayoutId;
	/**
	 * Keyed by view id; registering the same id again replaces the earlier listener.
	 */
	private SparseArray<View.OnClickListener> mClickMaps;
	private Context mContext;

	public BottomDialogBuilder(Context context) {
		mContext = context;
		mClickMaps = new SparseArray<View.OnClickListener>();
	}
	
	public BottomDialogBuilder setLayoutId(int layoutId) {
		mLayoutId = layoutId;
		return this;
	}
	
	public BottomDialogBuilder setOnClickListener(int resId,OnClickListener listener) {
		mClickMaps.put(resId, listener);
		return this;
	}
	
	public Dialog create() {
		// The dialog is built once and reused, so a layout id set after the first create has no
		// effect.
		if (mDialog == null) {
			mDialog = new Dialog(mContext, R.style.gc_botttom_menu_dialog);
			mDialog.setContentView(mLayoutId);
			mDialog.setCanceledOnTouchOutside(true);
			
			Window window = mDialog.getWindow();
			window.setGravity(Gravity.BOTTOM);
			WindowManager.LayoutParams wl = window.getAttributes();  
	        wl.width = WindowManager.LayoutParams.MATCH_PARENT;    
	        window.setAttributes(wl); 
			window.setWindowAnimations(R.style.gc_bottom_dialog_anim);

			mDialog.setCancelable(true);
			
		}
		
		// Binding runs on every create call, but show only calls create when no dialog exists, so
		// ids added after the first build are bound only by calling create again; ids not found in
		// the layout are skipped and found ones are made visible.
		for (int i = 0; i < mClickMaps.size() ;i ++) {
			int resId = mClickMaps.keyAt(i);
			View menu = mDialog.findViewById(resId);
			if (menu != null) {
				menu.setVisibility(View.VISIBLE);
				menu.setOnClickListener(this);
			}
		}
		return mDialog;
	}
	
	public Dialog show() {
		if (mDialog == null) {
			create();
		}
		mDialog.show();
		return mDialog;
	}

	@Override
	public void onClick(View v) {
		int resId = v.getId();
		OnClickListener listener = mClickMaps.get(resId);
		if (listener != null) {
			listener.onClick(v);
		}
		mDialog.dismiss();
	}
	
}
