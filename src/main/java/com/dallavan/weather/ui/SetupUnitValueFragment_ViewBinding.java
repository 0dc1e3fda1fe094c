/*
 * Binds SetupUnitValueFragment's six switch fields and its Next button from the inflated layout,
 * and reverses that on unbind. Each required view is looked up by id and fails when it is missing
 * or has a different type. The Next button's debouncing listener calls onNext and is kept in
 * viewNext so unbind can remove it. unbind nulls the fields, detaches the listener and throws if
 * the binding was already cleared.
 */
package com.dallavan.weather.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dallavan.weather.ui.views.toggleswitch.ToggleSwitch;
import com.radarscope.weather.forecast.weervoorspelling.R;

public class SetupUnitValueFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null target means the bindings are already cleared.
   */
  private SetupUnitValueFragment target;

  private View viewNext;

  @UiThread
  public SetupUnitValueFragment_ViewBinding(final SetupUnitValueFragment target, View source) {
    this.target = target;

    View view;
    target.switchTemperature = Utils.findRequiredViewAsType(source, R.id.switch_temperature, "field 'switchTemperature'", ToggleSwitch.class);
    target.switchTimeFormat = Utils.findRequiredViewAsType(source, R.id.switch_time_format, "field 'switchTimeFormat'", ToggleSwitch.class);
    target.switchDistance = Utils.findRequiredViewAsType(source, R.id.switch_distance, "field 'switchDistance'", ToggleSwitch.class);
    target.switchSpeed = Utils.findRequiredViewAsType(source, R.id.switch_speed, "field 'switchSpeed'", ToggleSwitch.class);
    target.switchPressure = Utils.findRequiredViewAsType(source, R.id.switch_pressure, "field 'switchPressure'", ToggleSwitch.class);
    target.switchPrecipitation = Utils.findRequiredViewAsType(source, R.id.switch_precipitation, "field 'switchPrecipitation'", ToggleSwitch.class);
    view = Utils.findRequiredView(source, R.id.btn_next, "method 'onNext'");
    viewNext = view;
    // Debouncing ignores a repeat click until the main thread re-enables clicks, so a fast double
    // tap on Next calls onNext once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNext();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SetupUnitValueFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.switchTemperature = null;
    target.switchTimeFormat = null;
    target.switchDistance = null;
    target.switchSpeed = null;
    target.switchPressure = null;
    target.switchPrecipitation = null;

    // Detaching the listener drops the button's reference to the anonymous listener and, through
    // it, to the fragment.
    viewNext.setOnClickListener(null);
    viewNext = null;
  }
}
