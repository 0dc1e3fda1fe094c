/*
 * Butter Knife binding for WeatherFragment: the constructor looks up each view by id and assigns
 * it to the fragment's fields. It also attaches click listeners that call the fragment's
 * next24HoursDetails, next10DayDetails, onWarningClick and onRadarClick. Two views each lead to
 * the 24-hour and 10-day details: the heading text and its surrounding layout. The six views that
 * get listeners are also kept in this object's own fields, because the fragment has no field for
 * some of them. unbind needs them all to detach the listeners. unbind may run only once; it nulls
 * every fragment field, then clears the listeners.
 */
package com.dallavan.weather.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dallavan.weather.ui.views.chart.DailyChart;
import com.radarscope.weather.forecast.weervoorspelling.R;

public class WeatherFragment_ViewBinding implements Unbinder {
  private WeatherFragment target;

  /**
   * The six view fields exist only so unbind can remove their listeners.
   */
  private View viewNext24Hours;

  private View viewNext10Days;

  private View viewWarning;

  private View viewRadarOverlay;

  private View viewLayoutNext24Hours;

  private View viewLayoutNext10Days;

  @UiThread
  public WeatherFragment_ViewBinding(final WeatherFragment target, View source) {
    this.target = target;

    // Scratch variable, reused for each view that gets a click listener.
    View view;
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.textDate = Utils.findRequiredViewAsType(source, R.id.text_date, "field 'textDate'", TextView.class);
    target.textTime = Utils.findRequiredViewAsType(source, R.id.text_time, "field 'textTime'", TextView.class);
    target.textTemperature = Utils.findRequiredViewAsType(source, R.id.text_temperature, "field 'textTemperature'", TextView.class);
    target.textTempUnit = Utils.findRequiredViewAsType(source, R.id.text_temp_unit, "field 'textTempUnit'", TextView.class);
    target.textWeather = Utils.findRequiredViewAsType(source, R.id.text_weather, "field 'textWeather'", TextView.class);
    target.textWind = Utils.findRequiredViewAsType(source, R.id.text_wind, "field 'textWind'", TextView.class);
    target.textTempMinMax = Utils.findRequiredViewAsType(source, R.id.text_temp_max_min, "field 'textTempMinMax'", TextView.class);
    target.iconWeather = Utils.findRequiredViewAsType(source, R.id.icon_weather, "field 'iconWeather'", ImageView.class);
    target.textHumidity = Utils.findRequiredViewAsType(source, R.id.text_humidity, "field 'textHumidity'", TextView.class);
    target.textVisibility = Utils.findRequiredViewAsType(source, R.id.text_visibility, "field 'textVisibility'", TextView.class);
    target.textDewPoint = Utils.findRequiredViewAsType(source, R.id.text_dew_point, "field 'textDewPoint'", TextView.class);
    target.textCloudCover = Utils.findRequiredViewAsType(source, R.id.text_cloud_cover, "field 'textCloudCover'", TextView.class);
    target.textUVIndex = Utils.findRequiredViewAsType(source, R.id.text_uv_index, "field 'textUVIndex'", TextView.class);
    target.textPressure = Utils.findRequiredViewAsType(source, R.id.text_pressure, "field 'textPressure'", TextView.class);
    // findRequiredView is called first, with a description naming both the field and the method,
    // so an error for a missing view mentions both; castView then checks the type for the field.
    view = Utils.findRequiredView(source, R.id.next_24_hours, "field 'textNext24hour' and method 'next24HoursDetails'");
    target.textNext24hour = Utils.castView(view, R.id.next_24_hours, "field 'textNext24hour'", TextView.class);
    // Kept for unbind; the fragment's textNext24hour is nulled there before the listener is
    // removed.
    viewNext24Hours = view;
    // Butter Knife's DebouncingOnClickListener ignores further clicks until the main thread has
    // processed the current one, so a double tap opens the details once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.next24HoursDetails();
      }
    });
    view = Utils.findRequiredView(source, R.id.next_10_days, "field 'textNext10days' and method 'next10DayDetails'");
    target.textNext10days = Utils.castView(view, R.id.next_10_days, "field 'textNext10days'", TextView.class);
    viewNext10Days = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.next10DayDetails();
      }
    });
    target.textAmPm = Utils.findRequiredViewAsType(source, R.id.text_am_pm, "field 'textAmPm'", TextView.class);
    target.rvHourly = Utils.findRequiredViewAsType(source, R.id.rv_hourly, "field 'rvHourly'", RecyclerView.class);
    target.rvDaily = Utils.findRequiredViewAsType(source, R.id.rv_daily, "field 'rvDaily'", RecyclerView.class);
    target.dailyChart = Utils.findRequiredViewAsType(source, R.id.daily_chart, "field 'dailyChart'", DailyChart.class);
    view = Utils.findRequiredView(source, R.id.ll_warning, "field 'layoutWarning' and method 'onWarningClick'");
    // layoutWarning is a plain View, so no type cast or check is done.
    target.layoutWarning = view;
    viewWarning = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onWarningClick();
      }
    });
    // These four warning views are bound as plain Views, with no type check.
    target.needUmbrella = Utils.findRequiredView(source, R.id.need_umbrella, "field 'needUmbrella'");
    target.needCoat = Utils.findRequiredView(source, R.id.need_coat, "field 'needCoat'");
    target.warningHighTemp = Utils.findRequiredView(source, R.id.high_temp_warning, "field 'warningHighTemp'");
    target.warningLowTemp = Utils.findRequiredView(source, R.id.low_temp_warning, "field 'warningLowTemp'");
    target.textRainProbability = Utils.findRequiredViewAsType(source, R.id.text_rain_probability, "field 'textRainProbability'", TextView.class);
    target.flNativeAd = Utils.findRequiredViewAsType(source, R.id.native_ad_holder, "field 'flNativeAd'", FrameLayout.class);
    target.wbRadar = Utils.findRequiredViewAsType(source, R.id.wb_radar, "field 'wbRadar'", WebView.class);
    target.layoutRadarMap = Utils.findRequiredView(source, R.id.fl_radar_map, "field 'layoutRadarMap'");
    target.progressBarRadar = Utils.findRequiredViewAsType(source, R.id.progress_bar_radar, "field 'progressBarRadar'", ProgressBar.class);
    // Has no field in the fragment, only a listener, and triggers the same next24HoursDetails as
    // the heading text.
    view = Utils.findRequiredView(source, R.id.layout_next_24_hours, "method 'next24HoursDetails'");
    viewLayoutNext24Hours = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.next24HoursDetails();
      }
    });
    // Likewise, it triggers the same next10DayDetails as the heading text.
    view = Utils.findRequiredView(source, R.id.layout_next_10_days, "method 'next10DayDetails'");
    viewLayoutNext10Days = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.next10DayDetails();
      }
    });
    // The click handler for the radar sits on this overlay view, not on wbRadar itself.
    view = Utils.findRequiredView(source, R.id.tv_overlay_web_radar, "method 'onRadarClick'");
    viewRadarOverlay = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRadarClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    WeatherFragment target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls every bound field first, so the fragment keeps no views after its view is destroyed.
    target.swipeRefreshLayout = null;
    target.textDate = null;
    target.textTime = null;
    target.textTemperature = null;
    target.textTempUnit = null;
    target.textWeather = null;
    target.textWind = null;
    target.textTempMinMax = null;
    target.iconWeather = null;
    target.textHumidity = null;
    target.textVisibility = null;
    target.textDewPoint = null;
    target.textCloudCover = null;
    target.textUVIndex = null;
    target.textPressure = null;
    target.textNext24hour = null;
    target.textNext10days = null;
    target.textAmPm = null;
    target.rvHourly = null;
    target.rvDaily = null;
    target.dailyChart = null;
    target.layoutWarning = null;
    target.needUmbrella = null;
    target.needCoat = null;
    target.warningHighTemp = null;
    target.warningLowTemp = null;
    target.textRainProbability = null;
    target.flNativeAd = null;
    target.wbRadar = null;
    target.layoutRadarMap = null;
    target.progressBarRadar = null;

    // Each listener is removed before its reference is dropped. Otherwise the view would keep an
    // anonymous listener that refers to the fragment.
    viewNext24Hours.setOnClickListener(null);
    viewNext24Hours = null;
    viewNext10Days.setOnClickListener(null);
    viewNext10Days = null;
    viewWarning.setOnClickListener(null);
    viewWarning = null;
    viewRadarOverlay.setOnClickListener(null);
    viewRadarOverlay = null;
    viewLayoutNext24Hours.setOnClickListener(null);
    viewLayoutNext24Hours = null;
    viewLayoutNext10Days.setOnClickListener(null);
    viewLayoutNext10Days = null;
  }
}
