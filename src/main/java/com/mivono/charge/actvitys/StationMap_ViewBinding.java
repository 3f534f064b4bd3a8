/*
 * Connects StationMap's mapview and pageSkipButton fields to views in the layout. It also wires
 * the locnow view to StationMap.onViewClicked through a debouncing listener. unbind clears these
 * links and fails if it is called twice.
 */
package com.mivono.charge.actvitys;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.amap.api.maps.MapView;
import com.mivono.charge.R;

public class StationMap_ViewBinding implements Unbinder {
  private StationMap target;

  private View locnowView;

  @UiThread
  public StationMap_ViewBinding(StationMap target) {
    // Uses the activity window's decor view as the root to search for views.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public StationMap_ViewBinding(final StationMap target, View source) {
    this.target = target;

    target.mapview = Utils.findRequiredViewAsType(source, R.id.mapview, "field 'mapview'", MapView.class);
    target.pageSkipButton = Utils.findRequiredViewAsType(source, R.id.page_skip_button, "field 'pageSkipButton'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.locnow, "method 'onViewClicked'");
    locnowView = view;
    // DebouncingOnClickListener drops rapid repeat taps, so onViewClicked runs once per burst.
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
    StationMap target = this.target;
    // target is nulled on the first unbind, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mapview = null;
    target.pageSkipButton = null;

    locnowView.setOnClickListener(null);
    locnowView = null;
  }
}
