package com.dallavan.weather.widget;

import com.radarscope.weather.forecast.weervoorspelling.R;

/**
 * The current home weather, today's high and low and four days over the chosen wallpaper.
 */
public class WeatherWidgetBg2 extends BaseWidget {

    @Override
    protected int getLayout() {
        return R.layout.weather_widget_bg_2;
    }

    @Override
    protected int getDayCount() {
        return 4;
    }

    @Override
    protected boolean hasWallpaper() {
        return true;
    }
}
