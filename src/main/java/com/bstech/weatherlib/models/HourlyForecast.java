/*
 * Holds one hour of the forecast, built from the service's hourly array by listFromJson;
 * WeatherApi.fetchHourly trims that list to the count asked for.
 */
package com.bstech.weatherlib.models;

import com.bstech.weatherlib.utils.WeatherUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One hour of a forecast, in metric units: degrees Celsius, mm, km, km/h.
 */
public class HourlyForecast {

    /** Start of the hour, epoch milliseconds. */
    public long time;
    public String timeZone;
    public int icon;
    public String weatherText;
    public double temperature;
    public double dewPoint;
    public double precipitation;
    public int humidity;
    public int cloudCover;
    public int uvIndex;
    public double visibility;
    public double windSpeed;
    public String windDirection;
    public int rainProbability;
    public int snowProbability;

    /**
     * Reads the service's hourly answer (and its cached copy, e.g. home_hourly.json): a JSON array
     * with one object per hour.
     */
    public static List<HourlyForecast> listFromJson(String json) throws JSONException {
        JSONArray array = new JSONArray(json);
        List<HourlyForecast> list = new ArrayList<>();
        // Hours keep the array's order, which the trimming in fetchHourly relies on to keep the
        // earliest hours.
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            HourlyForecast hour = new HourlyForecast();
            // EpochTime and WeatherIcon are required: one hour without them throws for the whole
            // array, and WeatherApi.parseHourly then returns an empty list.
            hour.time = o.getLong("EpochTime") * 1000;
            hour.timeZone = o.optString("TimeZone", null);
            hour.icon = o.getInt("WeatherIcon");
            hour.weatherText = o.optString("WeatherText", "");
            hour.temperature = WeatherUtils.parseTemperature(o, "Temperature");
            hour.dewPoint = WeatherUtils.parseTemperature(o, "DewPoint");
            // Missing numbers read as 0, so a 0 chance of rain may also mean the value was absent.
            hour.precipitation = o.optDouble("Precipitation", 0);
            hour.humidity = o.optInt("RelativeHumidity");
            hour.cloudCover = o.optInt("CloudCover");
            hour.uvIndex = o.optInt("UVIndex");
            hour.visibility = o.optDouble("Visibility", 0);
            hour.windSpeed = o.optDouble("WindSpeed", 0);
            // A missing direction becomes an empty string, not null.
            hour.windDirection = o.optString("WindDirection", "");
            hour.rainProbability = o.optInt("RainProbability");
            hour.snowProbability = o.optInt("SnowProbability");
            list.add(hour);
        }
        return list;
    }
}
