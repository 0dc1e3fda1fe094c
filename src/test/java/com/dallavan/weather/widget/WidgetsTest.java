/*
 * Places each of the seven widget providers through Robolectric's AppWidgetManager shadow and
 * checks what they draw. The checks cover the home weather files in the data directory, the reload
 * spinner, the clock driven by ACTION_TIME_TICK, registration of that tick receiver while widgets
 * exist, and placeholders when data is missing. The parallel arrays describe each kind by index:
 * provider class, layout, and whether it shows an hourly row and a daily row. place(i) and the
 * first test's loop rely on all four arrays keeping the same length and order.
 */
package com.dallavan.weather.widget;

import static com.dallavan.weather.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.bstech.weatherlib.models.CurrentWeather;
import com.bstech.weatherlib.models.DailyForecast;
import com.bstech.weatherlib.models.HourlyForecast;
import com.bstech.weatherlib.utils.WeatherUtils;
import com.dallavan.weather.AppHost;
import com.dallavan.weather.services.WeatherService;
import com.dallavan.weather.util.AppPrefs;
import com.dallavan.weather.util.UnitConverter;
import com.radarscope.weather.forecast.weervoorspelling.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    /**
     * Indices used directly elsewhere: 0 is 4x1, 2 is 4x4 and 5 is Daily.
     */
    private static final Class<?>[] KINDS = {WeatherWidget4x1.class, WeatherWidget4x2.class, WeatherWidget4x4.class,
            WeatherWidgetBg1.class, WeatherWidgetBg2.class, WeatherWidgetDaily.class, WeatherWidgetHourly.class};
    private static final int[] LAYOUTS = {R.layout.weather_widget4x1, R.layout.weather_widget4x2, R.layout.weather_widget4x4,
            R.layout.weather_widget_bg_1, R.layout.weather_widget_bg_2, R.layout.weather_widget_daily, R.layout.weather_widget_hourly};
    /**
     * First-hour rows: 4x2, 4x4 and Hourly; first-day rows: 4x4, Bg2 and Daily.
     */
    private static final boolean[] HOURS = {false, true, true, false, false, false, true};
    private static final boolean[] DAYS = {false, false, true, false, true, true, false};

    private final AppHost host = new AppHost().skipSetup();
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(host.app));

    @SuppressWarnings("unchecked")
    private int place(int kind) {
        // The cast is unchecked because KINDS is a Class<?> array; every entry is an
        // AppWidgetProvider subclass.
        return widgets.createWidget((Class<? extends AppWidgetProvider>) KINDS[kind], LAYOUTS[kind]);
    }

    private String read(String name) throws Exception {
        // Reads the files the app itself cached, so the expected strings come from the same data
        // the widgets drew.
        return WeatherUtils.readFile(new File(WeatherUtils.getDataDir(host.app), name).getPath());
    }

    private static String textOrNull(View view, int id) {
        TextView text = view.findViewById(id);
        // Null when the layout has no such view, which is how kinds without an hour or day row are
        // told apart.
        return text == null ? null : text.getText().toString();
    }

    private static String degrees(double celsius) {
        // Uses the same conversion as the widgets, so the expected text follows whatever unit
        // settings are in force.
        return UnitConverter.toDisplayTemperature(celsius) + "°";
    }

    /** The system's delivery of an update to the widget's own provider (Robolectric hands it to every provider). */
    private void updateByOwnProvider(int id) {
        // The Intent names only this id, so the provider redraws just this widget.
        widgets.getAppWidgetProviderFor(id).onReceive(host.app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id}));
    }

    @Test
    public void placedWidgetsShowTheHomeWeatherAndTheReloadButtonSpins() throws Exception {
        int[] ids = new int[KINDS.length];
        // Widgets are placed before launch so the first data fetch redraws them all.
        for (int i = 0; i < KINDS.length; i++) ids[i] = place(i);
        host.launch();
        // Location is denied, yet every widget is expected to show "Amsterdam, Netherlands".
        host.answerPermission(false);
        // The poll ends when every widget shows the location and has hidden its spinner, that is,
        // once drawing has finished.
        host.waitFor(() -> Arrays.stream(ids).allMatch(id -> text(widgets.getViewFor(id), R.id.text_location).equals("Amsterdam, Netherlands")
                && widgets.getViewFor(id).findViewById(R.id.pb_loading).getVisibility() == View.GONE));

        CurrentWeather current = CurrentWeather.fromJson(read("home_current.json"));
        HourlyForecast hour = HourlyForecast.listFromJson(read("home_hourly.json")).get(0);
        DailyForecast day = DailyForecast.listFromJson(read("home_daily.json")).get(0);
        // Expected first cells, such as "3 PM" then a newline and the temperature, and "Mon" then
        // a newline and max/min as "72°/60°".
        String firstHour = WeatherUtils.formatTime(hour.timeZone, hour.time, "h a") + "\n" + degrees(hour.temperature);
        String firstDay = WeatherUtils.formatTime(day.timeZone, day.time, "EEE") + "\n"
                + degrees(day.maxTemperature) + "/" + degrees(day.minTemperature);
        for (int i = 0; i < KINDS.length; i++) {
            View view = widgets.getViewFor(ids[i]);
            assertEquals(degrees(current.temperature), text(view, R.id.text_temperature));
            assertEquals(current.weatherText, text(view, R.id.text_weather));
            updateByOwnProvider(ids[i]);
            view = widgets.getViewFor(ids[i]);
            // The kind's class name is the assertion message, so a failure names the widget; kinds
            // without the row must lack the view entirely.
            assertEquals(KINDS[i].getSimpleName(), HOURS[i] ? firstHour : null, textOrNull(view, R.id.text_hour_1));
            assertEquals(KINDS[i].getSimpleName(), DAYS[i] ? firstDay : null, textOrNull(view, R.id.text_day_1));
        }

        // Back on the home screen, the reload button spins until the service has redrawn the widgets.
        host.controller.pause().stop();
        widgets.getViewFor(ids[0]).findViewById(R.id.btn_reload).performClick();
        host.idle();
        assertEquals(View.VISIBLE, widgets.getViewFor(ids[0]).findViewById(R.id.pb_loading).getVisibility());
        assertEquals(View.GONE, widgets.getViewFor(ids[0]).findViewById(R.id.btn_reload).getVisibility());
        // The tap shows the spinner and hides reload at once; after 500 ms of main-looper time the
        // redraw has brought the button back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, widgets.getViewFor(ids[0]).findViewById(R.id.btn_reload).getVisibility());
        // The persistent notification, left off, does not come with the redraw.
        assertNull(shadowOf((NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(111));
    }

    @Test
    public void timeTickRedrawsTheClock() {
        // Only the 4x1 provider hears its update, as the system delivers it.
        ShadowApplication app = shadowOf(host.app);
        // Every other BaseWidget receiver is unregistered so the tick below reaches the 4x1
        // provider only.
        for (ShadowApplication.Wrapper wrapper : app.getRegisteredReceivers()) {
            if (wrapper.broadcastReceiver instanceof BaseWidget && !(wrapper.broadcastReceiver instanceof WeatherWidget4x1)) {
                host.app.unregisterReceiver(wrapper.broadcastReceiver);
            }
        }
        int id = place(0);
        // Enabling registers the tick receiver and draws the time in 12-hour form, ending in "AM"
        // or "PM".
        widgets.getAppWidgetProviderFor(id).onReceive(host.app, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
        host.idle();
        assertTrue(text(widgets.getViewFor(id), R.id.text_time).endsWith("M"));

        AppPrefs.getInstance().setLong("last_time_update", System.currentTimeMillis());
        // Both preferences change before the tick; with the 24-hour switch on, the redraw gives
        // two-digit hours and minutes.
        AppPrefs.getInstance().setBoolean(AppPrefs.PREF_IS_24H_FORMAT, true);
        host.app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        host.idle();
        assertTrue(text(widgets.getViewFor(id), R.id.text_time).matches("\\d\\d:\\d\\d"));
    }

    private int tickReceivers() {
        // Counts the receivers a time tick would reach; 0 means none is registered.
        return shadowOf(host.app).getReceiversForIntent(new Intent(Intent.ACTION_TIME_TICK)).size();
    }

    @Test
    public void theTickIsRegisteredWhileWidgetsArePlaced() {
        // Enabling the Daily provider registers exactly one tick receiver, and disabling it
        // removes it again, since no widget is placed.
        assertEquals(0, tickReceivers());
        AppWidgetProvider provider = new WeatherWidgetDaily();
        provider.onReceive(host.app, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
        host.idle();
        assertEquals(1, tickReceivers());
        provider.onReceive(host.app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        host.idle();
        assertEquals(0, tickReceivers());

        // A service started while a widget is placed registers it, and keeps it while one remains.
        place(5);
        WeatherService service = Robolectric.buildService(WeatherService.class).create().get();
        assertEquals(1, tickReceivers());
        service.onStartCommand(new Intent(WeatherService.ACTION_UNREGISTER_TIME_TICK_RECEIVER), 0, 1);
        assertEquals(1, tickReceivers());
    }

    @Test
    public void missingDataDrawsPlaceholders() throws Exception {
        int id = place(2);
        View view = widgets.getViewFor(id);
        // A 4x4 widget with no data files shows "--" and the no-data title.
        assertEquals("--", text(view, R.id.text_temperature));
        assertEquals(host.app.getString(R.string.title_no_data), text(view, R.id.text_weather));

        File dir = WeatherUtils.getDataDir(host.app);
        try (FileWriter out = new FileWriter(new File(dir, "home_current.json"))) {
            // A current reading with no unit and no daily file: the temperature fills in while max
            // and min stay placeholders.
            out.write("[{\"WeatherIcon\":7,\"WeatherText\":\"Cloudy\",\"Temperature\":{\"Value\":20}}]");
        }
        updateByOwnProvider(id);
        // The view fetched before the update is asserted on again, which works because the shadow
        // reapplies new RemoteViews to the view it already holds.
        assertEquals(degrees(20), text(view, R.id.text_temperature));
        assertEquals("Max --  Min --", text(view, R.id.text_max_min));
    }
}
