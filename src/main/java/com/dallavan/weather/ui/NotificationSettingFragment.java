/*
 * Settings screen for weather notifications. Four switches and two pickers take their starting
 * state from AppPrefs and write changes back under the same keys. The ongoing notification is
 * started or stopped by sending an action to WeatherService. The warning alarm goes through
 * AlarmReceiver: when the warning switch, hour or repeat interval changes, the old alarm is
 * cancelled with stored values before the new value is saved and scheduled. onCreateView sets
 * settings, calendar, timeFormat and repeatLabels before setupViews, and every handler relies on
 * them. The repeat interval is stored in hours but shown through repeatIndex, an index into
 * time_repeats.
 */
package com.dallavan.weather.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dallavan.core.BannerAdLoader;
import com.dallavan.weather.MyApplication;
import com.dallavan.weather.util.AppPrefs;
import com.dallavan.weather.receiver.AlarmReceiver;
import com.dallavan.weather.services.WeatherService;
import com.google.android.gms.ads.AdSize;
import com.radarscope.weather.forecast.weervoorspelling.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class NotificationSettingFragment extends BackNavigationFragment {

  public static NotificationSettingFragment newInstance() {
    return new NotificationSettingFragment();
  }

  @Override
  @Nullable
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.fragment_notification_setting, container, false);
    ButterKnife.bind(this, root);

    settings = AppPrefs.getInstance();
    calendar = Calendar.getInstance();
    // Only the hour is formatted, and ':00' is literal text; in an English locale hour 19 prints
    // as ' 7:00 PM', leading space included.
    timeFormat = new SimpleDateFormat(" h':00' a", Locale.getDefault());
    // Label order must match indexToHours, where indexes 0 to 3 mean 4, 8, 12 and 24 hours.
    repeatLabels = getResources().getStringArray(R.array.time_repeats);

    setupViews(root);
    return root;
  }

  private void setupViews(View root) {
    if (!MyApplication.isPremium) {
      FrameLayout flAds = root.findViewById(R.id.fl_ad_banner);
      new BannerAdLoader(getContext(), flAds).setAdSize(AdSize.BANNER)
        .setAdUnitId(getString(R.string.admob_banner_id))
        .load();
    }

    toolbar.setNavigationIcon(R.drawable.ic_back);
    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        goBack();
      }
    });
    // Each switch gets its saved state before its listener is attached, so this initial setChecked
    // does not trigger a service call or alarm change.
    switchNotification.setChecked(settings.getBoolean("enable_notification", false));
    switchNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
        if(isChecked) {
          // The service gets the start or stop action first, and the preference is saved
          // afterward.
          getActivity().startService(new Intent(getActivity(), WeatherService.class).setAction(WeatherService.ACTION_START_NOTIFICATION));
        } else {
          getActivity().startService(new Intent(getActivity(), WeatherService.class).setAction(WeatherService.ACTION_STOP_NOTIFICATION));
        }
        settings.setBoolean("enable_notification", isChecked);
      }
    });

    switchWarning.setChecked(settings.getBoolean("enable_warning_notification", true));
    switchWarning.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The repeat hours read here are used only when cancelling.
        int hours = settings.getInt("warning_time_repeat", 24);
        if(isChecked) {
          int timeOfDay = settings.getInt("warning_time_of_day", 7);
          AlarmReceiver.scheduleWarningAlarm(getContext(), timeOfDay);
        } else {
          AlarmReceiver.cancelWarningAlarm(getContext(), settings.getInt("alarm_time_of_day", 7), hours);
        }
        settings.setBoolean("enable_warning_notification", isChecked);
      }
    });

    switchVibrate.setChecked(settings.getBoolean("enable_notification_vibrate", true));
    switchVibrate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        settings.setBoolean("enable_notification_vibrate", isChecked);
      }
    });

    switchSound.setChecked(settings.getBoolean("enable_notification_ringtone", true));
    switchSound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        settings.setBoolean("enable_notification_ringtone", isChecked);
      }
    });

    // The calendar exists only to feed the hour into timeFormat, so its other fields do not
    // matter.
    calendar.set(Calendar.HOUR_OF_DAY, settings.getInt("warning_time_of_day", 7));
    timeNotification.setText(timeFormat.format(calendar.getTime()));
    int hours = settings.getInt("warning_time_repeat", 24);
    // Turns stored hours into a list index, so 8 becomes 1. A value other than 4, 8, 12 or 24
    // leaves repeatIndex unchanged, at its initial 3 when the view is first built.
    switch (hours) {
      case 12:
        repeatIndex = 2;
        break;

      case 8:
        repeatIndex = 1;
        break;

      case 4:
        repeatIndex = 0;
        break;

      case 24:
        repeatIndex = 3;
    }
    textTimeRepeat.setText(repeatLabels[repeatIndex]);
  }

  @OnClick(R.id.select_time_notification)
  public void onSelectTimeNotification() {
    WarningTimeDialog.newInstance(new WarningTimeDialog.OnTimeSelectedListener() {
      @Override
      public void onTimeSelected(int hour) {
        int oldHour = settings.getInt("alarm_time_of_day", 7);

        // Choosing the hour already stored does nothing.
        if(hour != settings.getInt("warning_time_of_day", 7)) {
          int repeat = settings.getInt("warning_time_repeat", 24);
          // The alarm is only cancelled and rescheduled while warnings are enabled, but the new
          // hour is saved and shown either way.
          if (settings.getBoolean("enable_warning_notification", true)) {
            AlarmReceiver.cancelWarningAlarm(getContext(), oldHour, repeat);
          }
          settings.setInt("warning_time_of_day", hour);
          calendar.set(Calendar.HOUR_OF_DAY, hour);
          timeNotification.setText(timeFormat.format(calendar.getTime()));
          if (settings.getBoolean("enable_warning_notification", true)) {
            AlarmReceiver.scheduleWarningAlarm(getContext(), hour);
          }
        }
      }
    }).show(getActivity().getSupportFragmentManager(), "DialogSelectTime");
  }

  @OnClick(R.id.select_time_repeat)
  public void onSelectTimeRepeat() {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialog2);
    builder.setTitle(R.string.time_to_notify_again)
      .setSingleChoiceItems(repeatLabels, repeatIndex, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
          if(repeatIndex != i) {
            // The old interval is worked out before repeatIndex is overwritten, so moving from
            // index 3 to 0 cancels with 24 hours and then stores 4.
            int oldHours = indexToHours(repeatIndex);
            if (settings.getBoolean("enable_warning_notification", true)) {
              AlarmReceiver.cancelWarningAlarm(getContext(), settings.getInt("alarm_time_of_day", 7), oldHours);
            }

            repeatIndex = i;
            textTimeRepeat.setText(repeatLabels[i]);

            int hours = indexToHours(repeatIndex);
            settings.setInt("warning_time_repeat", hours);

            if (settings.getBoolean("enable_warning_notification", true)) {
              int timeOfDay = settings.getInt("warning_time_of_day", 7);
              AlarmReceiver.scheduleWarningAlarm(getContext(), timeOfDay);
            }
          }

          // Closes the dialog on every tap, even when the choice is unchanged.
          dialogInterface.dismiss();
        }
      });
    builder.setNegativeButton(android.R.string.cancel, null);
    builder.create().show();
  }

  @Override
  public void goBack() {
    // Pops the back stack only while attached to an activity.
    if(getActivity() != null) getActivity().getSupportFragmentManager().popBackStack();
  }

  @BindView(R.id.toolbar)
  Toolbar toolbar;

  @BindView(R.id.switch_notification)
  SwitchCompat switchNotification;

  @BindView(R.id.switch_warning)
  SwitchCompat switchWarning;

  @BindView(R.id.switch_vibrate)
  SwitchCompat switchVibrate;

  @BindView(R.id.switch_sound)
  SwitchCompat switchSound;

  @BindView(R.id.time_notification)
  TextView timeNotification;

  @BindView(R.id.time_repeat)
  TextView textTimeRepeat;

  private AppPrefs settings;
  private Calendar calendar;
  private SimpleDateFormat timeFormat;
  /**
   * Index 3 means 24 hours.
   */
  private int repeatIndex = 3;
  private String[] repeatLabels;

  // maps a repeat choice index to its interval in hours: 4, 8, 12, 24
  private int indexToHours(int index) {
    // Any index outside 0 to 2 falls through to 24 hours.
    switch (index) {
      case 2:
        return 12;
      case 1:
        return 8;
      case 0:
        return 4;
      default:
        return 24;
    }
  }
}
