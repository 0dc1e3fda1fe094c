/*
 * Fetches current conditions on a worker thread and posts them to the callback under the
 * location's routing id, which receives null when nothing could be loaded.
 */
package com.bstech.weatherlib.loader;

import android.content.Context;

import com.bstech.weatherlib.api.WeatherApi;
import com.bstech.weatherlib.callback.CallbackManager;
import com.bstech.weatherlib.callback.WeatherCallback;
import com.bstech.weatherlib.models.CurrentWeather;
import com.bstech.weatherlib.models.LocationModel;
import com.bstech.weatherlib.utils.WeatherUtils;

/**
 * Loads a location's current conditions (cached as its current file) to onCurrentWeatherLoaded.
 */
public class CurrentWeatherLoader {

    public static void load(Context context, final LocationModel location) {
        // Only the application context goes to the worker, so no screen is kept alive by the
        // running task.
        final Context app = context.getApplicationContext();
        WeatherUtils.execute(new Runnable() {
            @Override
            public void run() {
                // cacheMode 1 lets the current file be read before the service is asked; any other
                // value asks the service first.
                final CurrentWeather weather = WeatherApi.fetchCurrent(app, location, location.cacheMode == 1);
                CallbackManager.deliver(location.getId(), new CallbackManager.Delivery() {
                    @Override
                    public void to(WeatherCallback callback) {
                        callback.onCurrentWeatherLoaded(weather, location);
                    }
                });
            }
        });
    }
}
