/*
 * Fills and clears the view fields of a DailyDetailsAdapter.ViewHolder. The constructor looks up
 * each of the fifteen views by id in the row layout and stores it in the holder. unbind sets the
 * same fields back to null and may run only once, since it checks target and then clears it.
 */
package com.dallavan.weather.ui.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.radarscope.weather.forecast.weervoorspelling.R;

public class DailyDetailsAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which is how a second unbind is detected.
   */
  private DailyDetailsAdapter.ViewHolder target;

  @UiThread
  public DailyDetailsAdapter$ViewHolder_ViewBinding(DailyDetailsAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is not found under source or the view is not of the
    // given class; the quoted field name goes into that error message.
    target.iconWeather = Utils.findRequiredViewAsType(source, R.id.icon_weather, "field 'iconWeather'", ImageView.class);
    target.textDate = Utils.findRequiredViewAsType(source, R.id.text_date, "field 'textDate'", TextView.class);
    target.textTemperature = Utils.findRequiredViewAsType(source, R.id.text_temperature, "field 'textTemperature'", TextView.class);
    target.textWeather = Utils.findRequiredViewAsType(source, R.id.text_weather, "field 'textWeather'", TextView.class);
    target.textPrecipitation = Utils.findRequiredViewAsType(source, R.id.text_precipitation, "field 'textPrecipitation'", TextView.class);
    target.textWindSpeed = Utils.findRequiredViewAsType(source, R.id.text_wind_speed, "field 'textWindSpeed'", TextView.class);
    target.textWindDirection = Utils.findRequiredViewAsType(source, R.id.text_wind_direction, "field 'textWindDirection'", TextView.class);
    target.textCloudCover = Utils.findRequiredViewAsType(source, R.id.text_cloud_cover, "field 'textCloudCover'", TextView.class);
    target.textSunRise = Utils.findRequiredViewAsType(source, R.id.text_sun_rise, "field 'textSunRise'", TextView.class);
    target.textSunSet = Utils.findRequiredViewAsType(source, R.id.text_sun_set, "field 'textSunSet'", TextView.class);
    target.textMoonPhase = Utils.findRequiredViewAsType(source, R.id.text_moon_phase, "field 'textMoonPhase'", TextView.class);
    target.textThunderstorm = Utils.findRequiredViewAsType(source, R.id.text_thunderstorm, "field 'textThunderstorm'", TextView.class);
    target.textRainProbability = Utils.findRequiredViewAsType(source, R.id.text_rain_probability, "field 'textRainProbability'", TextView.class);
    target.textSnowProbability = Utils.findRequiredViewAsType(source, R.id.text_snow_probability, "field 'textSnowProbability'", TextView.class);
    target.flNativeAd = Utils.findRequiredViewAsType(source, R.id.fl_native_ad, "field 'flNativeAd'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DailyDetailsAdapter.ViewHolder target = this.target;
    // A second unbind fails here instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so this binding keeps no reference to the holder afterwards.
    this.target = null;

    target.iconWeather = null;
    target.textDate = null;
    target.textTemperature = null;
    target.textWeather = null;
    target.textPrecipitation = null;
    target.textWindSpeed = null;
    target.textWindDirection = null;
    target.textCloudCover = null;
    target.textSunRise = null;
    target.textSunSet = null;
    target.textMoonPhase = null;
    target.textThunderstorm = null;
    target.textRainProbability = null;
    target.textSnowProbability = null;
    target.flNativeAd = null;
  }
}
