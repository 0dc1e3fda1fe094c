/*
 * Builds and posts the app's notifications: a minimal one for an update in progress, a
 * current-weather card drawn with RemoteViews, and a warning listing the user thresholds crossed.
 * Creating an instance registers the low-importance weather channel on Android O and later, which
 * both weather notifications use. When no CurrentWeather is passed in, the card falls back to the
 * cached home_current.json file. Toggles, thresholds and the location name come from AppPrefs, and
 * the card's temperature passes through UnitConverter.
 */
package com.dallavan.weather.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.dallavan.weather.services.WeatherService;
import com.dallavan.weather.ui.MainActivity;
import com.bstech.weatherlib.models.CurrentWeather;
import com.bstech.weatherlib.models.DailyForecast;
import com.bstech.weatherlib.utils.WeatherUtils;
import com.radarscope.weather.forecast.weervoorspelling.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherNotifier extends ContextWrapper {

    private static final String CHANNEL_ID = "weather";
    /**
     * Used only by showWeatherWarning, so a new warning replaces the previous one instead of
     * stacking.
     */
    private static final int NOTIFICATION_ID = 1234;
    private static final String WARNING_CHANNEL_ID = "weather_warning";

    private NotificationManager notificationManager;

    public WeatherNotifier(Context context) {
        super(context);

        // Notification channels exist only from API 26. Calling createNotificationChannel again
        // with an existing id does not reset the importance the user chose for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            notificationChannel.enableLights(false);
            notificationChannel.setLightColor(Color.BLUE);
            notificationChannel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            notificationChannel.enableVibration(false);
            getNotificationManager().createNotificationChannel(notificationChannel);
        }
    }

    /**
     * Returned unposted, so the caller chooses the id, for example through showNotification.
     */
    public Notification createUpdateNotification() {
        return new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.update_weather))
                .setPriority(Notification.PRIORITY_MIN)
                .setOnlyAlertOnce(true)
                .build();
    }

    /**
     * weather may be null, in which case the cached file is tried. isLoading switches between the
     * progress bar and the reload button.
     */
    public Notification createWeatherNotification(CurrentWeather weather, boolean isLoading) {
        Context context = getApplicationContext();

        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.weather_notification);
        // The cache is read only if the file exists. A read or parse failure leaves weather null,
        // so the card then shows just the location and the time fields stay unset.
        if (weather == null) {
            File currentFile = new File(WeatherUtils.getDataDir(context), "home_current.json");
            if (currentFile.exists()) {
                try {
                    String json = WeatherUtils.readFile(currentFile.getAbsolutePath());
                    weather = parseCurrentWeather(json);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Set even when no weather is known, falling back to an empty string.
        remoteViews.setTextViewText(R.id.text_location, AppPrefs.getInstance().getString(AppPrefs.PREF_CUR_LOCATION_NAME, ""));

        // Stays 0 when there is no weather, so the small icon then looks up f0.
        int temperature = 0;
        if (weather != null) {
            int iconId = WeatherUtils.getWeatherIconRes(context, weather.weatherIcon, true);
            remoteViews.setImageViewResource(R.id.icon_weather, iconId);

            // Converted once so the text and the small icon agree. For 21.7 with Fahrenheit
            // selected, the text shows 71 and the icon uses drawable f71.
            temperature = UnitConverter.toDisplayTemperature(weather.temperature);
            remoteViews.setTextViewText(R.id.text_temperature, temperature + context.getString(R.string._do) + " " + weather.weatherText);
            remoteViews.setTextViewText(R.id.text_time, sdf.format(new Date()));
        }
        if (isLoading) {
            remoteViews.setViewVisibility(R.id.pb_loading, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.btn_reload, View.GONE);
        } else {
            remoteViews.setViewVisibility(R.id.pb_loading, View.GONE);
            remoteViews.setViewVisibility(R.id.btn_reload, View.VISIBLE);
        }

        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        Intent intent = new Intent(context, WeatherService.class);
        intent.setAction(WeatherService.ACTION_RELOAD_NOTIFICATION);
        // Both PendingIntents use request code 0 with FLAG_UPDATE_CURRENT, so rebuilding the card
        // reuses the same entries instead of creating new ones.
        remoteViews.setOnClickPendingIntent(R.id.btn_reload, PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(getTemperatureIconResId(context, temperature))
                .setCustomContentView(remoteViews)
                .setContentIntent(pendingIntent)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setOnlyAlertOnce(true)
                .build();
    }

    public void showNotification(int id, Notification notification) {
        getNotificationManager().notify(id, notification);
    }

    /**
     * Reads only the first element of the JSON array and its WeatherIcon, WeatherText and
     * Temperature fields. An empty array or any exception yields null.
     */
    private CurrentWeather parseCurrentWeather(String json) {
        try {
            JSONArray jsonArray = new JSONArray(json);
            if (jsonArray != null && jsonArray.length() > 0) {
                JSONObject jsonObject = jsonArray.getJSONObject(0);
                CurrentWeather currentWeather = new CurrentWeather();
                currentWeather.weatherIcon = jsonObject.getInt("WeatherIcon");
                currentWeather.weatherText = jsonObject.getString("WeatherText");
                currentWeather.temperature = WeatherUtils.parseTemperature(jsonObject, "Temperature");
                return currentWeather;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Fetched on first use and cached, so the constructor and later calls share one manager.
     */
    private NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    // Drawable "f<n>" for zero and positive temperatures, "ft<n>" for negative ones
    private static int getTemperatureIconResId(Context context, int temperature) {
        // Resolves the name through getIdentifier at run time, so -3 looks up ft3. If the lookup
        // throws, the launcher icon is used instead.
        int drawableId;
        try {
            String name;
            if (temperature >= 0) {
                name = "f" + temperature;
                drawableId = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
            } else {
                name = "ft" + (-temperature);
                drawableId = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
            }
        } catch (Exception e) {
            e.printStackTrace();
            drawableId = R.mipmap.ic_launcher;
        }
        return drawableId;
    }

    /**
     * Either argument may be null, which only skips the checks that need it. Lines join with
     * newlines in a fixed order: umbrella, coat, low temperature, then high temperature.
     */
    public void showWeatherWarning(CurrentWeather weather, DailyForecast forecastDay) {
        String message = "";

        AppPrefs appPrefs = AppPrefs.getInstance();
        if (forecastDay != null && appPrefs.getBoolean(AppPrefs.PREF_ENABLE_UMBRELLA, true)) {
            // With the default threshold of 50, a 60% rain chance adds the umbrella message and a
            // second line with the percentage.
            if (forecastDay.rainProbability >= appPrefs.getInt(AppPrefs.PREF_VALUE_UMBRELLA, 50)) {
                message = getString(R.string.msg_need_umbrella) + "\n" + getString(R.string.rain_probability) + " " + forecastDay.rainProbability + "%";
            }
        }
        if (weather != null) {
            // The temperature is compared as stored, without UnitConverter, against 16, 0 and 35
            // by default. At -2 both the coat and low-temperature lines are added.
            if (appPrefs.getBoolean(AppPrefs.PREF_ENABLE_COAT, true) && weather.temperature <= appPrefs.getInt(AppPrefs.PREF_VALUE_COAT_TEMP, 16)) {
                message += (TextUtils.isEmpty(message) ? "" : "\n") + getString(R.string.msg_need_coat);
            }
            if (appPrefs.getBoolean(AppPrefs.PREF_ENABLE_LOW_TEMP, true) && weather.temperature <= appPrefs.getInt(AppPrefs.PREF_VALUE_LOW_TEMP, 0)) {
                message += (TextUtils.isEmpty(message) ? "" : "\n") + getString(R.string.msg_low_temperature);
            }
            if (appPrefs.getBoolean(AppPrefs.PREF_ENABLE_HIGH_TEMP, true) && weather.temperature >= appPrefs.getInt(AppPrefs.PREF_VALUE_HIGH_TEMP, 35)) {
                message += (TextUtils.isEmpty(message) ? "" : "\n") + getString(R.string.msg_high_temperature);
            }
        }
        // Nothing is posted when no check matched.
        if (!TextUtils.isEmpty(message)) {
            Context context = getApplicationContext();
            // This channel is high importance so the warning can alert. From O on, the channel's
            // settings govern alerting, which is why priority and sound are set on the builder
            // only below O.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel(WARNING_CHANNEL_ID, getString(R.string.prepare_your_day), NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.enableLights(false);
                notificationChannel.setLightColor(Color.BLUE);
                notificationChannel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);
                getNotificationManager().createNotificationChannel(notificationChannel);
            }
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, WARNING_CHANNEL_ID);
            builder.setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(getString(R.string.prepare_your_day))
                    .setContentText(message)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                builder.setPriority(Notification.PRIORITY_HIGH);
            }
            if(appPrefs.getBoolean(AppPrefs.PREF_ENABLE_NOTIFICATION_RINGTONE,true) &&  Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
                builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            }
            if(appPrefs.getBoolean(AppPrefs.PREF_ENABLE_NOTIFICATION_VIBRATE,true)){
                // The first value is the delay before vibrating, so this waits one second and then
                // gives two one-second pulses.
                builder.setVibrate(new long[]{1000, 1000, 1000, 1000, 1000});
            }

            // Posted under the fixed warning id. setAutoCancel removes it once tapped.
            getNotificationManager().notify(NOTIFICATION_ID, builder.build());
        }
    }
}
