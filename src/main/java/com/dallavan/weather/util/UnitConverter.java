/*
 * Turns metric weather values into numbers or labelled strings in the units chosen in AppPrefs.
 * Each format method reads its setting on every call, so a changed preference applies at once. The
 * helpers below multiply by a fixed factor and, except toBar, truncate toward zero with an int
 * cast.
 */
package com.dallavan.weather.util;

import android.content.Context;

import com.radarscope.weather.forecast.weervoorspelling.R;

public class UnitConverter {

    public static int toDisplayTemperature(double value) {
        // When the Celsius flag is unset, which is its default, 21.7 goes through toFahrenheit as
        // (int)71.06 = 71. In Celsius it is truncated to 21.
        return AppPrefs.getInstance().getBoolean(AppPrefs.PREF_IS_CELSIUS_UNIT, false) ? (int)value : toFahrenheit(value);
    }

    public static String getTemperatureUnitLabel(Context context) {
        return context.getString(AppPrefs.getInstance().getBoolean(AppPrefs.PREF_IS_CELSIUS_UNIT, false) ? R.string._doC : R.string._doF);
    }

    public static String formatDistance(double km) {
        if (AppPrefs.getInstance().getBoolean(AppPrefs.PREF_IS_KM_UNIT, false)) {
            return (int)km + " km";
        } else {
            return kmToMiles(km) + " mi";
        }
    }

    public static String formatSpeed(double kph) {
        // The stored int picks the unit, and any index outside 0 to 5 gets the km/h label, as the
        // default 2 does. Case 1 uses the kilometre-to-mile factor, so 100 kph shows 62 mph.
        switch (AppPrefs.getInstance().getInt(AppPrefs.PREF_SPEED_UNIT, 2)) {
            case 0:
                return (int)kph + " kph";
            case 1:
                return toMiles(kph) + " mph";
            case 2:
                return (int)kph + " km/h";
            case 3:
                return kmhToMs(kph) + " m/s";
            case 4:
                return toKnots(kph) + " knots";
            case 5:
                return toFeetPerSecond(kph) + " ft/s";
            default:
                return (int)kph + " km/h";
        }
    }

    public static String formatPressure(double mb) {
        // Index 0, the default and any unknown index show millibars. For example, 1013 mb shows as
        // 29inHg, 14psi or 759mmHg.
        switch (AppPrefs.getInstance().getInt(AppPrefs.PREF_PRESSURE_UNIT, 0)) {
            case 0:
                return (int)mb + "mb";
            case 1:
                return toInHg(mb) + "inHg";
            case 2:
                return toPsi(mb) + "psi";
            case 3:
                return toBar(mb) + "b";
            case 4:
                return toMmHg(mb) + "mmHg";
            default:
                return (int)mb + "mb";
        }
    }

    public static String formatRainfall(double mm) {
        if (AppPrefs.getInstance().getBoolean(AppPrefs.PREF_IS_MM_UNIT, false)) {
            // Millimetres print as the full double, while inches are truncated, so 30 mm shows as
            // 1 in.
            return mm + " mm";
        } else {
            return toInches(mm) +" in";
        }
    }

    public static int toMiles(double km) {
        return kmToMiles(km);
    }

    public static int toFahrenheit(double celsius) {
        return (int)(celsius * 1.8 + 32);
    }

    public static int kmToMiles(double km) {
        return (int)(km * 0.621371192);
    }

    public static int kmhToMs(double kph) {
        // Dividing by 3.6 gives metres per second, so 36 kph becomes 10.
        return (int)(kph * 1000 / 3600);
    }

    public static int toKnots(double kph) {
        return (int)(kph * 0.539956803);
    }

    public static int toFeetPerSecond(double kph) {
        return (int)(kph * 0.91134442);
    }

    public static int toMmHg(double mb) {
        return (int)(mb * 0.750062);
    }

    public static int toInHg(double mb) {
        return (int)(mb * 0.0295301);
    }

    public static int toPsi(double mb) {
        return (int)(mb * 0.0145037738);
    }

    /**
     * Returns a double, so bar readings keep their decimals when formatted.
     */
    public static double toBar(double mb) {
        return mb * 0.001;
    }

    public static int toInches(double mm) {
        return (int)(mm * 0.0393700787);
    }
}
