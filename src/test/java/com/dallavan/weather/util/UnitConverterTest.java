/*
 * Checks UnitConverter against the unit settings in AppPrefs: first the unset defaults, then the
 * metric switches, then every index of the speed and pressure settings. Results are truncated, not
 * rounded, and out-of-range indices fall back to a default unit.
 */
package com.dallavan.weather.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnitConverterTest {

    private final AppPrefs prefs = AppPrefs.getInstance();

    @Test
    public void eachUnitChoiceConvertsAndTruncates() {
        // Unset: Fahrenheit, miles, inches, km/h, mb.
        assertEquals(69, UnitConverter.toDisplayTemperature(20.6));
        // Truncation toward zero: 20.6 °C is 69.08 °F and shows 69, and -3.7 °C is 25.34 °F and
        // shows 25. Inputs are km and mm, so 10 km is 6.21 mi and 30 mm is 1.18 in.
        assertEquals(25, UnitConverter.toDisplayTemperature(-3.7));
        assertEquals("6 mi", UnitConverter.formatDistance(10));
        assertEquals("1 in", UnitConverter.formatRainfall(30));
        assertEquals("36 km/h", UnitConverter.formatSpeed(36));
        assertEquals("1000mb", UnitConverter.formatPressure(1000));

        prefs.setBoolean(AppPrefs.PREF_IS_CELSIUS_UNIT, true);
        prefs.setBoolean(AppPrefs.PREF_IS_KM_UNIT, true);
        prefs.setBoolean(AppPrefs.PREF_IS_MM_UNIT, true);
        assertEquals(20, UnitConverter.toDisplayTemperature(20.6));
        // Celsius truncates toward zero too: -3.7 shows -3, not -4.
        assertEquals(-3, UnitConverter.toDisplayTemperature(-3.7));
        assertEquals("10 km", UnitConverter.formatDistance(10.9));
        assertEquals("25.4 mm", UnitConverter.formatRainfall(25.4));

        // From 36 km/h: 22.37 mph, 10 m/s, 19.4 knots and 32.8 ft/s, each truncated. Index 6 is
        // past the choices and falls back to "km/h", which differs from index 0's "kph".
        String[] speeds = {"36 kph", "22 mph", "36 km/h", "10 m/s", "19 knots", "32 ft/s", "36 km/h"};
        for (int i = 0; i < speeds.length; i++) {
            prefs.setInt(AppPrefs.PREF_SPEED_UNIT, i);
            assertEquals(speeds[i], UnitConverter.formatSpeed(36));
        }
        // From 1000 mb: 29.53 inHg, 14.5 psi and 750.06 mmHg truncate, while bar keeps one
        // decimal; index 5 falls back to mb.
        String[] pressures = {"1000mb", "29inHg", "14psi", "1.0b", "750mmHg", "1000mb"};
        for (int i = 0; i < pressures.length; i++) {
            prefs.setInt(AppPrefs.PREF_PRESSURE_UNIT, i);
            assertEquals(pressures[i], UnitConverter.formatPressure(1000));
        }
    }
}
