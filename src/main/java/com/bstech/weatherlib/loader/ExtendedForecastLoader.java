/*
 * Fetches the longer daily list on a worker thread and posts it, possibly empty, to the callback
 * under the location's routing id. It shares the daily file with ForecastLoader and WeatherLoader.
 */
package com.bstech.weatherlib.loader;

import android.content.Context;

import com.bstech.weatherlib.WeatherConfig;
import com.bstech.weatherlib.api.WeatherApi;
import com.bstech.weatherlib.callback.CallbackManager;
import com.bstech.weatherlib.callback.WeatherCallback;
import com.bstech.weatherlib.models.DailyForecast;
import com.bstech.weatherlib.models.LocationModel;
import com.bstech.weatherlib.utils.WeatherUtils;

import java.util.List;

/**
 * Loads a location's longer daily list (config.extendedDays), cached as its daily file, to
 * onLongDailyForecastLoaded.
 */
public class ExtendedForecastLoader {

    public static void load(Context context, final LocationModel location, final WeatherConfig config) {
        final Context app = context.getApplicationContext();
        WeatherUtils.execute(new Runnable() {
            @Override
            public void run() {
                // With cacheFirst set, a shorter cached list, such as 10 days left by
                // ForecastLoader, is fewer than the 15 extendedDays, so fetchDaily asks the
                // service again.
                final List<DailyForecast> days = WeatherApi.fetchDaily(app, location, config.extendedDays, location.cacheMode == 1);
                CallbackManager.deliver(location.getId(), new CallbackManager.Delivery() {
                    @Override
                    public void to(WeatherCallback callback) {
                        callback.onLongDailyForecastLoaded(days, location);
                    }
                });
            }
        });
    }
}
