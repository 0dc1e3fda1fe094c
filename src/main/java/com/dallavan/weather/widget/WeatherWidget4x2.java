/*
 * Supplies only its layout to BaseWidget, which fills the hour slots this layout has.
 */
package com.dallavan.weather.widget;

import com.radarscope.weather.forecast.weervoorspelling.R;

/**
 * The time, the current home weather and the next five hours.
 */
public class WeatherWidget4x2 extends BaseWidget {

    @Override
    protected int getLayout() {
        return R.layout.weather_widget4x2;
    }
}
