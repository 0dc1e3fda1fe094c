package com.dallavan.weather.widget;

import com.radarscope.weather.forecast.weervoorspelling.R;

/**
 * The current home weather and a list of the next five hours.
 */
public class WeatherWidgetHourly extends BaseWidget {

    @Override
    protected int getLayout() {
        return R.layout.weather_widget_hourly;
    }

    @Override
    protected int getHourCount() {
        return 5;
    }
}
