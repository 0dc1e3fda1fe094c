package com.dallavan.weather.widget;

import com.radarscope.weather.forecast.weervoorspelling.R;

/**
 * The current home weather with today's high and low and the next four hours.
 */
public class WeatherWidget4x2 extends BaseWidget {

    @Override
    protected int getLayout() {
        return R.layout.weather_widget4x2;
    }

    @Override
    protected int getHourCount() {
        return 4;
    }
}
