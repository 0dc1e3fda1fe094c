/*
 * Connects MainFragment's layout views and click handlers under ButterKnife's Unbinder contract.
 * The constructor looks up each required view in source, stores it in the matching field of the
 * target, and attaches a DebouncingOnClickListener that calls the matching handler on the target.
 * It also keeps its own reference to each clickable view, so that unbind can detach the listeners
 * without looking the views up again. unbind nulls the target's bound fields, removes every
 * listener, and can run only once.
 */
package com.dallavan.weather.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dallavan.weather.ui.views.toggleswitch.ToggleSwitch;
import com.radarscope.weather.forecast.weervoorspelling.R;
import com.viewpagerindicator.CirclePageIndicator;

/**
 * A non-null target means the bindings are live; unbind sets it to null.
 */
public class MainFragment_ViewBinding implements Unbinder {
  private MainFragment target;

  /**
   * Each of these fields holds a clickable view only so that unbind can clear its listener; none
   * is read anywhere else.
   */
  private View viewBtnNav;

  private View viewBtnLocation;

  private View viewNavManagerLocation;

  private View viewNavNotification;

  private View viewNavUnitSetting;

  private View viewNavRadar;

  private View viewNavPrepare;

  private View viewNavWidgets;

  private View viewNavRate;

  private View viewNavMoreApp;

  private View viewNavShareApp;

  private View viewNavFeedback;

  private View viewNavChangeWallpaper;

  private View viewNavProVersion;

  @UiThread
  public MainFragment_ViewBinding(final MainFragment target, View source) {
    this.target = target;

    // Reused for each clickable view in turn, and copied into that view's own field before being
    // reassigned.
    View view;
    // The five plain fields are typed lookups, so a view of the wrong class fails here instead of
    // at first use.
    target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawerLayout'", DrawerLayout.class);
    target.textLocation = Utils.findRequiredViewAsType(source, R.id.text_location, "field 'textLocation'", TextView.class);
    target.circleIndicator = Utils.findRequiredViewAsType(source, R.id.circle_page_indicator, "field 'circleIndicator'", CirclePageIndicator.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
    target.switchTemperature = Utils.findRequiredViewAsType(source, R.id.switch_temperature, "field 'switchTemperature'", ToggleSwitch.class);
    // nav_pro_version is both a bound field and a click target, so one lookup fills
    // target.proVersion and the listener field.
    view = Utils.findRequiredView(source, R.id.nav_pro_version, "field 'proVersion' and method 'onNavProVersion'");
    target.proVersion = view;
    viewNavProVersion = view;
    // This listener ignores a second click until the main thread has reset it, so a quick double
    // tap calls the handler only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNavProVersion();
      }
    });
    // The divider is bound only as a field and has no handler.
    target.dividerProVersion = Utils.findRequiredView(source, R.id.divider_pro_version, "field 'dividerProVersion'");
    target.flAdBanner = Utils.findRequiredViewAsType(source, R.id.fl_ad_banner, "field 'flAdBanner'", FrameLayout.class);
    // Bound only for its click, so MainFragment has no field for this view.
    view = Utils.findRequiredView(source, R.id.btn_nav, "method 'onNavClick'");
    viewBtnNav = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNavClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_location, "method 'onLocationClick'");
    viewBtnLocation = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLocationClick();
      }
    });
    // Each drawer item from here on follows the same steps: look up the view, keep it for unbind,
    // and forward clicks to its handler.
    view = Utils.findRequiredView(source, R.id.nav_manager_location, "method 'onNavManagerLocation'");
    viewNavManagerLocation = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNavManagerLocation();
      }
    });
    view = Utils.findRequiredView(source, R.id.nav_notification, "method 'onNavNotification'");
    viewNavNotification = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNavNotification();
      }
    });
    view = Utils.findRequiredView(source, R.id.nav_unit_setting, "method 'onNavUnitSettingClick'");
    viewNavUnitSetting = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNavUnitSettingClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.nav_radar, "method 'onNavRadarClick'");
    viewNavRadar = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNavRadarClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.nav_prepare, "method 'onNavPrepareClick'");
    viewNavPrepare = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNavPrepareClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.nav_widgets, "method 'onNavWidgetsClick'");
    viewNavWidgets = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNavWidgetsClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.nav_rate, "method 'onNavRateClick'");
    viewNavRate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNavRateClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.nav_more_app, "method 'onNavMoreAppClick'");
    viewNavMoreApp = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNavMoreAppClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.nav_share_app, "method 'onNavShareAppClick'");
    viewNavShareApp = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNavShareAppClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.nav_feedback, "method 'onNavFeedback'");
    viewNavFeedback = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNavFeedback();
      }
    });
    view = Utils.findRequiredView(source, R.id.nav_change_wallpaper, "method 'onNavChangeWallpaper'");
    viewNavChangeWallpaper = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNavChangeWallpaper();
      }
    });
  }

  /**
   * Classes that override this must call it.
   */
  @Override
  @CallSuper
  public void unbind() {
    MainFragment target = this.target;
    // A second call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so a failure in the steps below still leaves the bindings marked as cleared.
    this.target = null;

    // Nulling the fields releases the fragment's references to views that belong to the destroyed
    // view hierarchy.
    target.drawerLayout = null;
    target.textLocation = null;
    target.circleIndicator = null;
    target.viewPager = null;
    target.switchTemperature = null;
    target.proVersion = null;
    target.dividerProVersion = null;
    target.flAdBanner = null;

    // Removing the listeners stops any view that is still alive from calling back into the
    // fragment.
    viewNavProVersion.setOnClickListener(null);
    viewNavProVersion = null;
    viewBtnNav.setOnClickListener(null);
    viewBtnNav = null;
    viewBtnLocation.setOnClickListener(null);
    viewBtnLocation = null;
    viewNavManagerLocation.setOnClickListener(null);
    viewNavManagerLocation = null;
    viewNavNotification.setOnClickListener(null);
    viewNavNotification = null;
    viewNavUnitSetting.setOnClickListener(null);
    viewNavUnitSetting = null;
    viewNavRadar.setOnClickListener(null);
    viewNavRadar = null;
    viewNavPrepare.setOnClickListener(null);
    viewNavPrepare = null;
    viewNavWidgets.setOnClickListener(null);
    viewNavWidgets = null;
    viewNavRate.setOnClickListener(null);
    viewNavRate = null;
    viewNavMoreApp.setOnClickListener(null);
    viewNavMoreApp = null;
    viewNavShareApp.setOnClickListener(null);
    viewNavShareApp = null;
    viewNavFeedback.setOnClickListener(null);
    viewNavFeedback = null;
    viewNavChangeWallpaper.setOnClickListener(null);
    viewNavChangeWallpaper = null;
  }
}
