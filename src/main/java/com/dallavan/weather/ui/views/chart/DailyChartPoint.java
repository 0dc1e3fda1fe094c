/*
 * A plain holder with public mutable fields; DailyChart reads low and high, so changes made after
 * setData show at the next redraw.
 */
package com.dallavan.weather.ui.views.chart;

/**
 * One day of the chart: its column, low and high temperature in the display unit, and its icon.
 */
public class DailyChartPoint {

    public int index;
    public int low;
    public int high;
    public int icon;

    public DailyChartPoint(int index, int low, int high, int icon) {
        this.index = index;
        this.low = low;
        this.high = high;
        this.icon = icon;
    }
}
