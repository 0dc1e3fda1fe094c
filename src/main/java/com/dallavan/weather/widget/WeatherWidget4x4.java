/*
 * Supplies only its layout to BaseWidget, which fills both the hour slots and the day slots this
 * layout has.
 */
package com.dallavan.weather.widget;

import com.radarscope.weather.forecast.weervoorspelling.R;

/**
 * The time, the current home weather and the next five hours and days.
 */
public class WeatherWidget4x4 extends BaseWidget {

    @Override
    protected int getLayout() {
        return R.layout.weather_widget4x4;
    }
}
