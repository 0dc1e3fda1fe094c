/*
 * Checks how home is located and shown. When the permission is granted, a device position is
 * reverse-geocoded through HostGeocoder. The result is stored in AppPrefs under
 * home_location_model, with the place's lower-case name as its key. Without the permission, the IP
 * lookup gives Amsterdam, Netherlands. A later fix after granting replaces it and uses the
 * geocoder's name. Waits poll until the page is filled or the stored key matches.
 */
package com.dallavan.weather.ui;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bstech.weatherlib.models.CurrentWeather;
import com.bstech.weatherlib.models.LocationModel;
import com.bstech.weatherlib.utils.WeatherUtils;
import com.dallavan.weather.AppHost;
import com.dallavan.weather.util.AppPrefs;
import com.dallavan.weather.util.NetworkUtils;
import com.dallavan.weather.util.UnitConverter;
import com.radarscope.weather.forecast.weervoorspelling.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class HomeWeatherTest {

    private final AppHost host = new AppHost().skipSetup();

    private View homePage() {
        return host.activity().findViewById(R.id.view_pager);
    }

    private int count(int listId) {
        return ((RecyclerView) homePage().findViewById(listId)).getAdapter().getItemCount();
    }

    private void waitForHomeWeather() {
        // The weather text and the two lists are filled separately, so all three must be present
        // before values are compared.
        host.waitFor(() -> AppHost.text(homePage(), R.id.text_weather).length() > 0
                && count(R.id.rv_hourly) > 0 && count(R.id.rv_daily) > 0);
    }

    private LocationModel storedHome() throws Exception {
        return NetworkUtils.parseLocation(AppPrefs.getInstance().getString("home_location_model", null));
    }

    private void waitForStoredHome(String key) {
        // Nothing stored yet, or a parse error, counts as not ready. The wait keeps polling
        // instead of failing before the first save.
        host.waitFor(() -> {
            try {
                return key.equals(storedHome().getKey());
            } catch (Exception e) {
                return false;
            }
        });
    }

    private CurrentWeather current() throws Exception {
        return CurrentWeather.fromJson(WeatherUtils.readFile(
                new File(WeatherUtils.getDataDir(host.app), "home_current.json").getPath()));
    }

    @Test
    public void deviceFixShowsItsWeatherAndLocateDoesItAgain() throws Exception {
        host.grantLocation().launch();
        // The test expects this position to be stored as the key paris.
        host.sendFix(48.85, 2.35);
        waitForHomeWeather();

        assertEquals("paris", storedHome().getKey());
        assertEquals("Paris", AppHost.text(host.activity().findViewById(R.id.layout_main), R.id.text_location));
        CurrentWeather current = current();
        assertEquals(UnitConverter.toDisplayTemperature(current.temperature) + "", AppHost.text(homePage(), R.id.text_temperature));
        assertEquals(current.weatherText, AppHost.text(homePage(), R.id.text_weather));

        // The locate button asks for a fresh fix; the second position must replace home with
        // tokyo.
        host.activity().findViewById(R.id.btn_location).performClick();
        host.sendFix(35.6, 139.7);
        waitForStoredHome("tokyo");
    }

    @Test
    public void withoutPermissionTheIpLookupLocatesHome() throws Exception {
        host.launch();
        host.answerPermission(false);
        waitForHomeWeather();
        assertEquals("Amsterdam, Netherlands", AppHost.text(host.activity().findViewById(R.id.layout_main), R.id.text_location));

        // A result that the service hands on just as the screen rotates goes with the old page.
        WeatherFragment page = ((MainFragment) host.activity().getSupportFragmentManager().findFragmentById(R.id.layout_main)).getCurrentFragment();
        // Delivers a result for the shown page and rebuilds the activity before it is handled.
        // There are no assertions: the test passes if the late result reaching the old page raises
        // nothing.
        host.service.onCurrentWeatherLoaded(current(), page.location);
        host.controller.recreate();
        host.idle();
    }

    @Test
    public void aFixAfterTheIpLookupNamesHomeByTheGeocoder() throws Exception {
        host.launch();
        host.answerPermission(false);
        waitForHomeWeather();
        host.activity().findViewById(R.id.btn_location).performClick();
        // This time the prompt is granted, so the fix is named by the geocoder rather than by the
        // IP lookup.
        host.answerPermission(true);
        host.sendFix(19.1, 72.85);
        waitForStoredHome("mumbai");
        assertEquals("Mumbai", storedHome().getName());
        assertEquals("Mumbai", AppHost.text(host.activity().findViewById(R.id.layout_main), R.id.text_location));
    }
}
