/*
 * Supplies only its layout to BaseWidget; the time text BaseWidget still sets has no view in this
 * layout.
 */
package com.dallavan.weather.widget;

import com.radarscope.weather.forecast.weervoorspelling.R;

/**
 * The current home weather and the next five days, with no clock: the tick leaves it out.
 */
public class WeatherWidgetDaily extends BaseWidget {

    @Override
    protected int getLayout() {
        return R.layout.weather_widget_daily;
    }
}
