/*
 * Clears static state that earlier tests leave behind, then runs the app's normal startup.
 * Robolectric keeps loaded classes, and so their static fields, from test to test. onCreate writes
 * the private static fields by reflection and resets MainActivity's static handler and visibility
 * flag. Only then does it call MyApplication.onCreate, so anything built there starts from the
 * cleared fields.
 */
package com.dallavan.weather;

import com.dallavan.weather.ui.MainActivity;
import com.dallavan.weather.util.AppPrefs;
import com.karumi.dexter.Dexter;

import butterknife.internal.DebouncingOnClickListener;

import java.lang.reflect.Field;

/**
 * The app's own application, started for each test with the state of the previous test cleared
 * (Robolectric keeps static fields between tests): the AppPrefs singleton, Dexter's pending
 * request, Butter Knife's click debouncer and the last MainActivity's handler.
 */
public class TestApplication extends MyApplication {

    @Override
    public void onCreate() {
        set(AppPrefs.class, "instance", null);
        set(Dexter.class, "instance", null);
        set(DebouncingOnClickListener.class, "enabled", true);
        MainActivity.messageHandler = null;
        MainActivity.isVisible = false;
        super.onCreate();
    }

    /**
     * Writes a static field by its declared name, private ones included. A renamed or missing
     * field stops startup with IllegalStateException instead of letting the test run on stale
     * state.
     */
    private static void set(Class<?> type, String field, Object value) {
        try {
            Field instance = type.getDeclaredField(field);
            instance.setAccessible(true);
            instance.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
