/*
 * Hosts the main weather screen. It picks a setup or main fragment, finds the device's home
 * location, and hands that location to the main fragment or to WeatherService; it also runs ads
 * and the remove-ads purchase. Location sources are tried in order: a copy cached in preferences
 * under a minute old, then the fused provider after a settings check, then the platform network
 * provider, then an IP lookup run in IpLocationTask. Every successful path ends in
 * updateWeatherFragment, and failures end in a network, GPS or no-data dialog. Other classes steer
 * the flow by posting MSG_* codes to the static messageHandler, which exists only from
 * initMainContent until onDestroy. State shared across these paths includes homeLocation,
 * usingNetworkLocation and the one-shot skipLoading flag.
 */
package com.dallavan.weather.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.dallavan.core.AdmobFullAd;
import com.dallavan.core.AppGuard;
import com.dallavan.core.CoreHelper;
import com.dallavan.core.ExitAdDialog;
import com.dallavan.core.FinishCallback;
import com.dallavan.weather.MyApplication;
import com.dallavan.weather.billing.BillingHelper;
import com.dallavan.weather.billing.BillingSkus;
import com.dallavan.weather.util.AppPrefs;
import com.dallavan.weather.util.FacebookFullAd;
import com.dallavan.weather.util.Logger;
import com.dallavan.weather.util.NetworkUtils;
import com.dallavan.weather.services.WeatherService;
import com.bstech.weatherlib.models.LocationModel;
import com.bstech.weatherlib.utils.WeatherUtils;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.single.BasePermissionListener;
import com.radarscope.weather.forecast.weervoorspelling.R;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements SetupUnitValueFragment.OnSetupFinishedListener {

    /**
     * Message codes handled by messageHandler. MSG_LOAD_HOME reloads the home location without the
     * GPS prompt, MSG_RELOAD_WITH_FLAG does the same after arming skipLoading, and
     * MSG_REFRESH_WEATHER signals an empty or unreadable IP answer.
     */
    public static final int MSG_LOAD_HOME = 122;
    public static final int MSG_RELOAD_WITH_FLAG = 123;
    public static final int MSG_REFRESH_WEATHER = 124;

    /**
     * Intervals in milliseconds for the fused request. The callback removes updates after its
     * first result, so these only matter until that first fix arrives.
     */
    private static final long LOCATION_UPDATE_INTERVAL = 10000;
    private static final long FASTEST_UPDATE_INTERVAL = 5000;
    /**
     * Request codes for the two settings screens; onActivityResult uses them to choose between
     * retrying GPS and restarting the whole home-location load.
     */
    private static final int REQUEST_GPS_SETTINGS = 100;
    private static final int REQUEST_WIFI_SETTINGS = 101;

    /**
     * Static, so it can be reached without an instance. It is null before initMainContent runs and
     * after onDestroy, so senders must check for null, as applyIpLocation does.
     */
    public static Handler messageHandler;

    private static final String TAG = "MainActivity";

    private BroadcastReceiver timeTickReceiver;
    private ExitAdDialog exitAd;
    private AdmobFullAd admobAd;
    private FacebookFullAd facebookAd;
    private LocationManager locationManager;
    private LocationListener locationListener;
    /**
     * The one model for the home tab (tab 0, key "home"). Every location source writes coordinates
     * and a name into it. Its source is 0 for a fresh fix and 1 when loadHomeLocation replaces it
     * with the copy parsed from preferences.
     */
    private LocationModel homeLocation;
    private FusedLocationProviderClient fusedLocationClient;
    private LocationCallback locationCallback;
    private LocationRequest locationRequest;
    private LocationSettingsRequest locationSettingsRequest;
    private SettingsClient settingsClient;
    private Location lastLocation;
    private WeatherService weatherService;
    /**
     * Guards the fused callback, which drops fixes that arrive while unbound. The connection sets
     * it and onStop clears it.
     */
    private boolean isServiceBound = false;
    private View loadingView;
    /**
     * Receives the local binder after bindService in onStart and keeps the WeatherService
     * reference used for warning updates and notifications.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            WeatherService.LocalBinder binder = (WeatherService.LocalBinder) service;
            weatherService = binder.getService();
            isServiceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            isServiceBound = false;
        }
    };
    /**
     * True between onStart and onStop. It is static, so it is readable without an instance.
     */
    public static boolean isVisible = false;
    private BillingHelper billingHelper;
    /**
     * Filled by querySkuDetails. Both stay empty until the SKU query succeeds, and while empty,
     * showPurchaseDialog leaves the layout's default texts in place.
     */
    private String removeAdsPrice = "";
    private String removeAdsDefaultPrice = "";
    private AppPrefs preferences;
    private ImageView wallpaperView;
    /**
     * Built-in wallpapers indexed by the saved "wallpaper_number"; valid indices run from 0 to 11.
     */
    private final int[] wallpapers = new int[]{R.drawable.wallpaper0, R.drawable.wallpaper1, R.drawable.wallpaper2, R.drawable.wallpaper3, R.drawable.wallpaper4, R.drawable.wallpaper5, R.drawable.wallpaper6, R.drawable.wallpaper7, R.drawable.wallpaper8, R.drawable.wallpaper9, R.drawable.wallpaper10, R.drawable.wallpaper11};

    // When set, the next loading indicator or network dialog is skipped once
    private boolean skipLoading = false;
    /**
     * True while the IP lookup is the active source. MSG_REFRESH_WEATHER reads it so that a failed
     * IP lookup ends in the no-data dialog instead of another IP request.
     */
    private boolean usingNetworkLocation = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The callback closes the activity if AppGuard invokes it; the rest of onCreate still runs
        // after check returns.
        AppGuard.check(this, new FinishCallback() {
            @Override
            public void onFinish() {
                finish();
            }
        });
        // Built up front so onBackPressed can show it at once. Dismissing it ends the activity,
        // and its ad loads only when CoreHelper reports ads enabled.
        exitAd = new ExitAdDialog.Builder(this)
                .setAdId(getString(R.string.ad_native_advanced_id))
                .setLoadAd(!CoreHelper.isAdDisabled())
                .onDismiss(new ExitAdDialog.OnDismiss() {
                    @Override
                    public void onDismiss() {
                        finish();
                    }
                })
                .build();

        preferences = AppPrefs.getInstance();

        initBilling();

        // Premium users get no interstitial: facebookAd stays null and showInterstitial returns
        // early. Once a facebookAd is dismissed, an Admob ad is loaded for the next
        // showInterstitial call.
        if (!MyApplication.isPremium) {
            facebookAd = new FacebookFullAd.Builder(this)
                    .setPlacementId(getString(R.string.facebook_full_ad_id))
                    .setListener(new FacebookFullAd.Listener() {
                        @Override
                        public void onAdDismissed() {
                            showAdmobAd();
                        }
                    })
                    .build();
            facebookAd.load();
        }
        loadingView = findViewById(R.id.layout_loading);
        wallpaperView = findViewById(R.id.iv_wallpaper);
        // The default of -1 hides the wallpaper view.
        setWallpaper(preferences.getInt("wallpaper_number", -1));

        // The location objects must exist before initMainContent, which may call loadHomeLocation
        // right away.
        initLocationServices();

        // When the saved flag asks for unit setup, the main content waits until the setup fragment
        // calls onSetupFinished.
        if (preferences.getBoolean("setup_unit_value", false)) {
            SetupUnitValueFragment fragment = SetupUnitValueFragment.newInstance(this);
            // Setup unit values now
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.layout_main, fragment)
                    .commit();
        } else {
            initMainContent();
        }
    }

    /**
     * Loads the ad without showing it (autoShow is false); showInterstitial shows it later when
     * facebookAd is not ready. Each call replaces the previous instance.
     */
    private void showAdmobAd() {
        admobAd = new AdmobFullAd(getApplicationContext())
                .setAdUnitId(getString(R.string.admob_full_id))
                .setAutoShow(false);
        admobAd.load();
    }

    /**
     * Billing readiness triggers the price query, and purchase updates are handled here.
     */
    private void initBilling() {
        billingHelper = new BillingHelper(this, new BillingHelper.Listener() {
            @Override
            public void onBillingReady() {
                querySkuDetails();
            }

            @Override
            public void onPurchasesUpdated(List<Purchase> purchases) {
                Logger.debug(TAG, "onPurchasesUpdated");
                // Only the remove-ads SKU is acted on; other SKUs fall through the switch. For
                // that SKU, premium is set in memory and in preferences, the visible MainFragment
                // refreshes and hides its pro views, and the purchase token is acknowledged.
                for (Purchase purchase : purchases) {
                    switch (purchase.getSku()) {
                        case "com.top.weather.remove_ads":
                            // bought the premium upgrade!
                            Logger.info(TAG, "You are Premium! Congratulations!!!");
                            MyApplication.isPremium = true;
                            preferences.setBoolean("is_premium", true);
                            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.layout_main);
                            if (fragment instanceof MainFragment) {
                                MainFragment mainFragment = (MainFragment) fragment;
                                mainFragment.refreshWeather();
                                mainFragment.hideProViews();
                            }
                            billingHelper.acknowledge(purchase.getPurchaseToken());
                            break;
                    }
                }
            }

            @Override
            public void onBillingError(String errorMessage, int billingResponse) {

            }
        });
    }

    /**
     * Fills the two price strings used by the purchase dialog. An error code or a null list leaves
     * them unchanged.
     */
    private void querySkuDetails() {
        billingHelper.querySkus("inapp", BillingSkus.getSkuList(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                if (responseCode == BillingClient.BillingResponse.OK && skuDetailsList != null) {
                    for (SkuDetails skuDetails : skuDetailsList) {
                        String sku = skuDetails.getSku();
                        String price = skuDetails.getPrice();
                        // The .def SKU only supplies the reference price that the dialog strikes
                        // through.
                        if ("com.top.weather.remove_ads".equals(sku)) {
                            removeAdsPrice = price;
                        } else if ("com.top.weather.remove_ads.def".equals(sku)) {
                            removeAdsDefaultPrice = price;
                        }
                    }
                }
            }
        });
    }

    /**
     * Takes -2 for a downloaded bitmap, any other negative value to hide the view, and 0 to 11 for
     * a built-in picture. With -2 and no saved bitmap, the view is left as it was.
     */
    public void setWallpaper(int position) {
        if (position < 0) {
            if (position == -2) {
                Bitmap wallpaperBitmap = NetworkUtils.loadWallpaperBitmap(this);
                if (wallpaperBitmap != null) {
                    wallpaperView.setImageBitmap(wallpaperBitmap);
                    wallpaperView.setVisibility(View.VISIBLE);
                }
            } else {
                wallpaperView.setVisibility(View.GONE);
            }
        } else {
            wallpaperView.setVisibility(View.VISIBLE);
            wallpaperView.setImageResource(wallpapers[position]);
        }
    }

    /**
     * Prefers a loaded facebookAd. Otherwise it shows the Admob ad, but only if showAdmobAd has
     * created it, which happens only after a facebookAd was dismissed.
     */
    public void showInterstitial() {
        // Only show interstitial ad if user isn't premium
        if (MyApplication.isPremium) return;
        if (facebookAd != null && facebookAd.isLoaded()) {
            facebookAd.show();
            return;
        }
        if (admobAd != null) {
            admobAd.show();
        }
    }

    /**
     * Counts calls only after three days have passed since the last "no thanks" (measured from 0
     * if the user never declined), and shows the dialog on every third counted call. Example:
     * display_count starts at 1, so counted calls see 1, 2 and 3, the dialog opens on the third,
     * and the count becomes 4.
     */
    public void maybeShowPurchaseDialog() {
        if (MyApplication.isPremium) {
            return;
        }
        long lastIntervalTime = preferences.getLong("last_interval_time", 0L);
        // 3 * 24 * 3600 * 1000 = 259,200,000 ms, which is three days; the product still fits in an
        // int before widening to long.
        long delay = 3 * 24 * 3600 * 1000;
        if (System.currentTimeMillis() - lastIntervalTime >= delay) {
            int displayCount = preferences.getInt("display_count", 1);
            if (displayCount % 3 == 0) {
                showPurchaseDialog();
            }
            preferences.setInt("display_count", ++displayCount);
        }
    }

    /**
     * Prices appear only once querySkuDetails has filled them. Only the "no thanks" link records
     * last_interval_time and restarts the three-day wait; buying or dismissing another way does
     * not.
     */
    @SuppressLint("SetTextI18n")
    public void showPurchaseDialog() {
        View dialogView = LayoutInflater.from(MainActivity.this).inflate(R.layout.dialog_in_app_purchase, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setView(dialogView);
        final Dialog dialog = builder.create();

        TextView textPrice = dialogView.findViewById(R.id.text_price);
        if (!removeAdsPrice.isEmpty()) {
            textPrice.setText(getString(R.string.lib_rate_buy) + " " + removeAdsPrice);
        }
        TextView textPriceDef = dialogView.findViewById(R.id.text_price_def);
        if (!removeAdsDefaultPrice.isEmpty()) {
            textPriceDef.setText(removeAdsDefaultPrice);
            // The strike-through marks the default price as the old price shown beside the current
            // one.
            textPriceDef.setPaintFlags(textPriceDef.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            textPriceDef.setVisibility(View.VISIBLE);
        } else {
            textPriceDef.setVisibility(View.GONE);
        }

        TextView textNoThank = dialogView.findViewById(R.id.text_no_thank);
        textNoThank.setText(Html.fromHtml("<u>" + getString(R.string.lib_rate_dialog_no) + "</u>"));
        textNoThank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preferences.setLong("last_interval_time", System.currentTimeMillis());
                dialog.dismiss();
            }
        });

        dialogView.findViewById(R.id.text_price).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the billing flow; its result arrives in onPurchasesUpdated.
                purchaseRemoveAds();
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private void purchaseRemoveAds() {
        billingHelper.purchase("com.top.weather.remove_ads", "inapp");
    }

    /**
     * Shows MainFragment, starts the first home-location load, registers the per-minute refresh
     * and creates messageHandler. It runs from onCreate, or from onSetupFinished after unit setup.
     */
    @SuppressLint("HandlerLeak")
    private void initMainContent() {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.layout_main, new MainFragment())
                .commit();
        // With permission, the load starts with the GPS prompt allowed. Without permission, the
        // user is asked; on denial the code falls back to the IP lookup, or to the network dialog
        // when there is no network.
        if (hasLocationPermission()) {
            loadHomeLocation(true);
        } else {
            Dexter.withActivity(this)
                    .withPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                    .withListener(new BasePermissionListener() {
                        @Override
                        public void onPermissionGranted(PermissionGrantedResponse response) {
                            super.onPermissionGranted(response);
                            loadHomeLocation(true);
                        }

                        @Override
                        public void onPermissionDenied(PermissionDeniedResponse response) {
                            super.onPermissionDenied(response);
                            if (NetworkUtils.isNetworkAvailable(getApplicationContext()))
                                fetchLocationByIp();
                            else showNetworkDialog();
                        }
                    })
                    .check();
        }

        // ACTION_TIME_TICK arrives each minute and only reaches receivers registered in code, so
        // the current page is refreshed here. onDestroy unregisters it.
        timeTickReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.layout_main);
                if (fragment instanceof MainFragment) {
                    ((MainFragment) fragment).refreshCurrentPage();
                }
            }
        };
        registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));

        // Created without a Looper argument, so it binds to the calling thread's looper, which is
        // the main thread here.
        messageHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    case MSG_LOAD_HOME:
                        loadHomeLocation(false);
                        break;
                    case MSG_RELOAD_WITH_FLAG:
                        skipLoading = true;
                        loadHomeLocation(false);
                        break;
                    case MSG_REFRESH_WEATHER:
                        // Reached after an IP lookup failed. If GPS is off or the IP lookup was
                        // already the source, the spinners stop and the user is told. Otherwise
                        // the IP lookup runs once more, and because that sets
                        // usingNetworkLocation, a second failure stops here.
                        if (!isGpsEnabled() || usingNetworkLocation) {
                            hideLoading();
                            final Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.layout_main);
                            if (fragment instanceof MainFragment) {
                                WeatherFragment weatherFragment = ((MainFragment) fragment).getCurrentFragment();
                                if (weatherFragment != null) {
                                    weatherFragment.setRefreshing(false);
                                }
                            }
                            showNoDataDialog();
                        } else {
                            fetchLocationByIp();
                        }
                        break;
                }
                super.handleMessage(message);
            }
        };
    }

    /**
     * With a network present, the lack of data gets a dialog; without one, a short toast is shown
     * instead.
     */
    private void showNoDataDialog() {
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialog);
            builder.setTitle(R.string.title_no_data)
                    .setMessage(R.string.msg_no_data)
                    .setPositiveButton(android.R.string.ok, null);
            builder.create().show();
        } else {
            Toast.makeText(getApplicationContext(), R.string.network_not_found, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sets source to 0 first, so a fresh fix stamps the cache time in updateWeatherFragment. A
     * saved location under 60,000 ms old with a non-empty name is reused with source 1, which does
     * not renew the stamp, so the cache expires one minute after the last fresh fix. Otherwise the
     * order is: fused GPS if GPS is enabled, then the GPS dialog if showGpsDialog is true, else
     * the IP lookup. With no network, the network dialog is shown.
     */
    public void loadHomeLocation(boolean showGpsDialog) {
        homeLocation.source = 0;
        long lastTimeGetHomeLocation = preferences.getLong("last_time_get_home_location", 0L);
        if (System.currentTimeMillis() - lastTimeGetHomeLocation < 60 * 1000) {
            // location is kept saved within a minute
            String locationJson = preferences.getString("home_location_model", null);
            if (!TextUtils.isEmpty(locationJson)) {
                try {
                    homeLocation = NetworkUtils.parseLocation(locationJson);
                    homeLocation.source = 1;
                    if (!TextUtils.isEmpty(homeLocation.getName())) {
                        updateWeatherFragment();
                        // If the service is not bound yet, the warning update is skipped.
                        if (weatherService != null) {
                            weatherService.updateWarningNotification();
                        }
                        // The cached location is still shown, but a missing network still raises
                        // the dialog.
                        if (!NetworkUtils.isNetworkAvailable(this)) {
                            showNetworkDialog();
                        }
                        return;
                    }
                } catch (JSONException e) {
                    // An unreadable saved model falls through to a fresh lookup below.
                    e.printStackTrace();
                }
            }
        }
        if (NetworkUtils.isNetworkAvailable(this)) {
            if (hasLocationPermission()) {
                if (isGpsEnabled()) {
                    requestLocationUpdates();
                } else if (showGpsDialog) {
                    showGpsDialog();
                } else {
                    fetchLocationByIp();
                }
            } else {
                fetchLocationByIp();
            }
        } else {
            showNetworkDialog();
        }
    }

    /**
     * Builds every location object once: the home model, a one-shot platform network listener, the
     * fused client with a one-shot callback, and the high-accuracy request with its settings
     * request. Later methods only start and stop them.
     */
    @SuppressLint("RestrictedApi")
    private void initLocationServices() {
        homeLocation = new LocationModel();
        homeLocation.setTab(0);
        homeLocation.setKey("home");

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // The first non-null fix fills the coordinates and replaces the name only when
                // reverse geocoding returns one. The listener then unregisters itself, so it fires
                // only once.
                if (location != null) {
                    homeLocation.setLatitude(location.getLatitude());
                    homeLocation.setLongitude(location.getLongitude());
                    String cityName = NetworkUtils.getCityName(getApplicationContext(), homeLocation.getLatitude(), homeLocation.getLongitude());
                    if (!TextUtils.isEmpty(cityName))
                        homeLocation.name = cityName;
                    updateWeatherFragment();
                    locationManager.removeUpdates(locationListener);
                }
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                Logger.debug(TAG, "onStatusChanged");
            }

            @Override
            public void onProviderEnabled(String provider) {
                Logger.debug(TAG, "onProviderEnabled");
            }

            @Override
            public void onProviderDisabled(String provider) {
                Logger.debug(TAG, "onProviderDisabled");
            }
        };

        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        settingsClient = LocationServices.getSettingsClient(this);

        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                // Fixes that arrive while the service is unbound are not applied, yet updates are
                // still removed below, so that request yields no location.
                if (isServiceBound) {
                    // location is received
                    lastLocation = locationResult.getLastLocation();
                    homeLocation.setLatitude(lastLocation.getLatitude());
                    homeLocation.setLongitude(lastLocation.getLongitude());
                    String cityName = NetworkUtils.getCityName(getApplicationContext(), homeLocation.getLatitude(), homeLocation.getLongitude());
                    if (!TextUtils.isEmpty(cityName))
                        homeLocation.name = cityName;
                    updateWeatherFragment();
                }

                // Remove location updates to save battery.
                removeLocationUpdates();
            }

            @Override
            public void onLocationAvailability(LocationAvailability availability) {
                super.onLocationAvailability(availability);
                // When the fused provider reports no location, the code falls back to the IP
                // lookup and stops the fused request.
                if (!availability.isLocationAvailable()) {
                    fetchLocationByIp();
                    removeLocationUpdates();
                }
            }
        };

        // The settings request carries this high-accuracy request, so checkLocationSettings tests
        // the settings it needs.
        locationRequest = new LocationRequest();
        locationRequest.setInterval(LOCATION_UPDATE_INTERVAL);
        locationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
        locationSettingsRequest = builder.build();
    }

    /**
     * Shows the spinner, then checks location settings. On success, the fused client delivers on
     * this thread's looper until the callback's first result. Settings that need resolution or
     * cannot change fall back to the IP lookup; any other failure uses the platform network
     * provider every 2,000 ms with no minimum distance.
     */
    @SuppressLint("MissingPermission")
    public void requestLocationUpdates() {
        usingNetworkLocation = false;
        showLoading();
        settingsClient.checkLocationSettings(locationSettingsRequest)
                .addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
                    @Override
                    @SuppressLint("MissingPermission")
                    public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                        fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @SuppressLint("MissingPermission")
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // The failure is read as an ApiException to get its status code.
                        int statusCode = ((ApiException) e).getStatusCode();
                        switch (statusCode) {
                            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                fetchLocationByIp();
                                break;
                            default:
                                usingNetworkLocation = false;
                                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 2000, 0, locationListener);
                                break;
                        }
                    }
                });
    }

    /**
     * Stops the fused request; nothing waits for the removal to complete.
     */
    public void removeLocationUpdates() {
        fusedLocationClient.removeLocationUpdates(locationCallback)
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {

                    }
                });
    }

    /**
     * Without a network this does nothing, not even show the spinner. Otherwise it marks IP as the
     * source before starting, so MSG_REFRESH_WEATHER can recognize an IP failure. The thread-pool
     * executor keeps it from queuing behind other AsyncTasks on the default serial executor.
     */
    private void fetchLocationByIp() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            showLoading();
            usingNetworkLocation = true;
            new IpLocationTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Holds the activity weakly so a running request does not keep a destroyed activity in memory;
     * if the activity is gone, the result is dropped.
     */
    private static class IpLocationTask extends AsyncTask<Void, Void, String> {

        private final WeakReference<MainActivity> activityRef;

        IpLocationTask(MainActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        protected String doInBackground(Void... voids) {
            return fetchIpInfo(voids);
        }

        @Override
        protected void onPostExecute(String result) {
            onIpInfoReceived(result);
        }

        /**
         * Reads the IP location service's JSON on the background thread.
         */
        protected String fetchIpInfo(Void... voids) {
            return WeatherUtils.readUrl("http://ip-api.com/json");
        }

        /**
         * Runs on the main thread through onPostExecute.
         */
        protected void onIpInfoReceived(String result) {
            super.onPostExecute(result);
            MainActivity activity = activityRef.get();
            if (activity != null) {
                activity.applyIpLocation(result);
            }
        }
    }

    /**
     * A null result is ignored. An empty string, or JSON missing lat, lon, city or country, posts
     * MSG_REFRESH_WEATHER. Otherwise the name becomes "city, country" (city A and country B give
     * "A, B"), and the city alone is saved as cur_city_name after the update.
     */
    private void applyIpLocation(String result) {
        if (result != null) {
            if (TextUtils.isEmpty(result)) {
                // In case result contains nothing
                if (messageHandler != null) messageHandler.sendEmptyMessage(MSG_REFRESH_WEATHER);
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(result);
                homeLocation.setLatitude(jsonObject.getDouble("lat"));
                homeLocation.setLongitude(jsonObject.getDouble("lon"));
                homeLocation.name = jsonObject.getString("city") + ", " + jsonObject.getString("country");
                updateWeatherFragment();
                preferences.setString("cur_city_name", jsonObject.getString("city"));
            } catch (JSONException e) {
                e.printStackTrace();
                // An answer without a place ends like an empty one
                if (messageHandler != null) messageHandler.sendEmptyMessage(MSG_REFRESH_WEATHER);
            }
        }
    }

    /**
     * Only a fresh fix (source 0) stamps last_time_get_home_location, the value loadHomeLocation
     * compares against its one-minute window.
     */
    public void updateWeatherFragment() {
        if (homeLocation.source == 0) {
            preferences.setLong("last_time_get_home_location", System.currentTimeMillis());
        }
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.layout_main);
        if (fragment instanceof MainFragment) {
            ((MainFragment) fragment).replaceHomeLocation(homeLocation);
        } else {
            // If MainFragment is not shown, let the service update the home weather
            Intent intent = new Intent(MainActivity.this, WeatherService.class);
            // When MainFragment is not on screen, the service gets the model as an extra along
            // with ACTION_WEATHER_HOME.
            intent.putExtra("LocationModel", homeLocation);
            intent.setAction(WeatherService.ACTION_WEATHER_HOME);
            startService(intent);
        }
    }

    /**
     * skipLoading suppresses exactly one spinner or network dialog, whichever comes first, and
     * then clears itself.
     */
    public void showLoading() {
        if (skipLoading) {
            skipLoading = false;
        } else {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    public void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Checks only the GPS provider, so a device with network location on but GPS off counts as
     * disabled.
     */
    public boolean isGpsEnabled() {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * The dialog cannot be cancelled, so the user must choose: OK opens location settings and
     * onActivityResult retries, while Cancel falls back to the IP lookup.
     */
    public void showGpsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialog);
        builder.setMessage(R.string.msg_enable_gps)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {
                        startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_GPS_SETTINGS);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {
                        fetchLocationByIp();
                    }
                });
        builder.create().show();
    }

    /**
     * Shares skipLoading with showLoading. OK opens Wi-Fi settings, and the REQUEST_WIFI_SETTINGS
     * result reloads. Cancel tries the IP lookup, which does nothing while the network is still
     * down.
     */
    public void showNetworkDialog() {
        if (skipLoading) {
            skipLoading = false;
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialog);
            builder.setTitle(R.string.network_not_found);
            builder.setMessage(R.string.msg_network_not_found)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, int id) {
                            startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), REQUEST_WIFI_SETTINGS);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, int id) {
                            fetchLocationByIp();
                        }
                    });
            builder.create().show();
        }
    }

    /**
     * Binds to and starts the service each time the screen becomes visible. Because the service is
     * also started, it keeps running after the unbind in onStop.
     */
    @Override
    protected void onStart() {
        super.onStart();
        isVisible = true;
        // Bind to LocalService
        Intent intent = new Intent(this, WeatherService.class);
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        startService(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Unbinds only when bound, since unbindService throws IllegalArgumentException for a
     * connection that is not registered.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (isServiceBound) {
            unbindService(serviceConnection);
            isServiceBound = false;
        }
        isVisible = false;
    }

    /**
     * Clears messageHandler so late IP results cannot post to a destroyed screen, stops both
     * location sources, drops the bitmap, and releases billing and the ad.
     */
    @Override
    protected void onDestroy() {
        if (timeTickReceiver != null) {
            unregisterReceiver(timeTickReceiver);
        }
        messageHandler = null;
        locationManager.removeUpdates(locationListener);
        fusedLocationClient.removeLocationUpdates(locationCallback);
        wallpaperView.setImageBitmap(null);
        Log.d(TAG, "Destroying helper.");
        if (billingHelper != null) {
            billingHelper.release();
        }
        if (facebookAd != null) {
            facebookAd.destroy();
        }
        super.onDestroy();
    }

    private boolean hasLocationPermission() {
        return ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Result codes are ignored; the current state of GPS or the network decides the next step.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_GPS_SETTINGS:
                if (isGpsEnabled()) {
                    requestLocationUpdates();
                } else {
                    fetchLocationByIp();
                }
                break;
            case REQUEST_WIFI_SETTINGS:
                if (NetworkUtils.isNetworkAvailable(this)) {
                    final Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.layout_main);
                    if (fragment instanceof MainFragment) {
                        ((MainFragment) fragment).reloadAds();
                    }
                    // With the network back, ads reload and the home load restarts with the GPS
                    // prompt allowed.
                    loadHomeLocation(true);
                } else {
                    Toast.makeText(this, R.string.network_not_found, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Both notification calls do nothing until the service has been bound.
     */
    public void showNotification() {
        if (weatherService != null) {
            weatherService.showNotification(false);
        }
    }

    public void hideNotification() {
        if (weatherService != null) {
            weatherService.hideNotification();
        }
    }

    /**
     * The first handler that takes the back press consumes it: the fragment's own navigation, then
     * closing the setup screen, then closing the drawer, then CoreHelper. Only if none takes it
     * does the exit ad show, and dismissing it finishes the activity.
     */
    @Override
    public void onBackPressed() {
        final Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.layout_main);
        if (fragment instanceof BackNavigationFragment) {
            ((BackNavigationFragment) fragment).goBack();
            return;
        }
        if (fragment instanceof SetupUnitValueFragment) {
            finish();
            return;
        }
        if (fragment instanceof MainFragment) {
            // Close drawer if it's opening
            if (((MainFragment) fragment).closeDrawerIfOpen())
                return;
        }
        if (!CoreHelper.consumeBackPress(this)) {
            exitAd.show();
        }
    }

    /**
     * Unlike loadHomeLocation, this skips the cached location and always offers the GPS dialog
     * when GPS is off. If permission is granted after asking, it runs again; a denial ends the
     * retry.
     */
    public void retryLocation() {
        if (hasLocationPermission()) {
            if (NetworkUtils.isNetworkAvailable(this)) {
                if (isGpsEnabled()) {
                    requestLocationUpdates();
                } else {
                    showGpsDialog();
                }
            } else {
                showNetworkDialog();
            }
        } else {
            Dexter.withActivity(this)
                    .withPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                    .withListener(new BasePermissionListener() {
                        @Override
                        public void onPermissionGranted(PermissionGrantedResponse response) {
                            super.onPermissionGranted(response);
                            retryLocation();
                        }

                        @Override
                        public void onPermissionDenied(PermissionDeniedResponse response) {
                            super.onPermissionDenied(response);
                        }
                    })
                    .check();
        }
    }

    /**
     * Called by the setup fragment; replaces it with MainFragment and starts loading.
     */
    @Override
    public void onSetupFinished() {
        initMainContent();
    }
}
