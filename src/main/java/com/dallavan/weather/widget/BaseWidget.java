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
import java.util.ArrayList;
import java.util.List;

/**
 * Draws the cached home weather (home_current.json, home_hourly.json, home_daily.json) into a
 * widget. Each provider names its layout and how many hours and days it shows, and whether it
 * draws over the chosen wallpaper.
 */
public abstract class BaseWidget extends AppWidgetProvider {

    /**
     * Set by the service just before its update broadcast: true while a reload runs, so the
     * widgets show the spinner instead of the reload button.
     */
    public static boolean isReplace = false;
    /**
     * Set by the service for its per-minute broadcast. The service has just pushed the bare
     * layout, so the whole widget is drawn again from the cache, with the new time.
     */
    public static boolean isTimeTick = false;

    private static final int[] HOUR_TIMES = {R.id.text_hour_1, R.id.text_hour_2, R.id.text_hour_3, R.id.text_hour_4, R.id.text_hour_5};
    private static final int[] HOUR_ICONS = {R.id.icon_hour_1, R.id.icon_hour_2, R.id.icon_hour_3, R.id.icon_hour_4, R.id.icon_hour_5};
    private static final int[] HOUR_TEMPS = {R.id.text_hour_temp_1, R.id.text_hour_temp_2, R.id.text_hour_temp_3, R.id.text_hour_temp_4, R.id.text_hour_temp_5};
    private static final int[] DAY_NAMES = {R.id.text_day_1, R.id.text_day_2, R.id.text_day_3, R.id.text_day_4, R.id.text_day_5};
    private static final int[] DAY_ICONS = {R.id.icon_day_1, R.id.icon_day_2, R.id.icon_day_3, R.id.icon_day_4, R.id.icon_day_5};
    private static final int[] DAY_TEMPS = {R.id.text_day_temp_1, R.id.text_day_temp_2, R.id.text_day_temp_3, R.id.text_day_temp_4, R.id.text_day_temp_5};

    protected abstract int getLayout();

    /** Rows of the hours list, at most 5. */
    protected int getHourCount() {
        return 0;
    }

    /** Rows of the days list, at most 5. */
    protected int getDayCount() {
        return 0;
    }

    protected boolean hasWallpaper() {
        return false;
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            appWidgetManager.updateAppWidget(appWidgetId, buildViews(context));
        }
    }

    /** The first widget of any provider keeps the service's per-minute tick registered. */
    @Override
    public void onEnabled(Context context) {
        startService(context, WeatherService.ACTION_REGISTER_TIME_TICK_RECEIVER);
    }

    @Override
    public void onDisabled(Context context) {
        startService(context, WeatherService.ACTION_UNREGISTER_TIME_TICK_RECEIVER);
    }

    private RemoteViews buildViews(Context context) {
        RemoteViews views = new RemoteViews(context.getPackageName(), getLayout());
        File dir = WeatherUtils.getDataDir(context);

        CurrentWeather current = null;
        List<HourlyForecast> hours = new ArrayList<>();
        List<DailyForecast> days = new ArrayList<>();
        try {
            File file = new File(dir, "home_current.json");
            if (file.exists()) current = CurrentWeather.fromJson(WeatherUtils.readFile(file.getPath()));
            file = new File(dir, "home_hourly.json");
            if (getHourCount() > 0 && file.exists()) hours = HourlyForecast.listFromJson(WeatherUtils.readFile(file.getPath()));
            file = new File(dir, "home_daily.json");
            if (getDayCount() > 0 && file.exists()) days = DailyForecast.listFromJson(WeatherUtils.readFile(file.getPath()));
        } catch (Exception e) {
            e.printStackTrace();
        }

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
        views.setTextViewText(R.id.text_time, WeatherUtils.formatCurrentTime(current != null ? current.timeZone : null, NetworkUtils.getTimeFormat()));

        // Past hours and days of the cached lists are skipped.
        long now = System.currentTimeMillis();
        int row = 0;
        for (HourlyForecast hour : hours) {
            if (row >= getHourCount()) break;
            if (hour.time + 3600 * 1000 <= now) continue;
            views.setTextViewText(HOUR_TIMES[row], WeatherUtils.formatTime(hour.timeZone, hour.time, NetworkUtils.getHourFormat()));
            views.setImageViewResource(HOUR_ICONS[row], WeatherUtils.getWeatherIconRes(context, hour.icon, false));
            views.setTextViewText(HOUR_TEMPS[row], formatTemperature(context, hour.temperature));
            row++;
        }
        row = 0;
        for (DailyForecast day : days) {
            if (row >= getDayCount()) break;
            if (day.time + 24 * 3600 * 1000 <= now) continue;
            views.setTextViewText(DAY_NAMES[row], WeatherUtils.formatTime(day.timeZone, day.time, "EEE"));
            views.setImageViewResource(DAY_ICONS[row], WeatherUtils.getWeatherIconRes(context, day.icon, false));
            views.setTextViewText(DAY_TEMPS[row], formatTemperature(context, day.maxTemperature) + " / " + formatTemperature(context, day.minTemperature));
            row++;
        }

        if (hasWallpaper()) {
            drawWallpaper(context, views);
        }

        // Exactly one of the spinner and the reload button is visible.
        views.setViewVisibility(R.id.pb_loading, isReplace ? View.VISIBLE : View.GONE);
        views.setViewVisibility(R.id.btn_reload, isReplace ? View.GONE : View.VISIBLE);

        views.setOnClickPendingIntent(R.id.layout_widget, PendingIntent.getActivity(context, 0,
                new Intent(context, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT));
        Intent reload = new Intent(context, WeatherService.class).setAction(WeatherService.ACTION_RELOAD_WIDGET);
        // From O the service is started in the foreground; it then shows its short notification.
        views.setOnClickPendingIntent(R.id.btn_reload, Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? PendingIntent.getForegroundService(context, 0, reload, PendingIntent.FLAG_UPDATE_CURRENT)
                : PendingIntent.getService(context, 0, reload, PendingIntent.FLAG_UPDATE_CURRENT));
        return views;
    }

    /**
     * The wallpaper as MainActivity.setWallpaper reads wallpaper_number: -1 none, -2 the custom
     * image, 0 to 11 drawable wallpaper0 to wallpaper11.
     */
    private void drawWallpaper(Context context, RemoteViews views) {
        int number = AppPrefs.getInstance().getInt(AppPrefs.PREF_WALLPAPER_NUMBER, -1);
        Bitmap bitmap = number == -2 ? NetworkUtils.loadWallpaperBitmap(context) : null;
        if (bitmap != null) {
            // Scaled down so the bitmap fits in the update sent to the home screen.
            if (bitmap.getWidth() > 480) {
                bitmap = Bitmap.createScaledBitmap(bitmap, 480, bitmap.getHeight() * 480 / bitmap.getWidth(), true);
            }
            views.setImageViewBitmap(R.id.image_wallpaper, bitmap);
            views.setViewVisibility(R.id.image_wallpaper, View.VISIBLE);
        } else if (number >= 0) {
            views.setImageViewResource(R.id.image_wallpaper, context.getResources().getIdentifier("wallpaper" + number, "drawable", context.getPackageName()));
            views.setViewVisibility(R.id.image_wallpaper, View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.image_wallpaper, View.GONE);
        }
    }

    private static String formatTemperature(Context context, double celsius) {
        return celsius == -999 ? "--" : UnitConverter.toDisplayTemperature(celsius) + context.getString(R.string._do);
    }

    private static void startService(Context context, String action) {
        Intent intent = new Intent(context, WeatherService.class).setAction(action);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }
}
