package com.dallavan.weather;

import com.dallavan.weather.util.AppPrefs;

import java.lang.reflect.Field;

/**
 * The app's own application, started for each test with the singletons of the previous test
 * cleared (Robolectric keeps static fields between tests).
 */
public class TestApplication extends MyApplication {

    @Override
    public void onCreate() {
        try {
            Field instance = AppPrefs.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
