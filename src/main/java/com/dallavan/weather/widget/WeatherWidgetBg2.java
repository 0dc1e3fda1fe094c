/*
 * Supplies its layout and turns on hasWallpaper, so the day slots and the current weather are
 * drawn with the saved wallpaper choice.
 */
package com.dallavan.weather.widget;

import com.radarscope.weather.forecast.weervoorspelling.R;

/**
 * The time, the current home weather and the next five days over the chosen wallpaper.
 */
public class WeatherWidgetBg2 extends BaseWidget {

    @Override
    protected int getLayout() {
        return R.layout.weather_widget_bg_2;
    }

    @Override
    protected boolean hasWallpaper() {
        return true;
    }
}
