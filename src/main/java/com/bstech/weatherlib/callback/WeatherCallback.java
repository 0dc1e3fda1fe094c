/*
 * Every result a location's screen can hear comes as an empty default method. Three of them carry
 * daily lists and differ only in caller and length: onForecastLoaded gets config.days,
 * onLongDailyForecastLoaded gets config.extendedDays, and onDailyForecastLoaded gets 15 or 25
 * days. onHourlyWeatherLoaded serves both requestNextHours and requestHourlyForDay, so the method
 * alone doesn't tell which request answered. The model passed back is the same object the request
 * held, so its id and index identify the page the result belongs to.
 */
package com.bstech.weatherlib.callback;

import com.bstech.weatherlib.models.CurrentWeather;
import com.bstech.weatherlib.models.DailyForecast;
import com.bstech.weatherlib.models.HistoricalWeather;
import com.bstech.weatherlib.models.HourlyForecast;
import com.bstech.weatherlib.models.LocationModel;
import com.bstech.weatherlib.models.WeatherAlert;
import com.bstech.weatherlib.models.WeatherIndex;

import java.util.List;

/**
 * Hears the results of the loaders for the location whose routing id it is registered under in
 * CallbackManager. Each result comes on the main thread, with the model it was asked for; a
 * failed load brings null or an empty list. Implement only what is wanted.
 */
public interface WeatherCallback {

    /** CurrentWeatherLoader. */
    default void onCurrentWeatherLoaded(CurrentWeather weather, LocationModel location) {
    }

    /** ForecastLoader's short hourly list. */
    default void onWeatherListLoaded(List<HourlyForecast> hours, LocationModel location) {
    }

    /** ForecastLoader's short daily list. */
    default void onForecastLoaded(List<DailyForecast> days, LocationModel location) {
    }

    /** ExtendedForecastLoader's longer daily list. */
    default void onLongDailyForecastLoaded(List<DailyForecast> days, LocationModel location) {
    }

    /** WeatherApi.requestNextHours and requestHourlyForDay. */
    default void onHourlyWeatherLoaded(List<HourlyForecast> hours, LocationModel location) {
    }

    /** WeatherApi.requestHourlyForecast: today's hours up to the current one. */
    default void onEarlierHourlyForecast(List<HourlyForecast> hours, LocationModel location) {
    }

    /** WeatherLoader.loadDailyForecast. */
    default void onDailyForecastLoaded(List<DailyForecast> days, LocationModel location) {
    }

    // The weather service sends no alerts, indices or history, so nothing calls these.

    default void onAlertsLoaded(List<WeatherAlert> alerts, LocationModel location) {
    }

    default void onAlertsRefreshed(List<WeatherAlert> alerts, LocationModel location) {
    }

    default void onIndicesLoaded(List<WeatherIndex> indices, LocationModel location) {
    }

    default void onExtraIndices(List<WeatherIndex> indices, LocationModel location) {
    }

    default void onHistoricalWeather(List<HistoricalWeather> history, LocationModel location) {
    }
}
