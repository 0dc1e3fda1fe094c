/*
 * Wires NotificationSettingFragment's seven @BindView fields and its two @OnClick methods to views
 * in the inflated layout, and reverses this in unbind. Views are fetched by id through Butter
 * Knife's Utils, which fails when a required view is missing or has the wrong type, so the layout
 * must contain every id used here. The time and repeat rows get DebouncingOnClickListener wrappers
 * that ignore rapid repeat clicks and then call the fragment's handler. Both rows are also kept in
 * fields, because unbind has to detach their listeners. unbind nulls the fragment's view fields
 * and may run only once per binding.
 */
package com.dallavan.weather.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.radarscope.weather.forecast.weervoorspelling.R;

public class NotificationSettingFragment_ViewBinding implements Unbinder {
  private NotificationSettingFragment target;

  private View selectTimeNotificationView;

  private View selectTimeRepeatView;

  @UiThread
  public NotificationSettingFragment_ViewBinding(final NotificationSettingFragment target,
      View source) {
    this.target = target;

    View view;
    // These fields must be set before the fragment's setupViews runs, since it uses each of them
    // right away.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.switchNotification = Utils.findRequiredViewAsType(source, R.id.switch_notification, "field 'switchNotification'", SwitchCompat.class);
    target.switchWarning = Utils.findRequiredViewAsType(source, R.id.switch_warning, "field 'switchWarning'", SwitchCompat.class);
    target.switchVibrate = Utils.findRequiredViewAsType(source, R.id.switch_vibrate, "field 'switchVibrate'", SwitchCompat.class);
    target.switchSound = Utils.findRequiredViewAsType(source, R.id.switch_sound, "field 'switchSound'", SwitchCompat.class);
    target.timeNotification = Utils.findRequiredViewAsType(source, R.id.time_notification, "field 'timeNotification'", TextView.class);
    target.textTimeRepeat = Utils.findRequiredViewAsType(source, R.id.time_repeat, "field 'textTimeRepeat'", TextView.class);
    // The two clickable rows are not fragment fields; they are held only here so their listeners
    // can be cleared later.
    view = Utils.findRequiredView(source, R.id.select_time_notification, "method 'onSelectTimeNotification'");
    selectTimeNotificationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSelectTimeNotification();
      }
    });
    view = Utils.findRequiredView(source, R.id.select_time_repeat, "method 'onSelectTimeRepeat'");
    selectTimeRepeatView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSelectTimeRepeat();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    NotificationSettingFragment target = this.target;
    // target is nulled right after this check, so a second unbind throws instead of clearing the
    // fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.switchNotification = null;
    target.switchWarning = null;
    target.switchVibrate = null;
    target.switchSound = null;
    target.timeNotification = null;
    target.textTimeRepeat = null;

    // Detaching the listeners stops the rows from keeping the fragment reachable through the
    // anonymous click classes.
    selectTimeNotificationView.setOnClickListener(null);
    selectTimeNotificationView = null;
    selectTimeRepeatView.setOnClickListener(null);
    selectTimeRepeatView = null;
  }
}
