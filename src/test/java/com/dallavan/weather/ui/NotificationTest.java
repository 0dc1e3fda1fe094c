/*
 * Drives the notification settings screen of a Robolectric-run app and checks what it leaves in
 * the shadow notification and alarm managers and in AppPrefs. Most tests reach the screen through
 * openSettings, which launches, declines the permission prompt, waits for the first page's weather
 * text and then picks the drawer entry. pickHour and repeatChoices then work through the dialogs
 * that screen opens. The persistent notification is read back by inflating its RemoteViews. The
 * daily warning is checked through onlyAlarm, which demands exactly one scheduled alarm and hands
 * it back so a test can fire it.
 */
package com.dallavan.weather.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.bstech.weatherlib.models.CurrentWeather;
import com.bstech.weatherlib.utils.WeatherUtils;
import com.dallavan.weather.AppHost;
import com.dallavan.weather.services.WeatherService;
import com.dallavan.weather.util.AppPrefs;
import com.dallavan.weather.util.UnitConverter;
import com.radarscope.weather.forecast.weervoorspelling.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    private final AppHost host = new AppHost().skipSetup();
    private final AppPrefs prefs = AppPrefs.getInstance();
    /**
     * Shadows over the app's own system services: the app posts and schedules through the real
     * managers, and the tests read the results back here.
     */
    private final ShadowNotificationManager notifications = shadowOf((NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE));
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) host.app.getSystemService(Context.ALARM_SERVICE));

    private View openSettings() {
        host.launch();
        host.answerPermission(false);
        final View page = host.activity().findViewById(R.id.view_pager);
        // The persistent notification test compares against home_current.json, so the home page
        // must show its weather before the drawer is used.
        host.waitFor(() -> AppHost.text(page, R.id.text_weather).length() > 0);
        return openSettingsFromDrawer();
    }

    private View openSettingsFromDrawer() {
        host.activity().findViewById(R.id.nav_notification).performClick();
        host.idle();
        Fragment screen = host.activity().getSupportFragmentManager().findFragmentById(R.id.layout_main);
        // Fails at once if the drawer entry led anywhere else, since the returned view is used to
        // find the settings' switches and buttons.
        assertTrue(screen instanceof NotificationSettingFragment);
        return screen.getView();
    }

    private void click(View root, int id) {
        root.findViewById(id).performClick();
        host.idle();
    }

    private View shown(Notification notification) {
        // Inflates the notification's RemoteViews into a throwaway FrameLayout parent, so its
        // texts and buttons can be read and clicked like ordinary views. Each call builds a fresh
        // tree, so a view from an earlier call does not reflect a later repost.
        return notification.contentView.apply(host.app, new FrameLayout(host.app));
    }

    @Test
    public void persistentNotificationShowsTheWeatherReloadsAndGoesAway() throws Exception {
        View screen = openSettings();
        // Turning the switch on both stores the preference and posts notification id 111, which is
        // read right after without waiting.
        click(screen, R.id.switch_notification);
        assertTrue(prefs.getBoolean(AppPrefs.PREF_ENABLE_NOTIFICATION, false));

        CurrentWeather current = CurrentWeather.fromJson(WeatherUtils.readFile(
                new File(WeatherUtils.getDataDir(host.app), "home_current.json").getPath()));
        // The expected text is built from the cached home JSON. For example, a display temperature
        // of 12 with weather text "Cloudy" must read "12° Cloudy".
        View view = shown(notifications.getNotification(111));
        assertEquals(UnitConverter.toDisplayTemperature(current.temperature) + "° " + current.weatherText, AppHost.text(view, R.id.text_temperature));
        assertEquals("Amsterdam, Netherlands", AppHost.text(view, R.id.text_location));
        // Only the shape of the time is checked, two digits, a colon and two digits, since the
        // clock value changes between runs.
        assertTrue(AppHost.text(view, R.id.text_time).matches("\\d\\d:\\d\\d"));

        // Clicking the inflated reload button fires the notification's intent, which must start
        // WeatherService with the reload action; peekNextStartedService only looks and leaves the
        // intent queued.
        view.findViewById(R.id.btn_reload).performClick();
        assertEquals(WeatherService.ACTION_RELOAD_NOTIFICATION, shadowOf(host.app).peekNextStartedService().getAction());
        // Re-inflates the current notification on each poll, so the wait ends only once a posted
        // version has its reload button visible.
        host.waitFor(() -> shown(notifications.getNotification(111)).findViewById(R.id.btn_reload).getVisibility() == View.VISIBLE);

        // While it shows, the service reloads the weather every 30 minutes of clock ticks.
        prefs.setLong(AppPrefs.PREF_LAST_TIME_UPDATE, 0);
        // With the last update time at 0, the stored time is older than any interval, so a single
        // tick is enough to trigger the reload, which writes a non-zero update time.
        host.app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        host.idle();
        assertTrue(prefs.getLong(AppPrefs.PREF_LAST_TIME_UPDATE, 0) > 0);

        // Turning the switch off must cancel id 111 and store false. The check reads with a
        // default of true, so a missing key would also fail.
        click(screen, R.id.switch_notification);
        assertNull(notifications.getNotification(111));
        assertTrue(!prefs.getBoolean(AppPrefs.PREF_ENABLE_NOTIFICATION, true));
    }

    @Test
    public void dailyWarningIsScheduledAtTheChosenHourAndPostsTheWarning() throws Exception {
        // A rain chance of at least 0% applies to every forecast.
        prefs.setInt(AppPrefs.PREF_VALUE_UMBRELLA, 0);
        View screen = openSettings();

        // From the default hour of 7, two presses of the up button give 9, shown as " 9:00 AM"
        // with its leading space.
        pickHour(screen, R.id.btn_up, 2);
        assertEquals(" 9:00 AM", AppHost.text(screen, R.id.time_notification));
        // Position 1 in the repeat list is 8 hours, matching the 4, 8, 12, 24 order the next test
        // checks.
        repeatChoices(screen).performItemClick(null, 1, 1);
        host.idle();
        assertEquals("8 hours", AppHost.text(screen, R.id.time_repeat));

        // Each click flips a switch that starts on, so both vibration and sound end off. The
        // checks default to true, so a missing key fails.
        click(screen, R.id.switch_vibrate);
        click(screen, R.id.switch_sound);
        assertTrue(!prefs.getBoolean(AppPrefs.PREF_ENABLE_NOTIFICATION_VIBRATE, true));
        assertTrue(!prefs.getBoolean(AppPrefs.PREF_ENABLE_NOTIFICATION_RINGTONE, true));

        // The single alarm must sit at 9:00 and repeat every 8 × 3,600,000 = 28,800,000 ms.
        // Sending its PendingIntent delivers it as if the alarm went off.
        onlyAlarm(9, 8).operation.send();
        // The warning appears under id 1234 only some time after the alarm is sent, so the test
        // waits for it before reading the title and text.
        host.waitFor(() -> notifications.getNotification(1234) != null);
        Notification warning = notifications.getNotification(1234);
        assertEquals(host.app.getString(R.string.prepare_your_day), warning.extras.getString(Notification.EXTRA_TITLE));
        // Only the start of the text is compared, so more text may follow the umbrella message.
        assertTrue(warning.extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith(host.app.getString(R.string.msg_need_umbrella)));
    }

    /**
     * Checks the one scheduled warning alarm: it fires at the given hour exactly on the hour, lies
     * after now but no more than a day ahead, and repeats every repeatHours hours. Any second
     * alarm, such as one left over from a replaced setting, fails the size check.
     */
    private ShadowAlarmManager.ScheduledAlarm onlyAlarm(int hour, int repeatHours) {
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(1, scheduled.size());
        // Calendar.getInstance uses the default time zone, so the hour is compared in local time,
        // as the picker shows it.
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(scheduled.get(0).getTriggerAtMs());
        assertEquals(hour, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, at.get(Calendar.MINUTE));
        assertTrue(at.getTimeInMillis() > System.currentTimeMillis());
        assertTrue(at.getTimeInMillis() <= System.currentTimeMillis() + AlarmManager.INTERVAL_DAY);
        assertEquals(repeatHours * AlarmManager.INTERVAL_HOUR, scheduled.get(0).getIntervalMs());
        return scheduled.get(0);
    }

    /**
     * The latest dialog is taken to be the repeat AlertDialog, so no other dialog may open between
     * the click and this read.
     */
    private ListView repeatChoices(View screen) {
        click(screen, R.id.select_time_repeat);
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    }

    @Test
    public void repeatHourAndSwitchKeepExactlyOneWarningAlarm() {
        host.launch();
        host.answerPermission(false);
        View screen = openSettingsFromDrawer();
        // Launching alone schedules the default warning: 7:00, once every 24 hours.
        onlyAlarm(7, 24);
        // labels and hours are parallel: dialog position i must show labels[i], store hours[i] and
        // schedule an alarm every hours[i] hours.
        String[] labels = host.app.getResources().getStringArray(R.array.time_repeats);
        int[] hours = {4, 8, 12, 24};
        for (int i = 0; i < hours.length; i++) {
            repeatChoices(screen).performItemClick(null, i, i);
            host.idle();
            assertEquals(labels[i], AppHost.text(screen, R.id.time_repeat));
            assertEquals(hours[i], prefs.getInt(AppPrefs.PREF_WARNING_TIME_REPEAT, 0));
            onlyAlarm(7, hours[i]);
            // After choosing 12 hours the screen is left and reopened, so the stored choice must
            // be read back into both the label and the dialog's checked row.
            if (i == 2) {
                // Leaving and coming back shows the stored choice, and the next one replaces it.
                SettingsTest.back(screen);
                host.idle();
                screen = openSettingsFromDrawer();
                assertEquals(labels[2], AppHost.text(screen, R.id.time_repeat));
                assertEquals(2, repeatChoices(screen).getCheckedItemPosition());
                // The reopened dialog is dismissed so the next loop pass opens and picks from a
                // fresh one.
                ShadowDialog.getLatestDialog().dismiss();
            }
        }

        // Off: no alarm, yet the hour can still be changed, and back.
        click(screen, R.id.switch_warning);
        assertEquals(0, alarms.getScheduledAlarms().size());
        // Eight presses down from 7 wrap past midnight: 7 − 8 = −1, which becomes 23 and shows as
        // 11 PM. Eight presses up from 23 wrap back to 7.
        pickHour(screen, R.id.btn_down, 8);
        assertEquals(" 11:00 PM", AppHost.text(screen, R.id.time_notification));
        pickHour(screen, R.id.btn_up, 8);
        assertEquals(" 7:00 AM", AppHost.text(screen, R.id.time_notification));
        assertEquals(0, alarms.getScheduledAlarms().size());
        click(screen, R.id.switch_warning);
        // Turning the warning back on schedules again with the last stored interval, 24 hours from
        // the loop's final pass.
        onlyAlarm(7, 24);
        pickHour(screen, R.id.btn_down, 8);
        // With the switch on, the hour change moves the alarm rather than adding one, since
        // onlyAlarm allows exactly one.
        onlyAlarm(23, 24);
        // At that hour too, a new interval and the switch replace and end the alarm.
        repeatChoices(screen).performItemClick(null, 0, 0);
        host.idle();
        // Position 0 is 4 hours, so the alarm stays at 23:00 but now repeats every 4 hours.
        onlyAlarm(23, 4);
        click(screen, R.id.switch_warning);
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    @Test
    public void hourDialogMadeAgainOnRotationCloses() {
        host.launch();
        host.answerPermission(false);
        click(openSettingsFromDrawer(), R.id.select_time_notification);
        // recreate rebuilds the activity as a rotation would, and the hour dialog fragment must
        // not be restored under its tag afterwards.
        host.controller.recreate();
        host.idle();
        assertNull(host.activity().getSupportFragmentManager().findFragmentByTag("DialogSelectTime"));
    }

    private void pickHour(View screen, int button, int times) {
        click(screen, R.id.select_time_notification);
        // The hour picker is a DialogFragment found by tag. Its buttons live in the dialog's
        // window, not in the settings screen, so they are searched from the window's decor view.
        View picker = ((DialogFragment) host.activity().getSupportFragmentManager().findFragmentByTag("DialogSelectTime")).getDialog().getWindow().getDecorView();
        for (int i = 0; i < times; i++) click(picker, button);
        // btn_yes confirms the picked hour, which callers then read from the screen's label and
        // from the alarm.
        click(picker, R.id.btn_yes);
    }
}
