package com.dallavan.weather.widget;

import com.radarscope.weather.forecast.weervoorspelling.R;

/**
 * The current home weather and a list of the next five days.
 */
public class WeatherWidgetDaily extends BaseWidget {

    @Override
    protected int getLayout() {
        return R.layout.weather_widget_daily;
    }

    @Override
    protected int getDayCount() {
        return 5;
    }
}
