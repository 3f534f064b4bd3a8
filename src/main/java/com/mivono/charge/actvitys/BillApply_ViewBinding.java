/*
 * Wires a BillApply activity to its layout with ButterKnife: it looks up required views by id
 * under a source view, stores them in the activity's fields, and puts debounced click listeners on
 * three views that all call target.onViewClicked. The one-argument constructor searches the
 * window's decor view. unbind must run at most once; it nulls the fields, removes the listeners
 * and drops the activity reference, and a second call throws.
 */
package com.mivono.charge.actvitys;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivono.charge.R;
import com.mivono.charge.widgets.MClearEditText;

/**
 * Holds the bound activity until unbind; null afterwards marks the bindings as cleared.
 */
public class BillApply_ViewBinding implements Unbinder {
  private BillApply target;

  /**
   * Keeps the apply button so unbind can remove its click listener.
   */
  private View view2131624324;

  /**
   * Keeps the bill_person view only so unbind can remove its listener, since no activity field
   * holds it.
   */
  private View view2131624318;

  /**
   * Keeps the bill_company view for the same reason as bill_person.
   */
  private View view2131624320;

  @UiThread
  public BillApply_ViewBinding(BillApply target) {
    // All ids are looked up under the window's decor view, so the content view must already be
    // set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BillApply_ViewBinding(final BillApply target, View source) {
    this.target = target;

    View view;
    // A missing id or a view of another type fails here, at bind time, not at first use.
    target.person = Utils.findRequiredViewAsType(source, R.id.person, "field 'person'", LinearLayout.class);
    target.company = Utils.findRequiredViewAsType(source, R.id.company, "field 'company'", LinearLayout.class);
    // apply is both a field and a click target, so it is found once, cast for the field and also
    // given a listener.
    view = Utils.findRequiredView(source, R.id.apply, "field 'apply' and method 'onViewClicked'");
    target.apply = Utils.castView(view, R.id.apply, "field 'apply'", Button.class);
    view2131624324 = view;
    // The debouncing listener drops rapid repeat clicks; all three clickable views reach the same
    // onViewClicked, which must tell them apart by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.pname = Utils.findRequiredViewAsType(source, R.id.pname, "field 'pname'", MClearEditText.class);
    target.idcard = Utils.findRequiredViewAsType(source, R.id.idcard, "field 'idcard'", MClearEditText.class);
    target.cname = Utils.findRequiredViewAsType(source, R.id.cname, "field 'cname'", MClearEditText.class);
    target.shuihao = Utils.findRequiredViewAsType(source, R.id.shuihao, "field 'shuihao'", MClearEditText.class);
    target.caddress = Utils.findRequiredViewAsType(source, R.id.caddress, "field 'caddress'", MClearEditText.class);
    target.cphone = Utils.findRequiredViewAsType(source, R.id.cphone, "field 'cphone'", MClearEditText.class);
    target.cbank = Utils.findRequiredViewAsType(source, R.id.cbank, "field 'cbank'", MClearEditText.class);
    target.cbankuser = Utils.findRequiredViewAsType(source, R.id.cbankuser, "field 'cbankuser'", MClearEditText.class);
    // bill_person gets a listener but no activity field.
    view = Utils.findRequiredView(source, R.id.bill_person, "method 'onViewClicked'");
    view2131624318 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.bill_company, "method 'onViewClicked'");
    view2131624320 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BillApply target = this.target;
    // The target is read and cleared first, so a second unbind throws instead of touching null
    // views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.person = null;
    target.company = null;
    target.apply = null;
    target.pname = null;
    target.idcard = null;
    target.cname = null;
    target.shuihao = null;
    target.caddress = null;
    target.cphone = null;
    target.cbank = null;
    target.cbankuser = null;

    // Removing the listeners drops their hold on the old activity through the captured target.
    view2131624324.setOnClickListener(null);
    view2131624324 = null;
    view2131624318.setOnClickListener(null);
    view2131624318 = null;
    view2131624320.setOnClickListener(null);
    view2131624320 = null;
  }
}
