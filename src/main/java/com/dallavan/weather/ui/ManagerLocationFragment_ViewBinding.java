/*
 * Wires ManagerLocationFragment's @BindView fields and @OnClick methods to views in its inflated
 * layout, and undoes the wiring in unbind. The constructor looks up each view by id through Butter
 * Knife's Utils, which fails when a required view is missing or has the wrong type. The two
 * clickable views are kept in fields so unbind can detach their listeners.
 * DebouncingOnClickListener drops rapid repeat clicks before calling the fragment's handler.
 */
package com.dallavan.weather.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.radarscope.weather.forecast.weervoorspelling.R;

public class ManagerLocationFragment_ViewBinding implements Unbinder {
  private ManagerLocationFragment target;

  private View textCurLocationView;

  private View addLocationView;

  @UiThread
  public ManagerLocationFragment_ViewBinding(final ManagerLocationFragment target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.rvLocation = Utils.findRequiredViewAsType(source, R.id.rv_location, "field 'rvLocation'", RecyclerView.class);
    // text_cur_location is both a bound field and a click target, so it is found once, then cast
    // and also given the listener.
    view = Utils.findRequiredView(source, R.id.text_cur_location, "field 'textCurLocation' and method 'onHomeClick'");
    target.textCurLocation = Utils.castView(view, R.id.text_cur_location, "field 'textCurLocation'", TextView.class);
    textCurLocationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onHomeClick();
      }
    });
    target.ivWallpaper = Utils.findRequiredViewAsType(source, R.id.iv_wallpaper, "field 'ivWallpaper'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.ll_add_location, "method 'onAddLocation'");
    addLocationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAddLocation();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ManagerLocationFragment target = this.target;
    // Unbinding is allowed once; target is cleared right after this check, so a second call
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.rvLocation = null;
    target.textCurLocation = null;
    target.ivWallpaper = null;

    // Listeners are removed so the views no longer hold the fragment through the anonymous
    // classes.
    textCurLocationView.setOnClickListener(null);
    textCurLocationView = null;
    addLocationView.setOnClickListener(null);
    addLocationView = null;
  }
}
