package com.dallavan.weather.widget;

import com.radarscope.weather.forecast.weervoorspelling.R;

/**
 * The current home weather with today's high and low, the next four hours and four days.
 */
public class WeatherWidget4x4 extends BaseWidget {

    @Override
    protected int getLayout() {
        return R.layout.weather_widget4x4;
    }

    @Override
    protected int getHourCount() {
        return 4;
    }

    @Override
    protected int getDayCount() {
        return 4;
    }
}
