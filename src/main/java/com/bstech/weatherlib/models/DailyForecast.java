/*
 * Holds one day of the forecast, built from the service's daily array by listFromJson;
 * WeatherApi.fetchDaily trims that list to the count asked for.
 */
package com.bstech.weatherlib.models;

import com.bstech.weatherlib.utils.WeatherUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One day of a forecast, in metric units: degrees Celsius, mm, km/h.
 */
public class DailyForecast {

    /** Local midnight that starts the day, epoch milliseconds. */
    public long time;
    public String timeZone;
    public int icon;
    public String description;
    public double minTemperature;
    public double maxTemperature;
    public double precipitation;
    public int rainProbability;
    public int snowProbability;
    public int thunderstormProbability;
    public int cloudCover;
    public double windSpeed;
    public String windDirection;
    /** Epoch milliseconds. */
    public long sunRise;
    public long sunSet;
    public String moonPhase;

    /**
     * Reads the service's daily answer (and its cached copy, e.g. home_daily.json): a JSON array
     * with one object per day, today first.
     */
    public static List<DailyForecast> listFromJson(String json) throws JSONException {
        JSONArray array = new JSONArray(json);
        List<DailyForecast> list = new ArrayList<>();
        // Days keep the array's order, so index 0 is today and trimming keeps the nearest days.
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            DailyForecast day = new DailyForecast();
            // EpochTime and WeatherIcon are required: one day without them throws for the whole
            // array, and WeatherApi.parseDaily then returns an empty list.
            day.time = o.getLong("EpochTime") * 1000;
            day.timeZone = o.optString("TimeZone", null);
            day.icon = o.getInt("WeatherIcon");
            // An optional text becomes an empty string when absent, while a missing number becomes
            // 0.
            day.description = o.optString("WeatherText", "");
            day.minTemperature = WeatherUtils.parseTemperature(o, "TemperatureMin");
            day.maxTemperature = WeatherUtils.parseTemperature(o, "TemperatureMax");
            day.precipitation = o.optDouble("Precipitation", 0);
            day.rainProbability = o.optInt("RainProbability");
            day.snowProbability = o.optInt("SnowProbability");
            day.thunderstormProbability = o.optInt("ThunderstormProbability");
            day.cloudCover = o.optInt("CloudCover");
            day.windSpeed = o.optDouble("WindSpeed", 0);
            day.windDirection = o.optString("WindDirection", "");
            // Seconds times 1000; a missing Sunrise or Sunset gives 0, the epoch start, not a time
            // on that day.
            day.sunRise = o.optLong("Sunrise") * 1000;
            day.sunSet = o.optLong("Sunset") * 1000;
            day.moonPhase = o.optString("MoonPhase", "");
            list.add(day);
        }
        return list;
    }
}
