/*
 * Connects RadarFragment's annotated fields and click handlers to the views of its inflated
 * layout, and undoes that on unbind. The constructor looks up each required view by id and assigns
 * the five fields. It also attaches a debouncing click listener for each handler and keeps each
 * clicked view in its own field. unbind clears the fragment's fields, detaches those listeners,
 * and may run only once for each binding.
 */
package com.dallavan.weather.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.radarscope.weather.forecast.weervoorspelling.R;

public class RadarFragment_ViewBinding implements Unbinder {
  /**
   * Kept so unbind can clear the fragment's fields. unbind sets it to null, which marks the
   * binding as cleared.
   */
  private RadarFragment target;

  /**
   * Each view field keeps a view that got a click listener, so unbind can still detach the
   * listener after the fragment's own fields are null.
   */
  private View viewBack;

  private View viewLayer;

  private View viewLayers;

  private View viewLayerWind;

  private View viewLayerRain;

  private View viewLayerTemperature;

  private View viewLayerCloud;

  private View viewLayerWaves;

  private View viewLayerCurrents;

  private View viewLayerPressure;

  @UiThread
  public RadarFragment_ViewBinding(final RadarFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is missing or the view has a different type; the
    // quoted text names the field in that error.
    target.textLocation = Utils.findRequiredViewAsType(source, R.id.text_location, "field 'textLocation'", TextView.class);
    target.wbRadar = Utils.findRequiredViewAsType(source, R.id.wb_radar, "field 'wbRadar'", WebView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar_radar, "field 'progressBar'", ProgressBar.class);
    target.flAdBanner = Utils.findRequiredViewAsType(source, R.id.fl_ad_banner, "field 'flAdBanner'", FrameLayout.class);
    // ll_layers is both a field and a click target, so one lookup serves both, and the view is
    // stored in layoutLayers and viewLayers.
    view = Utils.findRequiredView(source, R.id.ll_layers, "field 'layoutLayers' and method 'onLayersClick'");
    target.layoutLayers = view;
    viewLayers = view;
    // DebouncingOnClickListener ignores further clicks on any debounced view until the main thread
    // re-enables them after the current click, so a quick double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLayersClick();
      }
    });
    // The back button and the layer rows are only click targets, so they get no field in the
    // fragment.
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onBackClick'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBackClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_layer, "method 'onLayerClick'");
    viewLayer = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLayerClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_layer_wind, "method 'onLayerWindClick'");
    viewLayerWind = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLayerWindClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_layer_rain, "method 'onLayerRainClick'");
    viewLayerRain = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLayerRainClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_layer_temperature, "method 'onLayerTempClick'");
    viewLayerTemperature = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLayerTempClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_layer_cloud, "method 'onLayerCloudClick'");
    viewLayerCloud = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLayerCloudClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_layer_waves, "method 'onLayerWavesClick'");
    viewLayerWaves = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLayerWavesClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_layer_currents, "method 'onLayerCurrentsClick'");
    viewLayerCurrents = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLayerCurrentsClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_layer_pressure, "method 'onLayerPressureClick'");
    viewLayerPressure = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLayerPressureClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RadarFragment target = this.target;
    // A second unbind finds target null and throws, rather than silently detaching nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the fragment's references to views of a layout that may be
    // discarded.
    target.textLocation = null;
    target.wbRadar = null;
    target.progressBar = null;
    target.flAdBanner = null;
    target.layoutLayers = null;

    // Removing the listeners stops the views from holding the anonymous listeners, which reference
    // the fragment.
    viewLayers.setOnClickListener(null);
    viewLayers = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
    viewLayer.setOnClickListener(null);
    viewLayer = null;
    viewLayerWind.setOnClickListener(null);
    viewLayerWind = null;
    viewLayerRain.setOnClickListener(null);
    viewLayerRain = null;
    viewLayerTemperature.setOnClickListener(null);
    viewLayerTemperature = null;
    viewLayerCloud.setOnClickListener(null);
    viewLayerCloud = null;
    viewLayerWaves.setOnClickListener(null);
    viewLayerWaves = null;
    viewLayerCurrents.setOnClickListener(null);
    viewLayerCurrents = null;
    viewLayerPressure.setOnClickListener(null);
    viewLayerPressure = null;
  }
}
