/*
 * Robolectric tests of the weather library against the local server that AppHost starts. Each test
 * registers a Heard callback under a location id through CallbackManager and triggers a load.
 * await then polls until a result of the wanted kind arrives, running the main looper between
 * checks so that posted callbacks are delivered. Results are removed as they are read, so one
 * Heard can serve several loads in a row. The remaining tests check time zone parsing and URL
 * reading directly.
 */
package com.bstech.weatherlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.bstech.weatherlib.api.WeatherApi;
import com.bstech.weatherlib.callback.CallbackManager;
import com.bstech.weatherlib.callback.WeatherCallback;
import com.bstech.weatherlib.loader.CurrentWeatherLoader;
import com.bstech.weatherlib.models.CurrentWeather;
import com.bstech.weatherlib.models.HourlyForecast;
import com.bstech.weatherlib.models.LocationModel;
import com.bstech.weatherlib.utils.WeatherUtils;
import com.dallavan.weather.AppHost;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class WeatherLibTest {

    /**
     * One hour in milliseconds.
     */
    private static final long HOUR = 3600 * 1000L;

    private final Context app = RuntimeEnvironment.getApplication();

    /** Keeps what it hears, by kind. */
    private static class Heard implements WeatherCallback {
        /**
         * Holds the latest result of each kind; a second result of the same kind overwrites the
         * first.
         */
        final Map<String, Object> results = new HashMap<>();

        @Override
        public void onCurrentWeatherLoaded(CurrentWeather weather, LocationModel location) {
            results.put("current", weather);
        }

        @Override
        public void onHourlyWeatherLoaded(List<HourlyForecast> hours, LocationModel location) {
            results.put("hours", hours);
        }
    }

    @Before
    public void pointAtStandIn() {
        // Runs before each test, so the host property points at the server again even after a test
        // changed it.
        AppHost.startServer();
    }

    private static Heard listen(String id) {
        Heard heard = new Heard();
        CallbackManager.getInstance().addCallback(heard, id);
        return heard;
    }

    @SuppressWarnings("unchecked")
    private static <T> T await(Heard heard, String kind) throws InterruptedException {
        // Gives up after 15 seconds. Each round sleeps 10 ms so background loads can progress,
        // then drains the main looper.
        long end = System.currentTimeMillis() + 15000;
        while (!heard.results.containsKey(kind)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Removing the entry makes the next await wait for a new delivery instead of returning
        // this one again.
        return (T) heard.results.remove(kind);
    }

    private static void write(File file, String text) throws Exception {
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(text);
        }
    }

    private String current(Heard heard, LocationModel location) throws Exception {
        CurrentWeatherLoader.load(app, location);
        CurrentWeather weather = await(heard, "current");
        // A null weather, delivered when nothing could be loaded, becomes null text.
        return weather == null ? null : weather.weatherText;
    }

    @Test
    public void aCachedAnswerServesWhileFreshInCacheMode1AndWheneverTheServiceIsGone() throws Exception {
        LocationModel paris = new LocationModel("paris", "Paris, France", "p", 1);
        Heard heard = listen("p");
        File cache = new File(WeatherUtils.getDataDir(app), "paris_current.json");
        String cached = "[{\"WeatherIcon\":1,\"WeatherText\":\"cached\",\"Temperature\":1}]";

        // With a fresh cache file and cacheMode 1, the loader answers from the file.
        write(cache, cached);
        paris.cacheMode = 1;
        assertEquals("cached", current(heard, paris));
        // Backdating the file by 31 minutes makes it too old for cacheMode 1, so the loader
        // fetches again and rewrites the file.
        assertTrue(cache.setLastModified(System.currentTimeMillis() - 31 * 60 * 1000L));
        assertNotEquals("cached", current(heard, paris));
        assertNotEquals(cached, WeatherUtils.readFile(cache.getPath()));

        write(cache, cached);
        // cacheMode 0 ignores even a fresh file while the server answers.
        paris.cacheMode = 0;
        assertNotEquals("cached", current(heard, paris));

        write(cache, cached);
        // The host now points where the request cannot succeed, as the assertions rely on. The
        // loader then falls back to the file, and once the file is gone it delivers null.
        System.setProperty(WeatherUtils.HOST_PROPERTY, "http://127.0.0.1:1");
        try {
            assertEquals("cached", current(heard, paris));
            assertTrue(cache.delete());
            assertNull(current(heard, paris));
        } finally {
            // Restores the host property for later tests.
            AppHost.startServer();
        }
    }

    @Test
    public void aLaterDaysHoursRunFromItsMidnightToTheNextToTheCallbackOfTheirIdOnly() throws Exception {
        Heard other = listen("other");
        Heard heard = listen("t");
        LocationModel tokyo = new LocationModel("tokyo", "Tokyo, Japan", "t", 2);
        ZoneId zone = ZoneId.of("Asia/Tokyo");
        // Two days ahead in Tokyo's own calendar, so the expected range does not depend on the
        // JVM's zone.
        LocalDate day = LocalDate.now(zone).plusDays(2);
        long midnight = day.atStartOfDay(zone).toInstant().toEpochMilli();
        long next = day.plusDays(1).atStartOfDay(zone).toInstant().toEpochMilli();
        WeatherApi.requestHourlyForDay(app, tokyo, midnight, 2, "Asia/Tokyo");
        List<HourlyForecast> hours = await(heard, "hours");
        // Tokyo keeps no daylight saving, so this is 24 hourly entries, from midnight through
        // 23:00.
        assertEquals((next - midnight) / HOUR, hours.size());
        assertEquals(midnight, hours.get(0).time);
        assertEquals(next - HOUR, hours.get(hours.size() - 1).time);

        // The other id never hears the result, since callbacks are matched by location id.
        assertTrue(other.results.isEmpty());
    }

    @Test
    public void zonesComeAsIdsOrHourOffsets() {
        assertEquals("Asia/Tokyo", WeatherUtils.toTimeZoneId("Asia/Tokyo"));
        assertEquals("GMT", WeatherUtils.toTimeZoneId("GMT"));
        // Decimal hour offsets become GMT ids, so 5.5 is five hours and thirty minutes;
        // surrounding spaces are trimmed.
        assertEquals("GMT+05:30", WeatherUtils.toTimeZoneId("5.5"));
        assertEquals("GMT-03:00", WeatherUtils.toTimeZoneId(" -3 "));
        // Unknown names and null fall back to the JVM default zone.
        assertEquals(TimeZone.getDefault().getID(), WeatherUtils.toTimeZoneId("Nowhere/Town"));
        assertEquals(TimeZone.getDefault().getID(), WeatherUtils.toTimeZoneId(null));
        // 05:30 UTC in zone -3 is 02:30.
        assertEquals("02:30", WeatherUtils.formatTime("-3", 5 * 60 * 60 * 1000L + 30 * 60 * 1000L, "HH:mm"));
    }

    @Test
    public void readUrlAsksTheHostOfTheSettingAndGivesNothingForAnError() throws Exception {
        // readUrl sends even this address to the configured host, so the answer comes from the
        // local server.
        assertEquals("Amsterdam", new JSONObject(WeatherUtils.readUrl("http://ip-api.com/json")).getString("city"));
        // An error answer reads as an empty string, not as an exception.
        assertEquals("", WeatherUtils.readUrl(WeatherApi.BASE_URL + "/currentconditions/nowhere"));
    }
}
