/*
 * Connects a ForgetPsd instance to its layout. The constructor looks up each required view in
 * source, stores it in the activity's fields, and routes clicks on the resend and confirm buttons
 * to onViewClicked through debouncing listeners. unbind reverses this by nulling the fields and
 * detaching both listeners, and it may be called only once.
 */
package com.mivono.charge.login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivono.charge.R;
import com.mivono.charge.widgets.MClearEditText;

public class ForgetPsd_ViewBinding implements Unbinder {
  private ForgetPsd target;

  private View view2131624371;
  private View view2131624373;

  @UiThread
  public ForgetPsd_ViewBinding(ForgetPsd target) {
    // Without an explicit source view, the lookups run against the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ForgetPsd_ViewBinding(final ForgetPsd target, View source) {
    this.target = target;

    View view;
    target.account = Utils.findRequiredViewAsType(source, R.id.account, "field 'account'", MClearEditText.class);
    target.captcha = Utils.findRequiredViewAsType(source, R.id.captcha, "field 'captcha'", MClearEditText.class);
    view = Utils.findRequiredView(source, R.id.resend, "field 'resend' and method 'onViewClicked'");
    target.resend = Utils.castView(view, R.id.resend, "field 'resend'", Button.class);
    // The view is kept so unbind can detach its click listener later.
    view2131624371 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.newpsd = Utils.findRequiredViewAsType(source, R.id.newpsd, "field 'newpsd'", MClearEditText.class);
    view = Utils.findRequiredView(source, R.id.sure, "field 'sure' and method 'onViewClicked'");
    target.sure = Utils.castView(view, R.id.sure, "field 'sure'", Button.class);
    // Kept for the same reason as the resend view, so both listeners can be cleared in unbind.
    view2131624373 = view;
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
    ForgetPsd target = this.target;
    // A second unbind finds target already null and throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.account = null;
    target.captcha = null;
    target.resend = null;
    target.newpsd = null;
    target.sure = null;

    view2131624371.setOnClickListener(null);
    view2131624371 = null;
    view2131624373.setOnClickListener(null);
    view2131624373 = null;
  }
}
