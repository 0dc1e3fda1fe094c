/*
 * Runs two fetches one after the other on a single worker thread, hourly then daily, and posts
 * each result as soon as it is ready. Because the main-thread Handler runs posts in order,
 * onWeatherListLoaded always arrives before onForecastLoaded.
 */
package com.bstech.weatherlib.loader;

import android.content.Context;

import com.bstech.weatherlib.WeatherConfig;
import com.bstech.weatherlib.api.WeatherApi;
import com.bstech.weatherlib.callback.CallbackManager;
import com.bstech.weatherlib.callback.WeatherCallback;
import com.bstech.weatherlib.models.DailyForecast;
import com.bstech.weatherlib.models.HourlyForecast;
import com.bstech.weatherlib.models.LocationModel;
import com.bstech.weatherlib.utils.WeatherUtils;

import java.util.List;

/**
 * Loads a location's short hourly list (config.hours) to onWeatherListLoaded and its short daily
 * list (config.days) to onForecastLoaded, cached as its hourly and daily files.
 */
public class ForecastLoader {

    public static void load(Context context, final LocationModel location, final WeatherConfig config) {
        final Context app = context.getApplicationContext();
        WeatherUtils.execute(new Runnable() {
            @Override
            public void run() {
                // Read once, so both lists use the same cache mode even if cacheMode changes
                // during the hourly fetch.
                boolean cacheFirst = location.cacheMode == 1;
                // Start 0 asks for the next hours and makes the hourly file the cache.
                final List<HourlyForecast> hours = WeatherApi.fetchHourly(app, location, config.hours, 0, cacheFirst);
                // Posted before the daily fetch starts, so the hourly list can be shown without
                // waiting for the daily list.
                CallbackManager.deliver(location.getId(), new CallbackManager.Delivery() {
                    @Override
                    public void to(WeatherCallback callback) {
                        callback.onWeatherListLoaded(hours, location);
                    }
                });
                final List<DailyForecast> days = WeatherApi.fetchDaily(app, location, config.days, cacheFirst);
                CallbackManager.deliver(location.getId(), new CallbackManager.Delivery() {
                    @Override
                    public void to(WeatherCallback callback) {
                        callback.onForecastLoaded(days, location);
                    }
                });
            }
        });
    }
}
