/*
 * Checks the first-run path. Without skipSetup the activity opens on the unit setup screen. Each
 * unit switch is tapped by the position of an option, and Next leads to the main screen. Home page
 * values are then compared with the cached home_current.json converted to the chosen units.
 * Starting the application again shows the main screen directly, because the choice was stored.
 */
package com.dallavan.weather.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.bstech.weatherlib.models.CurrentWeather;
import com.bstech.weatherlib.utils.WeatherUtils;
import com.dallavan.weather.AppHost;
import com.dallavan.weather.util.AppPrefs;
import com.dallavan.weather.util.UnitConverter;
import com.radarscope.weather.forecast.weervoorspelling.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FirstLaunchTest {

    private final AppHost host = new AppHost();

    private Fragment shown() {
        return host.activity().getSupportFragmentManager().findFragmentById(R.id.layout_main);
    }

    /**
     * Each switch is a view group whose children are its options, picked by order. For example, 0
     * on switch_temperature is checked below to show °C.
     */
    private void tap(int switchId, int position) {
        ((ViewGroup) host.activity().findViewById(switchId)).getChildAt(position).performClick();
        host.idle();
    }

    @Test
    public void unitScreenStoresTheChosenUnitsAndLeadsToTheMainScreenOnce() throws Exception {
        host.launch();
        assertTrue(shown() instanceof SetupUnitValueFragment);
        tap(R.id.switch_temperature, 0);
        tap(R.id.switch_time_format, 1);
        tap(R.id.switch_distance, 0);
        tap(R.id.switch_speed, 3);
        tap(R.id.switch_pressure, 1);
        tap(R.id.switch_precipitation, 0);
        host.activity().findViewById(R.id.btn_next).performClick();
        host.idle();
        assertTrue(shown() instanceof MainFragment);

        host.answerPermission(false);
        final View page = host.activity().findViewById(R.id.view_pager);
        host.waitFor(() -> AppHost.text(page, R.id.text_weather).length() > 0);
        // Expected values come from the same cached file the page was drawn from, so they follow
        // whatever the server returned.
        CurrentWeather current = CurrentWeather.fromJson(WeatherUtils.readFile(
                new File(WeatherUtils.getDataDir(host.app), "home_current.json").getPath()));
        assertEquals((int) current.temperature + "", AppHost.text(page, R.id.text_temperature));
        assertEquals("°C", AppHost.text(page, R.id.text_temp_unit));
        assertEquals((int) current.visibility + " km", AppHost.text(page, R.id.text_visibility));
        // Pressure is shown in inHg and wind in m/s: the options tapped at positions 1 and 3.
        assertEquals(UnitConverter.toInHg(current.pressure) + "inHg", AppHost.text(page, R.id.text_pressure));
        assertTrue(AppHost.text(page, R.id.text_wind).endsWith(UnitConverter.kmhToMs(current.windSpeed) + " m/s"));
        // The hidden AM/PM label shows that the time-format choice took effect.
        assertEquals(View.GONE, page.findViewById(R.id.text_am_pm).getVisibility());
        // Option 0 on switch_precipitation is stored as PREF_IS_MM_UNIT being true.
        assertTrue(AppPrefs.getInstance().getBoolean(AppPrefs.PREF_IS_MM_UNIT, false));

        // A later start of the app goes straight to the main screen.
        host.app.onCreate();
        host.launch();
        assertTrue(shown() instanceof MainFragment);
    }
}
