/*
 * Supplies only its layout to BaseWidget, which fills whatever rows that layout has and draws no
 * wallpaper.
 */
package com.dallavan.weather.widget;

import com.radarscope.weather.forecast.weervoorspelling.R;

/**
 * One row: the time and the current home weather.
 */
public class WeatherWidget4x1 extends BaseWidget {

    @Override
    protected int getLayout() {
        return R.layout.weather_widget4x1;
    }
}
