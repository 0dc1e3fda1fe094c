/*
 * Gives the app one shared handle on a private SharedPreferences file, plus the key names for the
 * settings stored in it. Callers reach it through getInstance and then read or write by key with
 * typed getters and setters. Each getter returns the caller's default when the key has no stored
 * value. Writes go through apply, which returns nothing. The unit keys are read by UnitConverter
 * and the warning keys by WeatherNotifier.
 */
package com.dallavan.weather.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.dallavan.weather.MyApplication;

public class AppPrefs {
    public static final String PREF_LAST_TIME_UPDATE = "last_time_update";
    /**
     * Every instance opens this same file in private mode, so all keys below share one store.
     */
    private static final String PREFS_NAME = "weather_pref";

    public static final String PREF_FIRST_LAUNCH_APP = "first_launch_app";
    public static final String PREF_REQUEST_ENABLE_GPS = "request_enable_gps";
    public static final String PREF_ENABLE_NOTIFICATION = "enable_notification";

    /**
     * These are unit switches read by UnitConverter. The IS_* keys hold booleans, while the speed
     * and pressure keys hold int indexes into its switch cases.
     */
    public static final String PREF_IS_CELSIUS_UNIT = "is_celsius_unit";
    public static final String PREF_IS_24H_FORMAT = "is_24h_format";
    public static final String PREF_IS_KM_UNIT = "is_km_unit";
    public static final String PREF_SPEED_UNIT = "speed_unit";
    public static final String PREF_PRESSURE_UNIT = "pressure_unit";
    public static final String PREF_IS_MM_UNIT = "is_mm_unit";

    public static final String PREF_CUR_LOCATION_NAME = "cur_location_name";
    public static final String PREF_CUR_CITY_NAME = "cur_city_name";
    public static final String PREF_HOME_LOCATION_MODEL = "home_location_model";
    public static final String PREF_LAST_TIME_GET_HOME_LOCATION = "last_time_get_home_location";
    public static final String PREF_SETUP_UNIT_VALUE = "setup_unit_value";
    public static final String PREF_LANGUAGE = "language";
    public static final String PREF_ENABLE_UMBRELLA = "enable_umbrella";
    public static final String PREF_ENABLE_COAT = "enable_coat";
    public static final String PREF_ENABLE_HIGH_TEMP = "enable_high_temp";
    public static final String PREF_ENABLE_LOW_TEMP = "enable_low_temp";
    /**
     * WeatherNotifier compares these thresholds against the forecast rain probability and the
     * current temperature. Its defaults are 50, 16, 35 and 0.
     */
    public static final String PREF_VALUE_UMBRELLA = "value_umbrella";
    public static final String PREF_VALUE_COAT_TEMP = "value_coat_temp";
    public static final String PREF_VALUE_HIGH_TEMP = "value_high_temp";
    public static final String PREF_VALUE_LOW_TEMP = "value_low_temp";

    public static final String PREF_WALLPAPER_NUMBER = "wallpaper_number";
    public static final String PREF_LAST_INTERVAL_TIME = "last_interval_time";
    public static final String PREF_DISPLAY_COUNT = "display_count";
    public static final String PREF_IS_PREMIUM = "is_premium";
    public static final String PREF_ENABLE_WARNING_NOTIFICATION = "enable_warning_notification";
    public static final String PREF_ENABLE_NOTIFICATION_VIBRATE = "enable_notification_vibrate";
    public static final String PREF_ENABLE_NOTIFICATION_RINGTONE = "enable_notification_ringtone";

    public static final String PREF_WARNING_TIME_OF_DAY = "warning_time_of_day";
    public static final String PREF_WARNING_TIME_REPEAT = "warning_time_repeat";
    public static final String PREF_ALARM_TIME_OF_DAY = "alarm_time_of_day";
    public static final String PREF_TIME_NOTIFY_WARNING = "time_notify_warning";
    public static final String PREF_NEW_WARNING_FEATURE = "new_warning_feature";
    public static final String PREF_NEW_RADAR_FEATURE = "new_radar_feature";

    /**
     * Created lazily and handed out by getInstance.
     */
    private static AppPrefs instance;

    private SharedPreferences preferences;

    /**
     * MyApplication's instance must already exist, because it supplies the Context that opens the
     * preferences file.
     */
    public AppPrefs() {
        preferences = MyApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so two threads calling at once cannot both see null and build two instances.
     */
    public static synchronized AppPrefs getInstance() {
        if (instance == null) {
            instance = new AppPrefs();
        }
        return instance;
    }

    /**
     * Each setter opens a new editor and writes one key with apply. A later getter on the same
     * store sees the value at once, while the disk write happens in the background.
     */
    public void setBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    /**
     * Returns defaultValue when the key was never written. SharedPreferences throws
     * ClassCastException if the key was stored under another type.
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void setInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public void setLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public void setString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }
}
