/*
 * Builds the weather service's URLs from a location's key, fetches them through WeatherUtils.load
 * with a cache file for each location, and parses the JSON into models. The fetch methods block
 * and run on worker threads. The request methods wrap them in WeatherUtils.execute and send the
 * result through CallbackManager.deliver to whatever callback holds location.getId() when the
 * result arrives. Hour windows are worked out with Calendar in the place's zone, so a day ends at
 * local midnight, daylight saving included. Only hourly answers asked without a start time are
 * cached, so the hourly file holds only the next hours.
 */
package com.bstech.weatherlib.api;

import android.content.Context;

import com.bstech.weatherlib.callback.CallbackManager;
import com.bstech.weatherlib.callback.WeatherCallback;
import com.bstech.weatherlib.models.CurrentWeather;
import com.bstech.weatherlib.models.DailyForecast;
import com.bstech.weatherlib.models.HourlyForecast;
import com.bstech.weatherlib.models.LocationModel;
import com.bstech.weatherlib.utils.WeatherUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * The weather service's requests. Its answers:
 * <ul>
 * <li>GET /locations/geoposition?q=lat,lon: the place nearest the position;
 * /locations/autocomplete?q= (name starts with) and /locations/search?q= (name or country
 * contains): arrays of places. A place is {"Key", "LocalizedName", "Country", "TimeZone",
 * "Latitude", "Longitude"}.</li>
 * <li>GET /currentconditions/{key}, /forecasts/hourly/{key}?hours=n[&start=epochSeconds],
 * /forecasts/daily/{key}?days=n: the JSON that CurrentWeather.fromJson,
 * HourlyForecast.listFromJson and DailyForecast.listFromJson read.</li>
 * </ul>
 * The request methods work off the main thread and deliver to the WeatherCallback registered
 * under the location's id.
 */
public class WeatherApi {

    public static final String BASE_URL = "https://api.weather-service.example";

    /**
     * One hour in milliseconds, the unit of every time in these windows.
     */
    private static final long HOUR = 3600 * 1000L;

    /** The next 24 hours, 72 for premium, to onHourlyWeatherLoaded; cached as the hourly file. */
    public static void requestNextHours(Context context, LocationModel location, boolean premium) {
        requestHours(context, location, premium ? 72 : 24, 0, false);
    }

    /**
     * The hours of one day of the daily forecast, from its start (epochDate, local midnight) or
     * from the current hour if later, to the next midnight in timeZoneId, to
     * onHourlyWeatherLoaded. dayNumber is the day's place in the forecast, 0 for today.
     */
    public static void requestHourlyForDay(Context context, LocationModel location, long epochDate, int dayNumber, String timeZoneId) {
        // end starts at the day's midnight in the place's zone and moves one calendar day, so it
        // lands on the next local midnight, 23 or 25 hours later on a daylight-saving change.
        Calendar end = Calendar.getInstance(TimeZone.getTimeZone(WeatherUtils.toTimeZoneId(timeZoneId)));
        end.setTimeInMillis(epochDate);
        end.add(Calendar.DAY_OF_MONTH, 1);
        // Today starts at the current hour, so at 14:37 start is 14:00 and hours already past are
        // skipped; later days start at their midnight.
        long start = dayNumber == 0 ? Math.max(epochDate, startOfHour(timeZoneId)) : epochDate;
        // This is a ceiling division: from 14:00 to midnight is 10 hours, giving 10, and a span of
        // 9.5 hours would also give 10, so the last partial hour is kept.
        requestHours(context, location, (int) ((end.getTimeInMillis() - start + HOUR - 1) / HOUR), start, false);
    }

    /** fetchHourly off the main thread, to onEarlierHourlyForecast or else onHourlyWeatherLoaded. */
    private static void requestHours(Context context, final LocationModel location, final int hours, final long start,
                                     final boolean earlier) {
        // The worker keeps only the application context, so a screen's context is not held while
        // the request runs.
        final Context app = context.getApplicationContext();
        WeatherUtils.execute(new Runnable() {
            @Override
            public void run() {
                // Always asks the service first (cacheFirst false), and any start above 0 keeps
                // the answer out of the hourly file.
                final List<HourlyForecast> list = fetchHourly(app, location, hours, start, false);
                CallbackManager.deliver(location.getId(), new CallbackManager.Delivery() {
                    @Override
                    public void to(WeatherCallback callback) {
                        // earlier is fixed when the request is made, and only
                        // requestHourlyForecast sets it.
                        if (earlier) callback.onEarlierHourlyForecast(list, location);
                        else callback.onHourlyWeatherLoaded(list, location);
                    }
                });
            }
        });
    }

    /**
     * Today's hours in the location's zone, from midnight to the current hour included, to
     * onEarlierHourlyForecast.
     */
    public static void requestHourlyForecast(Context context, final LocationModel location) {
        // currentHour already has zero minutes, so setting the hour to 0 below gives that day's
        // local midnight.
        long currentHour = startOfHour(location.timeZone);
        Calendar midnight = Calendar.getInstance(TimeZone.getTimeZone(WeatherUtils.toTimeZoneId(location.timeZone)));
        midnight.setTimeInMillis(currentHour);
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        long start = midnight.getTimeInMillis();
        // Counts midnight through the current hour inclusive: at 14:37, (14:00 - 00:00) / HOUR + 1
        // = 15 hours.
        requestHours(context, location, (int) ((currentHour - start) / HOUR) + 1, start, true);
    }

    /**
     * The current conditions of a location (cached as its current file), or null when neither the
     * service nor the cache answers. Call off the main thread.
     */
    public static CurrentWeather fetchCurrent(Context context, LocationModel location, boolean cacheFirst) {
        // Without a service key no request is sent, and callers get the same null as for a failed
        // load.
        if (location.getKey() == null) return null;
        String json = WeatherUtils.load(BASE_URL + "/currentconditions/" + encode(location.getKey()),
                WeatherUtils.getCacheFile(context, location, "current"), cacheFirst);
        try {
            // A malformed answer is logged and becomes null, the same result as no answer or an
            // empty array.
            return json == null ? null : CurrentWeather.fromJson(json);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * At most count hours of a location's forecast: the next ones when start is 0 (the answer is
     * then cached as its hourly file), else from start (epoch milliseconds, not cached). Empty
     * when neither the service nor the cache answers. Call off the main thread.
     */
    public static List<HourlyForecast> fetchHourly(Context context, LocationModel location, int count, long start, boolean cacheFirst) {
        if (location.getKey() == null || count <= 0) return new ArrayList<>();
        String url = BASE_URL + "/forecasts/hourly/" + encode(location.getKey()) + "?hours=" + count;
        File cache = null;
        // The service takes start in epoch seconds, so a start of 3600000 ms is sent as
        // start=3600.
        if (start > 0) url += "&start=" + start / 1000;
        else cache = WeatherUtils.getCacheFile(context, location, "hourly");
        List<HourlyForecast> list = parseHourly(WeatherUtils.load(url, cache, cacheFirst));
        // The hourly file holds lists of different lengths, so a cached answer can be too short:
        // 12 cached hours read for a 24-hour request lead to a second, service-first load.
        if (cacheFirst && list.size() < count) list = parseHourly(WeatherUtils.load(url, cache, false));
        // A longer answer, such as 24 cached hours read for 12, is cut to count; the copy detaches
        // it from the parsed list.
        return list.size() > count ? new ArrayList<>(list.subList(0, count)) : list;
    }

    /**
     * At most count days of a location's forecast, today first, cached as its daily file. Empty
     * when neither the service nor the cache answers. Call off the main thread.
     */
    public static List<DailyForecast> fetchDaily(Context context, LocationModel location, int count, boolean cacheFirst) {
        if (location.getKey() == null || count <= 0) return new ArrayList<>();
        String url = BASE_URL + "/forecasts/daily/" + encode(location.getKey()) + "?days=" + count;
        // The file name carries no count, so ForecastLoader, ExtendedForecastLoader and
        // WeatherLoader all read and fill the same daily file.
        File cache = WeatherUtils.getCacheFile(context, location, "daily");
        List<DailyForecast> list = parseDaily(WeatherUtils.load(url, cache, cacheFirst));
        // For example, 10 days cached by ForecastLoader are fewer than the 15 that
        // ExtendedForecastLoader asks for, so the service is asked again.
        if (cacheFirst && list.size() < count) list = parseDaily(WeatherUtils.load(url, cache, false));
        return list.size() > count ? new ArrayList<>(list.subList(0, count)) : list;
    }

    /** A place of the service's answer as a LocationModel named "City, Country". */
    public static LocationModel parseLocation(JSONObject json) throws JSONException {
        // A missing Latitude, Longitude, Key, LocalizedName or Country throws JSONException before
        // any model is returned.
        LocationModel location = new LocationModel(json.getDouble("Latitude"), json.getDouble("Longitude"));
        location.setKey(json.getString("Key"));
        location.name = json.getString("LocalizedName") + ", " + json.getString("Country");
        location.address = location.name;
        // Without TimeZone the field stays null, and the hour windows pass that null to
        // WeatherUtils.toTimeZoneId.
        location.timeZone = json.optString("TimeZone", null);
        return location;
    }

    /** The start of the current hour in a zone (see WeatherUtils.toTimeZoneId). */
    private static long startOfHour(String timeZone) {
        // Calendar.getInstance holds the current instant; clearing the zone's minute, second and
        // millisecond fields gives the start of the local hour.
        Calendar hour = Calendar.getInstance(TimeZone.getTimeZone(WeatherUtils.toTimeZoneId(timeZone)));
        hour.set(Calendar.MINUTE, 0);
        hour.set(Calendar.SECOND, 0);
        hour.set(Calendar.MILLISECOND, 0);
        return hour.getTimeInMillis();
    }

    public static String encode(String text) {
        try {
            // Keys go into a URL path or query, so reserved characters are escaped, and a space
            // becomes '+'.
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Both null (no answer) and malformed JSON give an empty, mutable list, so callers can't tell
     * a failure from an empty forecast.
     */
    private static List<HourlyForecast> parseHourly(String json) {
        try {
            if (json != null) return HourlyForecast.listFromJson(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    private static List<DailyForecast> parseDaily(String json) {
        try {
            if (json != null) return DailyForecast.listFromJson(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }
}
