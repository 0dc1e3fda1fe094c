/*
 * Exercises WeatherNotifier's two notifications. The "prepare your day" warning is built from the
 * current temperature and the day's rain chance, and is read back as the text of notification id
 * 1234. The persistent weather notification falls back to the cached home reading when no weather
 * is passed. Warning thresholds and on/off switches are read from AppPrefs, so the second half of
 * the warning test changes them and checks again.
 */
package com.dallavan.weather.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.bstech.weatherlib.models.CurrentWeather;
import com.bstech.weatherlib.models.DailyForecast;
import com.bstech.weatherlib.utils.WeatherUtils;
import com.dallavan.weather.AppHost;
import com.radarscope.weather.forecast.weervoorspelling.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
public class WeatherNotifierTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AppPrefs prefs = AppPrefs.getInstance();
    private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private final ShadowNotificationManager posted = shadowOf(manager);

    /** The warning text posted for this temperature and day's rain chance, or null when none. */
    private String warn(double temperature, int rain) {
        // Only the two fields the rules read are filled in.
        CurrentWeather weather = new CurrentWeather();
        weather.temperature = temperature;
        DailyForecast day = new DailyForecast();
        day.rainProbability = rain;
        // Cancelling first means a null result shows that this call posted nothing, not that an
        // older warning is still there.
        manager.cancelAll();
        new WeatherNotifier(app).showWeatherWarning(weather, day);
        Notification notification = posted.getNotification(1234);
        return notification == null ? null : notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void warningRulesFireAtTheirThresholdsInCelsius() {
        String umbrella = app.getString(R.string.msg_need_umbrella) + "\n" + app.getString(R.string.rain_probability);
        String coat = app.getString(R.string.msg_need_coat);
        String low = app.getString(R.string.msg_low_temperature);
        String high = app.getString(R.string.msg_high_temperature);

        // Defaults, as the assertions trace them: umbrella from 50% rain, coat at 16 but not at
        // 16.5, low temperature at 0 but not at 0.5, high temperature at 35 but not at 34.9.
        // Several warnings join with newlines in the order umbrella, coat, low, high, and the rain
        // chance follows after a space, as in " 90%".
        assertEquals(umbrella + " 50%", warn(20, 50));
        assertNull(warn(20, 49));
        assertEquals(coat, warn(16, 0));
        assertNull(warn(16.5, 0));
        assertEquals(coat + "\n" + low, warn(0, 0));
        assertEquals(coat, warn(0.5, 0));
        assertEquals(high, warn(35, 0));
        assertNull(warn(34.9, 0));
        assertEquals(umbrella + " 90%\n" + high, warn(40, 90));

        manager.cancelAll();
        // Null weather and a null day post nothing at all.
        new WeatherNotifier(app).showWeatherWarning(null, null);
        assertNull(posted.getNotification(1234));

        // The thresholds and switches of Prepare your day.
        prefs.setInt(AppPrefs.PREF_VALUE_UMBRELLA, 80);
        prefs.setInt(AppPrefs.PREF_VALUE_COAT_TEMP, 5);
        prefs.setBoolean(AppPrefs.PREF_ENABLE_LOW_TEMP, false);
        prefs.setInt(AppPrefs.PREF_VALUE_HIGH_TEMP, 30);
        // With umbrella at 80, coat at 5, the low warning off and high at 30: 79% at 10 degrees
        // fires nothing, -10 brings only the coat, and exactly 30 degrees with 80% hits both the
        // umbrella and high limits, which are inclusive.
        assertNull(warn(10, 79));
        assertEquals(coat, warn(-10, 0));
        assertEquals(umbrella + " 80%\n" + high, warn(30, 80));
        prefs.setBoolean(AppPrefs.PREF_ENABLE_UMBRELLA, false);
        prefs.setBoolean(AppPrefs.PREF_ENABLE_COAT, false);
        prefs.setBoolean(AppPrefs.PREF_ENABLE_HIGH_TEMP, false);
        // With all four switches off, nothing posts even at extremes.
        assertNull(warn(-10, 100));
        assertNull(warn(45, 100));
    }

    @Test
    public void persistentNotificationFallsBackToTheCachedHomeWeather() throws Exception {
        // Celsius is on, so the cached -4.6 shows truncated as "-4°".
        prefs.setBoolean(AppPrefs.PREF_IS_CELSIUS_UNIT, true);
        prefs.setString(AppPrefs.PREF_CUR_LOCATION_NAME, "Oslo");
        File cache = new File(WeatherUtils.getDataDir(app), "home_current.json");
        try (FileWriter out = new FileWriter(cache)) {
            // The cache holds a JSON array whose first element carries the icon, text and
            // temperature.
            out.write("[{\"WeatherIcon\":7,\"WeatherText\":\"Cloudy\",\"Temperature\":{\"Value\":-4.6,\"Unit\":\"C\"}}]");
        }
        // With no weather passed, the cached home reading is used. With true the notification
        // shows the loading spinner and hides reload; with false, as the second half checks, the
        // reload button shows.
        Notification notification = new WeatherNotifier(app).createWeatherNotification(null, true);
        // contentView is a RemoteViews; applying it inflates real views whose text can be read.
        View view = notification.contentView.apply(app, new FrameLayout(app));
        assertEquals("-4° Cloudy", AppHost.text(view, R.id.text_temperature));
        assertEquals("Oslo", AppHost.text(view, R.id.text_location));
        assertEquals(View.VISIBLE, view.findViewById(R.id.pb_loading).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.btn_reload).getVisibility());
        // The small icon is looked up by drawable name, so the expected id is resolved the same
        // way instead of through R.
        assertEquals(app.getResources().getIdentifier("ft4", "drawable", app.getPackageName()), notification.getSmallIcon().getResId());

        // Without a cached reading: the zero-degree icon and no weather text.
        cache.delete();
        notification = new WeatherNotifier(app).createWeatherNotification(null, false);
        view = notification.contentView.apply(app, new FrameLayout(app));
        assertEquals("", AppHost.text(view, R.id.text_temperature));
        assertEquals(View.VISIBLE, view.findViewById(R.id.btn_reload).getVisibility());
        assertEquals(app.getResources().getIdentifier("f0", "drawable", app.getPackageName()), notification.getSmallIcon().getResId());
    }
}
