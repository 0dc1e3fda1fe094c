/*
 * A test helper that plays the Android system around the app. It creates one WeatherService and
 * binds it, launches MainActivity, feeds in location fixes and permission answers, and pumps the
 * main looper. The central loop is idle(), which alternates draining the looper with handing
 * queued service starts to the service, because Robolectric only records startService calls.
 * launch, sendFix, answerPermission and waitFor all rely on it. The server is static and shared by
 * every instance and test class, while the service and activity belong to one instance.
 */
package com.dallavan.weather;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallavan.weather.services.WeatherService;
import com.dallavan.weather.ui.MainActivity;
import com.karumi.dexter.DexterActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import weatherserver.WeatherServer;

/**
 * Plays the Android host for the app under Robolectric: the stand-in weather server, the bound
 * and started WeatherService, the permission screen Dexter opens, and the message loop.
 */
public class AppHost {

    /**
     * Created on the first startServer call and reused after that.
     */
    private static WeatherServer server;

    public final MyApplication app;
    public WeatherService service;
    public ActivityController<MainActivity> controller;

    public AppHost() {
        startServer();
        app = (MyApplication) RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(WeatherService.class).create().get();
        // Any bindService call for WeatherService now connects to this same instance, so bound and
        // started calls reach one service.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, WeatherService.class), service.onBind(null));
    }

    /** Starts the weather and IP stand-in once per JVM and points the library at it. */
    public static void startServer() {
        try {
            if (server == null) server = WeatherServer.start(0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // Set on every call, so a test that changed the property gets it back by calling this
        // again.
        System.setProperty("weatherlib.host", server.baseUrl());
    }

    /** First launch done: the unit screen was already passed. */
    public AppHost skipSetup() {
        // commit rather than apply, so the value is on disk before the activity starts and reads
        // it.
        app.getSharedPreferences("weather_pref", Context.MODE_PRIVATE).edit()
                .putBoolean("setup_unit_value", false).commit();
        return this;
    }

    public AppHost grantLocation() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        return this;
    }

    public MainActivity launch() {
        // setup drives create, start, resume and the first layout; idle then runs whatever those
        // steps queued.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller.get();
    }

    public MainActivity activity() {
        return controller.get();
    }

    /** A device fix from the GPS provider. */
    public void sendFix(double latitude, double longitude) {
        // Idled first, so listeners registered by earlier queued work are in place before the fix
        // arrives.
        idle();
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // A 5 m accuracy and the current time make the fix look fresh and precise.
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        idle();
    }

    /** Answers the permission screen Dexter opened, as the user would. */
    public void answerPermission(boolean grant) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Any activities started before Dexter's are consumed and dropped.
        while (intent != null && !DexterActivity.class.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(app).getNextStartedActivity();
        }
        if (intent == null) throw new AssertionError("no permission screen opened");
        Activity dexter = Robolectric.buildActivity(DexterActivity.class, intent).setup().get();
        idle();
        // Reads back the request Dexter made, so the answer covers exactly the permissions it
        // asked for.
        String[] permissions = shadowOf(dexter).getLastRequestedPermission().requestedPermissions;
        int[] results = new int[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            // Granting on the shadow as well makes later permission checks agree with the answer.
            if (grant) shadowOf(app).grantPermissions(permissions[i]);
            results[i] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        // Delivers the result with the request's own code, as the system would.
        dexter.onRequestPermissionsResult(shadowOf(dexter).getLastRequestedPermission().requestCode, permissions, results);
        idle();
    }

    /** Hands every service start the app made to the service, and runs the main loop. */
    public void idle() {
        ShadowApplication shadowApp = shadowOf(app);
        // At most 50 rounds, so a service that keeps starting itself cannot loop forever.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowApp.getNextStartedService();
            // No queued start means the looper has just been drained and every start has been
            // handled.
            if (intent == null) return;
            // Every delivery uses flags 0 and start id 1.
            service.onStartCommand(viaSystem(intent), 0, 1);
        }
    }

    /** The copy a service gets: the system passes intents on as parcels. */
    private static Intent viaSystem(Intent intent) {
        Parcel parcel = Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            // Rewound so the read starts at the beginning of what was written.
            parcel.setDataPosition(0);
            Intent copy = Intent.CREATOR.createFromParcel(parcel);
            // Lets extras that hold app classes be unparcelled.
            copy.setExtrasClassLoader(AppHost.class.getClassLoader());
            return copy;
        } finally {
            // Returned to the pool even when reading fails.
            parcel.recycle();
        }
    }

    /** Runs the loop until done holds, the library's background requests included. */
    public void waitFor(BooleanSupplier done) {
        // A 15-second limit. Each round idles, checks done, then sleeps 20 ms so background
        // threads can finish.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The texts of the visible TextViews under view, in layout order. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // An invisible view hides its whole subtree, so nothing below it is collected.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString().trim();
            // Text is trimmed, and blank views are skipped.
            if (!text.isEmpty()) texts.add(text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Depth first, with children in index order.
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }
}
