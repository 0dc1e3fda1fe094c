package com.bstech.weatherlib;

/**
 * How much of a forecast ForecastLoader and ExtendedForecastLoader ask the service for.
 */
public class WeatherConfig {

    /** Hours of the short hourly list (ForecastLoader). */
    public int hours = 12;
    /** Days of the short daily list (ForecastLoader). */
    public int days = 10;
    /** Days of the longer daily list (ExtendedForecastLoader). */
    public int extendedDays = 15;
}
