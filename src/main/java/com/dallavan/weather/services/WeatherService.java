/*
 * Background service that keeps the home location's weather current for the app's persistent
 * notification and home-screen widgets. It finds the device position through a fallback chain: the
 * last fused location, then network provider updates, then an IP geolocation lookup. It then
 * resolves that position, registers itself as callback and starts the current, forecast and
 * extended-forecast loaders. Results come back through the WeatherCallback methods, which store
 * home data, track which parts have arrived, push widget updates and the warning notification, and
 * forward every result to a callback registered under "tab_" plus the location id. A time-tick
 * receiver reloads at most every 30 minutes and refreshes widgets each minute, while
 * onStartCommand actions drive reload and notification requests.
 */
package com.dallavan.weather.services;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.dallavan.weather.MyApplication;
import com.dallavan.weather.util.Logger;
import com.dallavan.weather.util.WeatherNotifier;
import com.dallavan.weather.util.AppPrefs;
import com.dallavan.weather.util.NetworkUtils;
import com.dallavan.weather.receiver.AlarmReceiver;
import com.dallavan.weather.ui.MainActivity;
import com.dallavan.weather.widget.BaseWidget;
import com.dallavan.weather.widget.WeatherWidget4x1;
import com.dallavan.weather.widget.WeatherWidget4x2;
import com.dallavan.weather.widget.WeatherWidget4x4;
import com.dallavan.weather.widget.WeatherWidgetBg1;
import com.dallavan.weather.widget.WeatherWidgetBg2;
import com.dallavan.weather.widget.WeatherWidgetDaily;
import com.dallavan.weather.widget.WeatherWidgetHourly;
import com.bstech.weatherlib.callback.CallbackManager;
import com.bstech.weatherlib.callback.WeatherCallback;
import com.bstech.weatherlib.loader.CurrentWeatherLoader;
import com.bstech.weatherlib.loader.ExtendedForecastLoader;
import com.bstech.weatherlib.loader.ForecastLoader;
import com.bstech.weatherlib.loader.LocationResolver;
import com.bstech.weatherlib.models.CurrentWeather;
import com.bstech.weatherlib.models.DailyForecast;
import com.bstech.weatherlib.models.HourlyForecast;
import com.bstech.weatherlib.models.LocationModel;
import com.bstech.weatherlib.utils.WeatherUtils;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.radarscope.weather.forecast.weervoorspelling.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements WeatherCallback so the loaders can report back; before each load the service
 * registers itself with CallbackManager under the location id.
 */
public class WeatherService extends Service implements WeatherCallback {

    /**
     * Actions handled by onStartCommand; an action not listed here matches no case and only
     * START_STICKY is returned.
     */
    public static final String ACTION_WEATHER_HOME = "action_weather_home";
    public static final String ACTION_START_NOTIFICATION = "action_start_notification";
    public static final String ACTION_STOP_NOTIFICATION = "action_stop_notification";
    public static final String ACTION_RELOAD_NOTIFICATION = "action_reload_notification";
    public static final String ACTION_RELOAD_WIDGET = "action_reload_widget";
    public static final String ACTION_REGISTER_TIME_TICK_RECEIVER = "action_register_time_tick_receiver";
    public static final String ACTION_UNREGISTER_TIME_TICK_RECEIVER = "action_unregister_time_tick_receiver";
    public static final String ACTION_RELOAD_DATA = "action_reload_data";
    public static final String ACTION_NOTIFY_WARNING = "action_notify_warning";

    private AppPrefs preferences;

    private FusedLocationProviderClient fusedLocationClient;
    private LocationManager locationManager;
    private LocationListener locationListener;
    private BroadcastReceiver timeTickReceiver;

    private WeatherNotifier notificationHelper;

    /**
     * Latest current weather of the index-0 (home) location, handed to the notification builder;
     * it stays null until the first home result arrives.
     */
    private CurrentWeather currentWeather;
    /**
     * First day of the latest home forecast list, used for the warning notification; an empty list
     * leaves the previous value in place.
     */
    private DailyForecast currentForecast;

    /**
     * Position last passed to fetchWeather, then replaced by the model the resolver returns.
     */
    private LocationModel currentLocation;

    /**
     * These three flags record which home results (current, hourly list, forecast) have arrived
     * since the last reset in loadWeather or fetchWeather; each result sends replace as true to
     * the widgets while another part is still missing, e.g. current then list gives true, true,
     * and the final forecast gives false.
     */
    private boolean hasWeather = false;
    private boolean hasList = false;
    private boolean hasForecast = false;
    /**
     * Set before an IP lookup so a resolver failure in fetchWeather doesn't start a second one;
     * cleared when a GPS-enabled location attempt begins.
     */
    private boolean triedIpLookup = false;

    /**
     * Returned by onBind so bound clients can reach this instance.
     */
    private LocalBinder binder = new LocalBinder();

    /**
     * Creates the location clients, keeps the tick receiver registered when the notification is on
     * or any widget is placed, and schedules the warning alarm unless the user turned it off.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        preferences = AppPrefs.getInstance();

        if (preferences.getBoolean("enable_notification", false) || hasWidgets()) {
            registerTimeTickReceiver();
        }

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Listener for one-shot network provider requests: the first non-null fix starts a weather
        // fetch and the listener removes itself.
        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {

                Logger.debug("WeatherService", "onLocationChanged");

                if (location != null) {
                    LocationModel model = new LocationModel(location.getLatitude(), location.getLongitude());
                    fetchWeather(model);
                    // Without this removal the 2000 ms update request would keep delivering fixes
                    // and start a new fetch for each.
                    locationManager.removeUpdates(locationListener);
                }
            }

            @Override
            public void onStatusChanged(String s, int i, Bundle bundle) {

            }

            @Override
            public void onProviderEnabled(String s) {

            }

            @Override
            public void onProviderDisabled(String s) {

            }
        };

        notificationHelper = new WeatherNotifier(this);

        if (preferences.getBoolean("enable_warning_notification", true)) {
            // Warning alarm is on by default and uses the "warning_time_of_day" preference, which
            // defaults to 7.
            AlarmReceiver.scheduleWarningAlarm(getApplicationContext(), preferences.getInt("warning_time_of_day", 7));
        }
    }

    /**
     * Asks AppWidgetManager for placed instances of each of the seven widget providers and returns
     * true if any has at least one id; this decides whether the tick receiver may be dropped and
     * whether the extended forecast is loaded.
     */
    private boolean hasWidgets() {
        Context context = getApplicationContext();
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds4x1 = appWidgetManager.getAppWidgetIds(new ComponentName(context, WeatherWidget4x1.class));
        int[] appWidgetIds4x2 = appWidgetManager.getAppWidgetIds(new ComponentName(context, WeatherWidget4x2.class));
        int[] appWidgetIds4x4 = appWidgetManager.getAppWidgetIds(new ComponentName(context, WeatherWidget4x4.class));
        int[] appWidgetIdsBg1 = appWidgetManager.getAppWidgetIds(new ComponentName(context, WeatherWidgetBg1.class));
        int[] appWidgetIdsBg2 = appWidgetManager.getAppWidgetIds(new ComponentName(context, WeatherWidgetBg2.class));
        int[] appWidgetIdsDaily = appWidgetManager.getAppWidgetIds(new ComponentName(context, WeatherWidgetDaily.class));
        int[] appWidgetIdsHourly = appWidgetManager.getAppWidgetIds(new ComponentName(context, WeatherWidgetHourly.class));

        return appWidgetIds4x1.length > 0 || appWidgetIds4x2.length > 0 || appWidgetIds4x4.length > 0
                || appWidgetIdsBg1.length > 0 || appWidgetIdsBg2.length > 0 || appWidgetIdsHourly.length > 0
                || appWidgetIdsDaily.length > 0;
    }

    /**
     * Dispatches the action strings; a null intent or action, as happens when the system restarts
     * a sticky service with no pending start, does nothing and the service stays sticky.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null
                || intent.getAction() == null) {
            return START_STICKY;
        }

        switch (intent.getAction()) {
            case ACTION_START_NOTIFICATION: {
                // showNotification is a no-op when the notification preference is off, but the
                // tick receiver is registered anyway.
                showNotification(false);
                registerTimeTickReceiver();
                break;
            }
            case ACTION_STOP_NOTIFICATION: {
                // Widgets also depend on the tick receiver, so it is only removed when none are
                // placed.
                if (!hasWidgets()) {
                    unregisterTimeTickReceiver();
                }
                hideNotification();
                break;
            }
            case ACTION_WEATHER_HOME: {
                // The location to load arrives as the parcelable extra "LocationModel"; an intent
                // without it is ignored.
                LocationModel data = intent.getParcelableExtra("LocationModel");
                if (data != null) {
                    loadWeather(data);
                }
                break;
            }
            case ACTION_RELOAD_NOTIFICATION: {
                showNotification(true);
                updateUi(false);
                break;
            }
            case ACTION_RELOAD_WIDGET: {
                updateWidgets(true);
                // Briefly enters the foreground on API 26+ when no persistent notification is
                // shown, then updates the UI or reloads.
                showTemporaryNotification();
                updateUi(false);
                break;
            }
            case ACTION_REGISTER_TIME_TICK_RECEIVER: {
                showTemporaryNotification();
                registerTimeTickReceiver();
                break;
            }
            case ACTION_UNREGISTER_TIME_TICK_RECEIVER: {
                showTemporaryNotification();
                if (!hasWidgets()) {
                    unregisterTimeTickReceiver();
                }
                break;
            }
            case ACTION_RELOAD_DATA: {
                showTemporaryNotification();
                updateUi(false);
                break;
            }
            case ACTION_NOTIFY_WARNING: {
                // Stamping time_notify_warning lets updateWarningNotification show the warning if
                // the reload finishes within 60 s; stamping last_time_update afterwards keeps the
                // tick receiver from reloading again for 30 minutes.
                preferences.setLong("time_notify_warning", System.currentTimeMillis());
                updateUi(true);
                preferences.setLong("last_time_update", System.currentTimeMillis());
                break;
            }
        }
        return START_STICKY;
    }

    /**
     * Only on API 26+ and only while the persistent notification is off: it starts the foreground
     * with an update notification under id 1234 and removes it one second later; with the
     * notification on, nothing happens.
     */
    private void showTemporaryNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!preferences.getBoolean("enable_notification", false)) {
                startForeground(1234, notificationHelper.createUpdateNotification());
                // The Handler binds to the calling thread's looper, here the main thread from
                // onStartCommand, and stopForeground(true) also removes the notification.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        stopForeground(true);
                    }
                }, 1000);
            }
        }
    }

    /**
     * Registers at most one receiver, guarded by the null check; ACTION_TIME_TICK is delivered
     * once a minute and only to receivers registered in code.
     */
    private void registerTimeTickReceiver() {
        if (timeTickReceiver == null) {
            timeTickReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Reload the weather at most every 30 minutes
                    if (System.currentTimeMillis() - preferences.getLong("last_time_update", 0) >= 30 * 60 * 1000) {
                        updateUi(true);
                        preferences.setLong("last_time_update", System.currentTimeMillis());
                    }

                    // Widgets are redrawn on every tick even when no reload was due.
                    refreshWidgets();
                }
            };
            registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
        }
    }

    /**
     * Clears the field so a later register creates a new receiver; an exception from unregistering
     * is printed and otherwise ignored.
     */
    private void unregisterTimeTickReceiver() {
        try {
            if (timeTickReceiver != null) {
                unregisterReceiver(timeTickReceiver);
                timeTickReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used for models of source 1: it starts all three loads, but only when a home location model
     * has already been saved, otherwise nothing loads and no callback fires.
     */
    private void refreshLocation(LocationModel refreshedLocationModel) {
        final Context context = getApplicationContext();
        String locationModel = preferences.getString("home_location_model", null);
        if (!TextUtils.isEmpty(locationModel)) {
            CallbackManager.getInstance().addCallback(this, refreshedLocationModel.getId());

            CurrentWeatherLoader.load(context, refreshedLocationModel);
            ForecastLoader.load(context, refreshedLocationModel, MyApplication.weatherConfig);
            ExtendedForecastLoader.load(context, refreshedLocationModel, MyApplication.weatherConfig);
        }
    }

    /**
     * Index 0 is the home location, which resets the arrival flags; other locations load directly
     * and their results are only forwarded to tab callbacks.
     */
    private void loadWeather(final LocationModel refreshedLocationModel) {
        final Context context = getApplicationContext();

        if (refreshedLocationModel.getIndex() == 0) {

            hasWeather = false;
            hasForecast = false;
            hasList = false;

            // Models of source 1 (key already resolved) skip the resolver and load directly.
            if (refreshedLocationModel.source == 1) {
                refreshLocation(refreshedLocationModel);

            } else {
                LocationResolver.resolve(context, refreshedLocationModel, new LocationResolver.Callback() {
                    @Override
                    public void onResolved(LocationModel refreshedLocationModel) {

                        //Cap nhat lai lan cuoi cung cap nhat thoi tiet
                        preferences.setLong("last_time_update", System.currentTimeMillis());

                        try {
                            // Saving the resolved model as JSON is what lets refreshLocation load
                            // later; a JSON failure only loses that saved copy, and the loads
                            // below still start.
                            String locationModel = NetworkUtils.toJson(refreshedLocationModel);
                            preferences.setString("home_location_model", locationModel);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        CallbackManager.getInstance().addCallback(WeatherService.this, refreshedLocationModel.getId());

                        CurrentWeatherLoader.load(context, refreshedLocationModel);
                        ForecastLoader.load(context, refreshedLocationModel, MyApplication.weatherConfig);
                        ExtendedForecastLoader.load(context, refreshedLocationModel, MyApplication.weatherConfig);
                    }

                    @Override
                    public void onFailed() {
                        // On resolver failure the visible main activity, if its static handler is
                        // set, is asked to refresh; nothing else is shown.
                        if (MainActivity.messageHandler != null) {
                            MainActivity.messageHandler.sendEmptyMessage(MainActivity.MSG_REFRESH_WEATHER);
                        }
                    }
                });
            }
        } else {
            // Non-home locations skip the resolver and the flags and go straight to the loaders.
            CallbackManager.getInstance().addCallback(this, refreshedLocationModel.getId());
            CurrentWeatherLoader.load(context, refreshedLocationModel);
            ForecastLoader.load(context, refreshedLocationModel, MyApplication.weatherConfig);
            ExtendedForecastLoader.load(context, refreshedLocationModel, MyApplication.weatherConfig);
        }
    }

    /**
     * Entry point for positions from the device or the IP lookup: it resets the flags, fills a
     * missing name from a reverse lookup, then resolves and loads current weather and forecast,
     * plus the extended forecast only when a widget is placed.
     */
    private void fetchWeather(LocationModel refreshedLocationModel) {
        hasWeather = false;
        hasForecast = false;
        hasList = false;

        currentLocation = refreshedLocationModel;

        if (currentLocation.name == null) {
            currentLocation.name = NetworkUtils.getCityName(this, currentLocation.getLatitude(), currentLocation.getLongitude());
        }

        final Context context = getApplicationContext();
        LocationResolver.resolve(context, refreshedLocationModel, new LocationResolver.Callback() {
            @Override
            public void onResolved(LocationModel refreshedLocationModel) {

                //Cap nhat lai lan cuoi cung cap nhat thoi tiet
                preferences.setLong("last_time_update", System.currentTimeMillis());

                currentLocation = refreshedLocationModel;
                CallbackManager.getInstance().addCallback(WeatherService.this, refreshedLocationModel.getId());

                CurrentWeatherLoader.load(context, refreshedLocationModel);
                ForecastLoader.load(context, refreshedLocationModel, MyApplication.weatherConfig);
                if (hasWidgets()) {
                    ExtendedForecastLoader.load(context, refreshedLocationModel, MyApplication.weatherConfig);
                }
            }

            @Override
            public void onFailed() {
                // Example with GPS enabled: the first failure sets triedIpLookup and tries the IP
                // lookup, which calls back into fetchWeather; a second failure finds the flag set
                // and just redraws the notification and widgets with replace false.
                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !triedIpLookup) {
                    triedIpLookup = true;
                    fetchIpLocation();
                } else {
                    showNotification(false);
                    updateWidgets(false);
                }
            }
        });
    }

    /**
     * A visible main activity with a handler reloads itself, with replace picking between the two
     * messages; otherwise the service loads on its own when there is network.
     */
    private void updateUi(boolean replace) {
        if (MainActivity.isVisible && MainActivity.messageHandler != null) {
            if (replace) {
                MainActivity.messageHandler.sendEmptyMessage(MainActivity.MSG_RELOAD_WITH_FLAG);
            } else {
                MainActivity.messageHandler.sendEmptyMessage(MainActivity.MSG_LOAD_HOME);
            }
        } else {
            if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                loadCurrentLocation();
            }
        }

        //Khong co mang
        if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            Toast.makeText(getApplicationContext(), R.string.network_not_found, Toast.LENGTH_SHORT).show();
            if (preferences.getBoolean("enable_notification", false)) {
                showNotification(false);
            }
            updateWidgets(false);
        }
    }

    /**
     * Public so bound clients can trigger a location-based reload.
     */
    @SuppressLint("MissingPermission")
    public void loadCurrentLocation() {

        File file = new File(WeatherUtils.getDataDir(getApplicationContext()), "home_current.json");

        // Example: home_current.json modified 45 s ago only redraws widgets, notification and
        // warning after 500 ms from stored state; at 61 s the full location chain runs.
        if (file.exists() && ((System.currentTimeMillis() - file.lastModified()) <= 60 * 1000)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateWidgets(false);
                    showNotification(false);
                    updateWarningNotification();
                }
            }, 500);
            return;
        } else {
            // With the GPS provider enabled, the chain is last fused location, then the network
            // provider, then the IP lookup. With it disabled, the IP lookup runs directly and
            // triedIpLookup is set so a resolver failure won't retry it.
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                // Reset so this cycle may fall back to the IP lookup once.
                triedIpLookup = false;
                fusedLocationClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {

                        // A null last location means no cached fix, so a fresh network provider
                        // fix is requested instead.
                        if (location != null) {
                            Logger.debug("WeatherService", "getLastLocation " + location.getLatitude() + ", " + location.getLongitude());
                            LocationModel model = new LocationModel(location.getLatitude(), location.getLongitude());
                            fetchWeather(model);

                        } else {
                            requestNetworkLocation();
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        requestNetworkLocation();
                    }
                });

            } else {
                triedIpLookup = true;
                fetchIpLocation();
            }
        }
    }

    /**
     * On API 23+ the network provider is asked only with fine location permission granted,
     * otherwise the IP lookup runs; below 23 the request is made directly, and any exception marks
     * the IP lookup tried and runs it.
     */
    private void requestNetworkLocation() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 2000, 0, locationListener);
                } else {
                    fetchIpLocation();
                }
            } else {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 2000, 0, locationListener);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            triedIpLookup = true;
            fetchIpLocation();
        }
    }

    private void fetchIpLocation() {
        // Runs on the shared thread pool instead of the default serial executor, so it doesn't
        // wait behind other queued tasks.
        new IpLocationTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Static with a weak reference so the pending request doesn't hold the service; if the service
     * is gone when the result arrives, the result is dropped.
     */
    @SuppressLint("StaticFieldLeak")
    private static class IpLocationTask extends AsyncTask<Void, Void, String> {

        private final WeakReference<WeatherService> serviceRef;

        IpLocationTask(WeatherService service) {
            this.serviceRef = new WeakReference<>(service);
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Returns the raw body of an IP geolocation lookup, expected to be JSON with lat, lon,
            // city and country keys.
            return WeatherUtils.readUrl("http://ip-api.com/json");
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            WeatherService service = serviceRef.get();
            if (service != null) {
                // onPostExecute runs on the main thread, so the fetch chain continues there.
                service.loadLocationFromJson(s);
            }
        }
    }

    public void showNotification(boolean replace) {
        // Notification 111 is the persistent weather notification, shown only while the user has
        // it on. startForeground with the same id replaces it in place.
        if (!preferences.getBoolean("enable_notification", false)) return;
        // currentWeather can still be null here, for instance on the failure and no-network paths
        // before any home result arrived.
        startForeground(111, notificationHelper.createWeatherNotification(currentWeather, replace));
    }

    public void hideNotification() {
        // Removes whichever notification currently holds the foreground, the weather one or the
        // temporary one.
        stopForeground(true);
    }

    /**
     * Covers all seven widget providers with their layouts, passing the same replace value to
     * each.
     */
    private void updateWidgets(boolean replace) {
        updateWidgetClass(WeatherWidget4x1.class, R.layout.weather_widget4x1, replace);
        updateWidgetClass(WeatherWidget4x2.class, R.layout.weather_widget4x2, replace);
        updateWidgetClass(WeatherWidget4x4.class, R.layout.weather_widget4x4, replace);

        updateWidgetClass(WeatherWidgetBg1.class, R.layout.weather_widget_bg_1, replace);
        updateWidgetClass(WeatherWidgetBg2.class, R.layout.weather_widget_bg_2, replace);

        updateWidgetClass(WeatherWidgetDaily.class, R.layout.weather_widget_daily, replace);
        updateWidgetClass(WeatherWidgetHourly.class, R.layout.weather_widget_hourly, replace);
    }

    /**
     * Does nothing for a provider with no placed widgets.
     */
    private void updateWidgetClass(Class<?> widgetClass, int layout, boolean replace) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
        ComponentName componentName = new ComponentName(getApplicationContext(),
                widgetClass);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);

        if (appWidgetIds.length > 0) {

            // BaseWidget.isReplace and isTimeTick are static fields shared by every provider;
            // within one updateWidgets call each class writes the same values.
            BaseWidget.isReplace = replace;
            BaseWidget.isTimeTick = false;

            // A bare RemoteViews of the layout is pushed first, then an explicit
            // ACTION_APPWIDGET_UPDATE with the ids goes to the provider class, the same action and
            // extra the system uses for its own update requests.
            RemoteViews update = new RemoteViews(getPackageName(), layout);

            appWidgetManager.updateAppWidget(componentName, update);

            // Build the update broadcast for the widget provider
            Intent intent = new Intent(this, widgetClass);
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);

            // Let the widget provider redraw its widgets
            sendBroadcast(intent);

            // Placed widgets need the per-minute tick, so this keeps the receiver registered; it
            // is a no-op when already registered.
            registerTimeTickReceiver();
        }
    }

    /**
     * Per-minute path from the tick receiver; it covers five providers, leaving out the daily and
     * hourly widgets, then clears isTimeTick after the sends.
     */
    private void refreshWidgets() {
        refreshWidgetClass(WeatherWidget4x1.class, R.layout.weather_widget4x1);
        refreshWidgetClass(WeatherWidget4x2.class, R.layout.weather_widget4x2);
        refreshWidgetClass(WeatherWidget4x4.class, R.layout.weather_widget4x4);

        refreshWidgetClass(WeatherWidgetBg1.class, R.layout.weather_widget_bg_1);
        refreshWidgetClass(WeatherWidgetBg2.class, R.layout.weather_widget_bg_2);

        BaseWidget.isTimeTick = false;
    }

    /**
     * Same steps as updateWidgetClass, but marks the update as a tick with isReplace false.
     */
    private void refreshWidgetClass(Class<?> widgetClass, int layout) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
        ComponentName componentName = new ComponentName(getApplicationContext(),
                widgetClass);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);

        if (appWidgetIds.length > 0) {

            BaseWidget.isReplace = false;
            BaseWidget.isTimeTick = true;

            RemoteViews update = new RemoteViews(getPackageName(), layout);

            appWidgetManager.updateAppWidget(componentName, update);

            // Build the update broadcast for the widget provider
            Intent intent = new Intent(this, widgetClass);
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);

            // Let the widget provider redraw its widgets
            sendBroadcast(intent);

            registerTimeTickReceiver();
        }
    }

    /**
     * Shows the warning only when a warning request was stamped within the last 60 s, then zeroes
     * the stamp so one request gives one warning; e.g. stamped at 07:00:00 and called at 07:00:40
     * it is 40,000 ms and shows, but at 07:01:05 it is too late; a zero stamp is always far over
     * 60 s.
     */
    public void updateWarningNotification() {
        if (System.currentTimeMillis() - preferences.getLong("time_notify_warning", 0) <= 60 * 1000) {
            notificationHelper.showWeatherWarning(currentWeather, currentForecast);
            preferences.setLong("time_notify_warning", 0);
        }
    }

    @Override
    public void onDestroy() {
        // Stops the tick receiver and any pending network location request so neither outlives the
        // service.
        unregisterTimeTickReceiver();
        locationManager.removeUpdates(locationListener);
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCurrentWeatherLoaded(CurrentWeather currentWeather, LocationModel refreshedLocationModel) {

        if (refreshedLocationModel.getIndex() == 0) {
            this.currentWeather = currentWeather;

            if (!TextUtils.isEmpty(refreshedLocationModel.name)) {
                preferences.setString("cur_location_name", refreshedLocationModel.name);
            }

            if (preferences.getBoolean("enable_notification", false)) {
                startForeground(111, notificationHelper.createWeatherNotification(this.currentWeather, false));
            }

            hasWeather = true;
            updateWidgets(!hasList || !hasForecast);

            if (hasForecast) {
                updateWarningNotification();
            }
        }

        WeatherCallback callback = CallbackManager.getInstance().getCallback("tab_" + refreshedLocationModel.getId());
        if (callback != null) {
            callback.onCurrentWeatherLoaded(currentWeather, refreshedLocationModel);
        }
    }

    @Override
    public void onWeatherListLoaded(List<HourlyForecast> weatherList, LocationModel refreshedLocationModel) {
        if (refreshedLocationModel.getIndex() == 0) {
            hasList = true;
            updateWidgets(!hasWeather || !hasForecast);
        }

        WeatherCallback callback = CallbackManager.getInstance().getCallback("tab_" + refreshedLocationModel.getId());
        if (callback != null) {
            callback.onWeatherListLoaded(weatherList, refreshedLocationModel);
        }
    }

    @Override
    public void onHourlyWeatherLoaded(List<HourlyForecast> weatherHourlyList, LocationModel refreshedLocationModel) {
        WeatherCallback callback = CallbackManager.getInstance().getCallback("tab_" + refreshedLocationModel.getId());
        if (callback != null) {
            callback.onHourlyWeatherLoaded(weatherHourlyList, refreshedLocationModel);
        }
    }

    @Override
    public void onForecastLoaded(List<DailyForecast> forecast, LocationModel refreshedLocationModel) {
        if (refreshedLocationModel.getIndex() == 0) {
            if (!forecast.isEmpty()) {
                currentForecast = forecast.get(0);
            }

            hasForecast = true;
            updateWidgets(!hasWeather || !hasList);

            if (hasWeather) {
                updateWarningNotification();
            }
        }

        WeatherCallback callback = CallbackManager.getInstance().getCallback("tab_" + refreshedLocationModel.getId());
        if (callback != null) {
            callback.onForecastLoaded(forecast, refreshedLocationModel);
        }
    }

    @Override
    public void onDailyForecastLoaded(List<DailyForecast> dailyForecastList, LocationModel refreshedLocationModel) {
        WeatherCallback callback = CallbackManager.getInstance().getCallback("tab_" + refreshedLocationModel.getId());
        if (callback != null) {
            callback.onDailyForecastLoaded(dailyForecastList, refreshedLocationModel);
        }
    }

    @Override
    public void onLongDailyForecastLoaded(List<DailyForecast> longDailyForecastList, LocationModel refreshedLocationModel) {
        WeatherCallback callback = CallbackManager.getInstance().getCallback("tab_" + refreshedLocationModel.getId());
        if (callback != null) {
            callback.onLongDailyForecastLoaded(longDailyForecastList, refreshedLocationModel);
        }
    }

    /**
     * An empty body means the lookup failed, so only a redraw with replace false happens; a
     * missing key throws JSONException before or after the fetch starts and is only printed.
     */
    private void loadLocationFromJson(String json) {
        if (TextUtils.isEmpty(json)) {
            showNotification(false);
            updateWidgets(false);
        } else {
            try {
                JSONObject jsonObjectTop = new JSONObject(json);
                LocationModel locationModel = new LocationModel(jsonObjectTop.getDouble("lat"), jsonObjectTop.getDouble("lon"));

                // Example: city "Paris" and country "France" give the name "Paris, France", so
                // fetchWeather skips its own reverse lookup.
                locationModel.name = jsonObjectTop.getString("city") + ", " + jsonObjectTop.getString("country");

                fetchWeather(locationModel);

                // Saved after the fetch has started; the resolver completes later, asynchronously.
                preferences.setString("cur_city_name", jsonObjectTop.getString("city"));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Hands the running instance to clients bound in the same process.
     */
    public class LocalBinder extends Binder {
        public WeatherService getService() {
            return WeatherService.this;
        }
    }
}
