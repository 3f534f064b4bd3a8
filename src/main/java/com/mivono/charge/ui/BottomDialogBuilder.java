/*
 * Builds a full-width dialog pinned to the bottom of the window from a layout, and routes clicks
 * on registered view ids to their listeners. Callers chain setLayoutId and setOnClickListener,
 * then call create or show. The dialog is built once and cached in mDialog, so a later setLayoutId
 * does not change it. Each create call walks the listener map again, shows each view it finds, and
 * points that view's clicks at this builder. The builder's onClick forwards to the mapped listener
 * and then dismisses the dialog.
 */
package com.mivono.charge.ui;

import android.app.Dialog;
import android.content.Context;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.mivono.charge.R;

public class BottomDialogBuilder implements OnClickListener {
  private Context mContext;
  private Dialog mDialog;
  private int mLayoutId;
  /**
   * Maps a view id to its listener; the keys are also the ids that create looks for in the
   * inflated layout.
   */
  private SparseArray<OnClickListener> mClickMaps;

  public BottomDialogBuilder(Context ctx) {
    mContext = ctx;
    mClickMaps = new SparseArray<OnClickListener>();
  }

  public BottomDialogBuilder setLayoutId(int layoutId) {
    mLayoutId = layoutId;
    return this;
  }

  public BottomDialogBuilder setOnClickListener(int id, OnClickListener l) {
    mClickMaps.put(id, l);
    return this;
  }

  /**
   * The layout must contain a TextView with id title, or setText fails; the title is applied only
   * when the dialog is first built.
   */
  public Dialog create(String title) {
    if (mDialog == null) {
      mDialog = new Dialog(mContext, R.style.gc_botttom_menu_dialog);
      mDialog.setContentView(mLayoutId);
      TextView mbtnTitile = (TextView)mDialog.findViewById(R.id.title);
      mbtnTitile.setText(title);
      mDialog.setCanceledOnTouchOutside(true);
      Window dialogWindow = mDialog.getWindow();
      // Bottom gravity together with the MATCH_PARENT width below makes the window span the full
      // screen width along the bottom edge.
      dialogWindow.setGravity(Gravity.BOTTOM);
      WindowManager.LayoutParams lp = dialogWindow.getAttributes();
      lp.width = WindowManager.LayoutParams.MATCH_PARENT;
      dialogWindow.setAttributes(lp);
      dialogWindow.setWindowAnimations(R.style.gc_bottom_dialog_anim);
      mDialog.setCancelable(true);
    }
    for (int i = 0, len = mClickMaps.size(); i < len; i++) {
      int id = mClickMaps.keyAt(i);
      View v = mDialog.findViewById(id);
      // Registered ids that are not in the layout are skipped without error.
      if (v != null) {
        // Forcing visibility means a button hidden in the layout appears once a listener is
        // registered for its id.
        v.setVisibility(View.VISIBLE);
        v.setOnClickListener(this);
      }
    }

    return mDialog;
  }
 
  /**
   * Builds the same dialog as create(String) but leaves any title view untouched.
   */
  public Dialog create() {
    if (mDialog == null) {
      mDialog = new Dialog(mContext, R.style.gc_botttom_menu_dialog);
      mDialog.setContentView(mLayoutId);  
      mDialog.setCanceledOnTouchOutside(true);
      Window dialogWindow = mDialog.getWindow();
      dialogWindow.setGravity(Gravity.BOTTOM);
      WindowManager.LayoutParams lp = dialogWindow.getAttributes();
      lp.width = WindowManager.LayoutParams.MATCH_PARENT;
      dialogWindow.setAttributes(lp);
      dialogWindow.setWindowAnimations(R.style.gc_bottom_dialog_anim);
      mDialog.setCancelable(true);
    }
    for (int i = 0, len = mClickMaps.size(); i < len; i++) {
      int id = mClickMaps.keyAt(i);
      View v = mDialog.findViewById(id);
      if (v != null) {
        v.setVisibility(View.VISIBLE);
        v.setOnClickListener(this);
      }
    }
 
    return mDialog;
  }

  /**
   * Builds only on the first call; later calls reshow the cached dialog with the title it was
   * built with.
   */
  public Dialog show(String title) {
    if (mDialog == null) {
      create(title);
    }

    mDialog.show();
    return mDialog;
  }

  public Dialog show() {
    if (mDialog == null) {
      create();
    }

    mDialog.show();
    return mDialog;
  }

  @SuppressWarnings("unused")
  private void cancel() {
    mDialog.dismiss();
  }

  @Override
  public void onClick(View v) {
    // The listener runs before dismissal, so it can still read views inside the dialog.
    int id = v.getId();
    OnClickListener l = mClickMaps.get(id);
    if (l != null) {
      l.onClick(v);
    }

    mDialog.dismiss();
  }
}
