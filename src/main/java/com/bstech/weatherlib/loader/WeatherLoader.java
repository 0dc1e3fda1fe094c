/*
 * Fetches the details screen's daily list on a worker thread and posts it to the callback under
 * the location's routing id.
 */
package com.bstech.weatherlib.loader;

import android.content.Context;

import com.bstech.weatherlib.api.WeatherApi;
import com.bstech.weatherlib.callback.CallbackManager;
import com.bstech.weatherlib.callback.WeatherCallback;
import com.bstech.weatherlib.models.DailyForecast;
import com.bstech.weatherlib.models.LocationModel;
import com.bstech.weatherlib.utils.WeatherUtils;

import java.util.List;

/**
 * Loads the daily forecast of the details screen.
 */
public class WeatherLoader {

    /** 15 days, 25 for premium, cached as the daily file, to onDailyForecastLoaded. */
    public static void loadDailyForecast(Context context, final LocationModel location, boolean premium) {
        final Context app = context.getApplicationContext();
        // Fixed when the call is made, so a change to premium afterwards doesn't affect a running
        // load.
        final int count = premium ? 25 : 15;
        WeatherUtils.execute(new Runnable() {
            @Override
            public void run() {
                // Always service-first, whatever location.cacheMode is, and it refills the daily
                // file that the other loaders also read.
                final List<DailyForecast> days = WeatherApi.fetchDaily(app, location, count, false);
                CallbackManager.deliver(location.getId(), new CallbackManager.Delivery() {
                    @Override
                    public void to(WeatherCallback callback) {
                        callback.onDailyForecastLoaded(days, location);
                    }
                });
            }
        });
    }
}
