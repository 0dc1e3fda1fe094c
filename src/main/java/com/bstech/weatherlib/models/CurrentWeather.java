/*
 * Holds one observation, read from the first object of the service's array.
 */
package com.bstech.weatherlib.models;

import com.bstech.weatherlib.utils.WeatherUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Current conditions of a place, in metric units: degrees Celsius, km, km/h, mb.
 */
public class CurrentWeather {

    /** Observation time, epoch milliseconds. */
    public long time;
    public String timeZone;
    public int weatherIcon;
    public String weatherText;
    public double temperature;
    public double maxTemperature;
    public double minTemperature;
    public double dewPoint;
    public int humidity;
    public int cloudCover;
    public int uvIndex;
    public double visibility;
    public double pressure;
    public double windSpeed;
    public String windDirection;

    /**
     * Reads the service's current-conditions answer (and its cached copy, e.g. home_current.json):
     * a JSON array whose first object holds the conditions. Null for an empty array.
     */
    public static CurrentWeather fromJson(String json) throws JSONException {
        JSONArray array = new JSONArray(json);
        // An empty array means no observation, and fetchCurrent passes the null on.
        if (array.length() == 0) return null;
        JSONObject o = array.getJSONObject(0);
        CurrentWeather weather = new CurrentWeather();
        // The service gives seconds, and a missing EpochTime reads as 0, the epoch start.
        weather.time = o.optLong("EpochTime") * 1000;
        weather.timeZone = o.optString("TimeZone", null);
        // WeatherIcon and WeatherText are required: a missing one throws, and fetchCurrent turns
        // the exception into null.
        weather.weatherIcon = o.getInt("WeatherIcon");
        weather.weatherText = o.getString("WeatherText");
        weather.temperature = WeatherUtils.parseTemperature(o, "Temperature");
        weather.maxTemperature = WeatherUtils.parseTemperature(o, "TemperatureMax");
        weather.minTemperature = WeatherUtils.parseTemperature(o, "TemperatureMin");
        weather.dewPoint = WeatherUtils.parseTemperature(o, "DewPoint");
        weather.humidity = o.optInt("RelativeHumidity");
        weather.cloudCover = o.optInt("CloudCover");
        weather.uvIndex = o.optInt("UVIndex");
        // A missing value reads as 0, which can't be told apart from a real 0.
        weather.visibility = o.optDouble("Visibility", 0);
        weather.pressure = o.optDouble("Pressure", 0);
        weather.windSpeed = o.optDouble("WindSpeed", 0);
        // A missing direction becomes an empty string, not null, so callers can use it without a
        // null check.
        weather.windDirection = o.optString("WindDirection", "");
        return weather;
    }
}
