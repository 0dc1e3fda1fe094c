/*
 * Loads the premium flag from AppPrefs when the process starts and marks the first launch,
 * exposing the app-wide state through static fields that other code reads directly.
 */
package com.dallavan.weather;

import android.app.Application;

import com.bstech.weatherlib.WeatherConfig;
import com.dallavan.weather.util.AppPrefs;

/**
 * Holds the app-wide state: the premium flag and the settings the forecast loaders take.
 */
public class MyApplication extends Application {

    /**
     * Null until onCreate runs.
     */
    private static MyApplication instance;

    public static boolean isPremium = false;
    public static WeatherConfig weatherConfig = new WeatherConfig();

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppPrefs prefs = AppPrefs.getInstance();
        // Read from prefs only here at start; a later change to the pref reaches isPremium only if
        // it is assigned as well.
        isPremium = prefs.getBoolean(AppPrefs.PREF_IS_PREMIUM, false);
        // The first launch shows the unit setup screen once.
        if (prefs.getBoolean(AppPrefs.PREF_FIRST_LAUNCH_APP, true)) {
            prefs.setBoolean(AppPrefs.PREF_SETUP_UNIT_VALUE, true);
            prefs.setBoolean(AppPrefs.PREF_FIRST_LAUNCH_APP, false);
        }
    }
}
