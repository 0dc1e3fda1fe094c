/*
 * A shared AppWidgetProvider for all home weather widgets. Every update rebuilds one RemoteViews
 * from the cached files and pushes it to all of the provider's widget ids. The build fills in the
 * location, the current conditions, the clock, five hour slots and five day slots, the optional
 * wallpaper and the reload control, then wires the two tap targets. WeatherService writes the
 * static flags before it broadcasts, so their value at build time decides which reload control
 * shows. Enabling the first widget and disabling the last each start the service with the matching
 * tick action.
 */
package com.dallavan.weather.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import com.dallavan.weather.services.WeatherService;
import com.dallavan.weather.ui.MainActivity;
import com.dallavan.weather.util.AppPrefs;
import com.dallavan.weather.util.NetworkUtils;
import com.dallavan.weather.util.UnitConverter;
import com.bstech.weatherlib.models.CurrentWeather;
import com.bstech.weatherlib.models.DailyForecast;
import com.bstech.weatherlib.models.HourlyForecast;
import com.bstech.weatherlib.utils.WeatherUtils;
import com.radarscope.weather.forecast.weervoorspelling.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Draws the cached home weather (home_current.json, home_hourly.json, home_daily.json) into a
 * widget. Each provider names its layout, which holds the rows it shows, and whether it draws
 * over the chosen wallpaper.
 */
public abstract class BaseWidget extends AppWidgetProvider {

    /**
     * Set by the service just before its update broadcast: true while a reload runs, so the
     * widgets show the spinner instead of the reload button.
     */
    public static boolean isReplace = false;
    /**
     * Set by the service for its per-minute broadcast and cleared before that broadcast arrives.
     * The service pushes the bare layout first, so a tick draws the whole widget again, with the
     * new time.
     */
    public static boolean isTimeTick = false;

    /**
     * Fixed view ids for the five hour slots; the loop below fills at most this many, in forecast
     * order.
     */
    private static final int[] HOURS = {R.id.text_hour_1, R.id.text_hour_2, R.id.text_hour_3, R.id.text_hour_4, R.id.text_hour_5};
    /**
     * The same five-slot scheme, for days.
     */
    private static final int[] DAYS = {R.id.text_day_1, R.id.text_day_2, R.id.text_day_3, R.id.text_day_4, R.id.text_day_5};

    protected abstract int getLayout();

    protected boolean hasWallpaper() {
        return false;
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The same views go to every id, so all widgets of one provider look alike.
        appWidgetManager.updateAppWidget(appWidgetIds, buildViews(context));
    }

    /** The first widget of any provider keeps the service's per-minute tick registered. */
    @Override
    public void onEnabled(Context context) {
        startService(context, WeatherService.ACTION_REGISTER_TIME_TICK_RECEIVER);
    }

    @Override
    public void onDisabled(Context context) {
        // Called when the last widget of this provider is removed, and asks the service to drop
        // its per-minute tick.
        startService(context, WeatherService.ACTION_UNREGISTER_TIME_TICK_RECEIVER);
    }

    /** Rows a layout lacks are skipped by RemoteViews, so every widget gets the same views set. */
    private RemoteViews buildViews(Context context) {
        RemoteViews views = new RemoteViews(context.getPackageName(), getLayout());
        File dir = WeatherUtils.getDataDir(context);

        CurrentWeather current = null;
        List<HourlyForecast> hours = new ArrayList<>();
        List<DailyForecast> days = new ArrayList<>();
        // The three reads share one try, so a failure stops the rest. A bad current file leaves
        // hours and days empty too, and a bad hourly file leaves days empty.
        try {
            current = CurrentWeather.fromJson(read(dir, "home_current.json"));
            hours = HourlyForecast.listFromJson(read(dir, "home_hourly.json"));
            days = DailyForecast.listFromJson(read(dir, "home_daily.json"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The name comes from AppPrefs rather than from the cache, and is empty when none is
        // stored.
        views.setTextViewText(R.id.text_location, AppPrefs.getInstance().getString(AppPrefs.PREF_CUR_LOCATION_NAME, ""));
        if (current != null) {
            views.setImageViewResource(R.id.icon_weather, WeatherUtils.getWeatherIconRes(context, current.weatherIcon, false));
            views.setTextViewText(R.id.text_temperature, formatTemperature(context, current.temperature));
            views.setTextViewText(R.id.text_weather, current.weatherText);
            views.setTextViewText(R.id.text_max_min, context.getString(R.string.max) + " " + formatTemperature(context, current.maxTemperature)
                    + "  " + context.getString(R.string.min) + " " + formatTemperature(context, current.minTemperature));
        } else {
            views.setTextViewText(R.id.text_temperature, "--");
            views.setTextViewText(R.id.text_weather, context.getString(R.string.title_no_data));
        }
        // Formatted in the zone of the cached current weather, or with a null zone when there is
        // no current data.
        views.setTextViewText(R.id.text_time, WeatherUtils.formatCurrentTime(current != null ? current.timeZone : null, NetworkUtils.getTimeFormat()));

        // Stops at five slots or at the end of the list, whichever comes first, so missing
        // forecasts leave those slots as the layout has them. Each slot gets the hour and the
        // temperature on two lines, with the icon drawn above them.
        for (int i = 0; i < HOURS.length && i < hours.size(); i++) {
            HourlyForecast hour = hours.get(i);
            views.setTextViewText(HOURS[i], WeatherUtils.formatTime(hour.timeZone, hour.time, NetworkUtils.getHourFormat())
                    + "\n" + formatTemperature(context, hour.temperature));
            views.setTextViewCompoundDrawables(HOURS[i], 0, WeatherUtils.getWeatherIconRes(context, hour.icon, false), 0, 0);
        }
        for (int i = 0; i < DAYS.length && i < days.size(); i++) {
            DailyForecast day = days.get(i);
            // EEE gives the short day name, such as "Mon", and the second line holds the max and
            // min joined by a slash.
            views.setTextViewText(DAYS[i], WeatherUtils.formatTime(day.timeZone, day.time, "EEE")
                    + "\n" + formatTemperature(context, day.maxTemperature) + "/" + formatTemperature(context, day.minTemperature));
            views.setTextViewCompoundDrawables(DAYS[i], 0, WeatherUtils.getWeatherIconRes(context, day.icon, false), 0, 0);
        }

        if (hasWallpaper()) {
            drawWallpaper(context, views);
        }

        // Exactly one of the spinner and the reload button is visible.
        views.setViewVisibility(R.id.pb_loading, isReplace ? View.VISIBLE : View.GONE);
        views.setViewVisibility(R.id.btn_reload, isReplace ? View.GONE : View.VISIBLE);

        views.setOnClickPendingIntent(R.id.layout_widget, PendingIntent.getActivity(context, 0,
                new Intent(context, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT));
        // Both tap targets use request code 0, but one targets an activity and the other a
        // service, so their PendingIntents do not replace each other.
        Intent reload = new Intent(context, WeatherService.class).setAction(WeatherService.ACTION_RELOAD_WIDGET);
        // From O the service is started in the foreground; it then shows its short notification.
        views.setOnClickPendingIntent(R.id.btn_reload, Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? PendingIntent.getForegroundService(context, 0, reload, PendingIntent.FLAG_UPDATE_CURRENT)
                : PendingIntent.getService(context, 0, reload, PendingIntent.FLAG_UPDATE_CURRENT));
        return views;
    }

    /** A cache file, or an empty list while it is not written yet. */
    private static String read(File dir, String name) throws IOException {
        File file = new File(dir, name);
        return file.exists() ? WeatherUtils.readFile(file.getPath()) : "[]";
    }

    /**
     * The wallpaper as MainActivity.setWallpaper reads wallpaper_number: -1 none, -2 the custom
     * image, 0 to 11 drawable wallpaper0 to wallpaper11.
     */
    private void drawWallpaper(Context context, RemoteViews views) {
        int number = AppPrefs.getInstance().getInt(AppPrefs.PREF_WALLPAPER_NUMBER, -1);
        // The custom image is read only for -2. A missing file leaves bitmap null, and since -2 is
        // below 0 the wallpaper is then hidden.
        Bitmap bitmap = number == -2 ? NetworkUtils.loadWallpaperBitmap(context) : null;
        if (bitmap != null) {
            // Scaled down so the bitmap fits in the update sent to the home screen.
            if (bitmap.getWidth() > 480) {
                // Keeps the aspect ratio with integer math: a 1080x1920 image becomes 480x853.
                bitmap = Bitmap.createScaledBitmap(bitmap, 480, bitmap.getHeight() * 480 / bitmap.getWidth(), true);
            }
            views.setImageViewBitmap(R.id.image_wallpaper, bitmap);
            views.setViewVisibility(R.id.image_wallpaper, View.VISIBLE);
        } else if (number >= 0) {
            // The drawable is looked up by name, so the resources follow the wallpaper<number>
            // naming.
            views.setImageViewResource(R.id.image_wallpaper, context.getResources().getIdentifier("wallpaper" + number, "drawable", context.getPackageName()));
            views.setViewVisibility(R.id.image_wallpaper, View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.image_wallpaper, View.GONE);
        }
    }

    private static String formatTemperature(Context context, double celsius) {
        // -999 shows as "--"; any other value is converted to the display unit and followed by the
        // R.string._do text.
        return celsius == -999 ? "--" : UnitConverter.toDisplayTemperature(celsius) + context.getString(R.string._do);
    }

    private static void startService(Context context, String action) {
        Intent intent = new Intent(context, WeatherService.class).setAction(action);
        // From O, the service is started through startForegroundService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }
}
