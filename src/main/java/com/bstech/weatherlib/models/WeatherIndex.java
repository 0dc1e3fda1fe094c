package com.bstech.weatherlib.models;

/**
 * The weather service sends no such data; the type only names an argument of WeatherCallback.
 */
public class WeatherIndex {
}
