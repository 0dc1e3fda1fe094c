/*
 * Fills and clears the five view fields of a DailyShortAdapter.ViewHolder. The constructor looks
 * each one up by id in the row layout and throws if one is missing or of the wrong class. unbind
 * sets them back to null and may run only once; a second call throws IllegalStateException because
 * target is already null.
 */
package com.dallavan.weather.ui.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.radarscope.weather.forecast.weervoorspelling.R;

public class DailyShortAdapter$ViewHolder_ViewBinding implements Unbinder {
  private DailyShortAdapter.ViewHolder target;

  @UiThread
  public DailyShortAdapter$ViewHolder_ViewBinding(DailyShortAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.textDate = Utils.findRequiredViewAsType(source, R.id.text_date, "field 'textDate'", TextView.class);
    target.textDay = Utils.findRequiredViewAsType(source, R.id.text_day, "field 'textDay'", TextView.class);
    target.iconWeather = Utils.findRequiredViewAsType(source, R.id.icon_weather, "field 'iconWeather'", ImageView.class);
    target.ivChance = Utils.findRequiredViewAsType(source, R.id.iv_chance, "field 'ivChance'", ImageView.class);
    target.textChance = Utils.findRequiredViewAsType(source, R.id.text_chance, "field 'textChance'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DailyShortAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so any later unbind fails at the check above.
    this.target = null;

    target.textDate = null;
    target.textDay = null;
    target.iconWeather = null;
    target.ivChance = null;
    target.textChance = null;
  }
}
