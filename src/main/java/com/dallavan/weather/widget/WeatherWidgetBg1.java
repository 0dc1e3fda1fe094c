/*
 * Supplies its layout and turns on hasWallpaper, so each update also sets the wallpaper image from
 * the saved wallpaper choice.
 */
package com.dallavan.weather.widget;

import com.radarscope.weather.forecast.weervoorspelling.R;

/**
 * The current home weather and the time over the chosen wallpaper.
 */
public class WeatherWidgetBg1 extends BaseWidget {

    @Override
    protected int getLayout() {
        return R.layout.weather_widget_bg_1;
    }

    @Override
    protected boolean hasWallpaper() {
        return true;
    }
}
