/*
 * Finds MyWallet's money text and chargemoney button in a view tree, and sends the button's clicks
 * to target.onViewClicked through a debouncing listener. unbind clears both fields and removes the
 * listener.
 */
package com.mivono.charge.actvitys;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivono.charge.R;

public class MyWallet_ViewBinding implements Unbinder {
  private MyWallet target;

  private View chargemoneyView;

  @UiThread
  public MyWallet_ViewBinding(MyWallet target) {
    // Uses the activity's window decor view as the search root.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MyWallet_ViewBinding(final MyWallet target, View source) {
    this.target = target;

    View view;
    target.money = Utils.findRequiredViewAsType(source, R.id.money, "field 'money'", TextView.class);
    view = Utils.findRequiredView(source, R.id.chargemoney, "field 'chargemoney' and method 'onViewClicked'");
    target.chargemoney = Utils.castView(view, R.id.chargemoney, "field 'chargemoney'", Button.class);
    // The button view is kept so unbind can remove its click listener.
    chargemoneyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MyWallet target = this.target;
    // target is nulled below, so a second unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.money = null;
    target.chargemoney = null;

    chargemoneyView.setOnClickListener(null);
    chargemoneyView = null;
  }
}
