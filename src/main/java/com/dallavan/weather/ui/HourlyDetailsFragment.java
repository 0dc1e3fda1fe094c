/*
 * Lists hourly forecasts for a location in one of two modes, chosen by the arguments bundle: the
 * upcoming hours of a tab, or the hours of a single day. onCreateView reads the arguments, binds
 * the views, builds the adapter over hourlyList, registers the fragment with CallbackManager under
 * a fresh location id and fires the matching WeatherApi request. Results come back through the
 * WeatherCallback methods. They refill or prepend hourlyList in place and post MSG_REFRESH_LIST,
 * so the handler redraws the list and hides the loading indicator. onDestroyView unregisters the
 * callback and frees the banner, and onDestroy nulls the handler so late results are dropped.
 */
package com.dallavan.weather.ui;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dallavan.core.BannerAdLoader;
import com.dallavan.weather.MyApplication;
import com.dallavan.weather.ui.adapters.HourlyDetailsAdapter;
import com.dallavan.weather.ui.views.AVLoadingIndicatorView;
import com.dallavan.weather.util.AdBanner;
import com.dallavan.weather.util.Logger;
import com.dallavan.weather.util.NetworkUtils;
import com.bstech.weatherlib.api.WeatherApi;
import com.bstech.weatherlib.callback.CallbackManager;
import com.bstech.weatherlib.callback.WeatherCallback;
import com.bstech.weatherlib.models.CurrentWeather;
import com.bstech.weatherlib.models.DailyForecast;
import com.bstech.weatherlib.models.HourlyForecast;
import com.bstech.weatherlib.models.LocationModel;
import com.bstech.weatherlib.models.WeatherAlert;
import com.bstech.weatherlib.models.WeatherIndex;
import com.bstech.weatherlib.utils.WeatherUtils;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdViewAttributes;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.NativeBannerAdView;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdSize;
import com.radarscope.weather.forecast.weervoorspelling.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows hourly forecasts either for the upcoming hours of a tab or for one given day. Results
 * arrive through the WeatherCallback callbacks, which are registered in onCreateView.
 */
public class HourlyDetailsFragment extends BackNavigationFragment implements WeatherCallback {

    /**
     * The only message the handler acts on; any other what value goes straight to the superclass.
     */
    private static final int MSG_REFRESH_LIST = 11;
    /**
     * Argument key that picks the mode: true for the tab's upcoming hours, false for a single day.
     */
    private static final String KEY_NEXT_24_HOURS = "next_24_hours";
    /**
     * Day start time, read only in single-day mode, where it is passed to the request and
     * formatted into the title.
     */
    private static final String KEY_EPOCH_DATE_TIME = "epoch_date_time";
    private static final String KEY_DAY_NUMBER = "day_number";

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.rv_hourly)
    RecyclerView rvHourly;

    @BindView(R.id.fl_ad_banner)
    FrameLayout flBannerAd;
    @Nullable
    private AdBanner bannerAd;

    @BindView(R.id.loading_indicator_view)
    AVLoadingIndicatorView loadingIndicatorView;
    private HourlyDetailsAdapter hourlyAdapter;
    /**
     * Backing list handed to the adapter; the callbacks change this instance in place rather than
     * assigning a new one, so notifyDataSetChanged sees their changes.
     */
    private List<HourlyForecast> hourlyList;
    private View nativeAdView;

    /**
     * Dispatches on the looper of the thread that created the fragment. onDestroy sets this field
     * to null, and each listener callback checks for null so results arriving after the fragment
     * is gone are ignored.
     */
    @SuppressLint("HandlerLeak")
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH_LIST:
                    // The indicator stays visible until the first refresh arrives here, or until
                    // day mode finds no network in onCreateView.
                    hourlyAdapter.notifyDataSetChanged();
                    loadingIndicatorView.hide();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Tab mode stores the tab id and a true next-24-hours flag but no date or day number;
     * onCreateView substitutes 0 and -1 for those.
     */
    public static HourlyDetailsFragment newInstanceForTab(int tabId, String cityId, String timeZoneId) {
        Bundle args = new Bundle();
        args.putInt("tab_", tabId);
        args.putString("location_key", cityId);
        args.putBoolean(KEY_NEXT_24_HOURS, true);
        args.putString("time_zone_id", timeZoneId);
        HourlyDetailsFragment fragment = new HourlyDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Single-day mode. A dayNumber of 0 titles the screen "today" and makes onHourlyWeatherLoaded
     * request more data before the list is redrawn.
     */
    public static HourlyDetailsFragment newInstanceForDay(String cityId, String timeZoneId, long epochDate, int dayNumber) {
        Bundle args = new Bundle();
        args.putString("location_key", cityId);
        args.putInt(KEY_DAY_NUMBER, dayNumber);
        args.putBoolean(KEY_NEXT_24_HOURS, false);
        args.putString("time_zone_id", timeZoneId);
        args.putLong(KEY_EPOCH_DATE_TIME, epochDate);
        HourlyDetailsFragment fragment = new HourlyDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private LocationModel location = new LocationModel();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_details, container, false);
        ButterKnife.bind(this, view);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        if (getArguments() != null) {
            String timeZoneId = getArguments().getString("time_zone_id");

            // Premium users get no banner, so bannerAd stays null, which onDestroyView checks
            // before destroying it.
            if (!MyApplication.isPremium) {
                bannerAd = new AdBanner.Builder(requireContext(), flBannerAd)
                        .setFacebookAdId(getString(R.string.facebook_banner_ad_id))
                        .setAdmobAdId(getString(R.string.admob_banner_id))
                        .build();
                bannerAd.load();
            }

            // A new list and adapter are made each time the view is created, so a view rebuilt
            // from the back stack starts empty until its results arrive.
            hourlyList = new ArrayList<>();
            hourlyAdapter = new HourlyDetailsAdapter(getActivity(), hourlyList, timeZoneId);
            rvHourly.setLayoutManager(new LinearLayoutManager(getActivity()));
            rvHourly.setAdapter(hourlyAdapter);

            String locationKey = getArguments().getString("location_key");
            boolean isNext24Hours = getArguments().getBoolean(KEY_NEXT_24_HOURS);
            long epochDate = isNext24Hours ? 0 : getArguments().getLong(KEY_EPOCH_DATE_TIME);
            dayNumber = isNext24Hours ? -1 : getArguments().getInt(KEY_DAY_NUMBER);

            // Tab mode titles 72 hours for premium users, matching the isPremium flag passed to
            // requestNextHours. Day mode shows "today" for day 0 and otherwise the epoch date
            // formatted in the location's time zone.
            toolbar.setTitle(isNext24Hours ? getString(MyApplication.isPremium ? R.string.next_72_hours : R.string.next_24_hours) :
                    dayNumber == 0 ? getString(R.string.today) : WeatherUtils.formatTime(timeZoneId, epochDate, "EEE, MMM dd"));

            location.timeZone = timeZoneId;
            // The current time in milliseconds becomes the id. This gives each created view its
            // own key, under which CallbackManager routes results back and which onDestroyView
            // later removes.
            location.setId(System.currentTimeMillis() + "");
            location.setLocationKey(locationKey);

            // The key is the generated id, not the location key, so two screens for the same city
            // keep separate registrations.
            CallbackManager.getInstance().addCallback(this, location.getId());

            if (isNext24Hours) {
                location.setTab(getArguments().getInt("tab_"));
                WeatherApi.requestNextHours(getContext(), location, MyApplication.isPremium);
            } else {
                // Day mode skips the request when offline and hides the indicator at once; tab
                // mode always sends its request. Both modes show the toast below when offline.
                if (NetworkUtils.isNetworkAvailable(requireContext())) {
                    WeatherApi.requestHourlyForDay(getContext(), location, epochDate, dayNumber, timeZoneId);
                } else {
                    loadingIndicatorView.hide();
                }
            }
            if (!NetworkUtils.isNetworkAvailable(requireContext())) {
                Toast.makeText(getContext(), R.string.network_not_found, Toast.LENGTH_SHORT).show();
            }
        }
        return view;
    }

    /**
     * Renders a Facebook native banner and hands it to the adapter; if loading fails, it loads an
     * AdMob banner into flBannerAd instead, unless onDestroyView has already cleared that field.
     */
    private void loadNativeAd() {
        // load native banner ad
        final NativeBannerAd nativeAd = new NativeBannerAd(requireContext(), getString(R.string.facebook_native_template_ad_id));
        // Set a listener to get notified on changes or when the native ad is loaded.
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Native ad failed to load, fall back to an AdMob banner
                Logger.log("HourlyDetailsFragment", "Native banner ad failed to load: " + adError.getErrorMessage());
                if (flBannerAd != null)
                    BannerAdLoader.with(requireContext(), flBannerAd)
                            .setAdSize(AdSize.BANNER)
                            .setAdUnitId(getString(R.string.admob_banner_id))
                            .load();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Native ad is loaded and ready to be displayed
                int accentColor = getColorCompat(R.color.colorAccent);
                NativeAdViewAttributes nativeAdViewAttributes = new NativeAdViewAttributes()
                        .setBackgroundColor(getColorCompat(R.color.colorBgNativeAd))
                        .setTitleTextColor(Color.WHITE)
                        .setButtonBorderColor(accentColor)
                        .setButtonTextColor(accentColor)
                        .setDescriptionTextColor(getColorCompat(R.color.colorWhite70));

                nativeAdView = NativeBannerAdView.render(requireContext(), nativeAd, NativeBannerAdView.Type.HEIGHT_120, nativeAdViewAttributes);
                hourlyAdapter.setNativeAdView(nativeAdView);
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        nativeAd.loadAd();
    }

    private int getColorCompat(int color) {
        return ContextCompat.getColor(requireContext(), color);
    }

    @Override
    public void onDestroyView() {
        // Removes by id, the same key that onCreateView passed to addCallback.
        if (location != null && location.getKey() != null)
            CallbackManager.getInstance().removeCallback(location.getId());
        // The banner goes with the view; a view made again makes its own. Clearing flBannerAd
        // stops the native-ad failure path from loading a banner into a detached view.
        if (bannerAd != null)
            bannerAd.destroy();
        flBannerAd = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Clearing the handler tells the listener callbacks the fragment is gone. A view made
        // again from the back stack still gets its results.
        refreshHandler = null;
        super.onDestroy();
    }

    @Override
    public void onCurrentWeatherLoaded(CurrentWeather weather, LocationModel location) {

    }

    @Override
    public void onAlertsLoaded(List<WeatherAlert> list, LocationModel location) {

    }

    @Override
    public void onDailyForecastLoaded(List<DailyForecast> list, LocationModel location) {

    }

    @Override
    public void onIndicesLoaded(List<WeatherIndex> list, LocationModel location) {

    }

    @Override
    public void onHourlyWeatherLoaded(List<HourlyForecast> list, LocationModel location) {
        // A null handler means onDestroy has run, so the result is discarded without touching the
        // list.
        if (refreshHandler != null) {
            hourlyList.clear();
            hourlyList.addAll(list);
            // For today, the list is filled but no refresh is posted here; instead a further
            // requestHourlyForecast is issued for the same location. Other days, and tab mode
            // where dayNumber is -1, redraw at once.
            if (dayNumber == 0) {
                WeatherApi.requestHourlyForecast(getActivity(), location);
            } else
                refreshHandler.sendEmptyMessage(MSG_REFRESH_LIST);
        }
    }

    /**
     * -1 in tab mode and before onCreateView runs; 0 marks today, which changes both the title and
     * the loading path.
     */
    private int dayNumber = -1;

    @Override
    public void onEarlierHourlyForecast(List<HourlyForecast> list, LocationModel location) {
        if (refreshHandler != null) {
            // drop the last new entry if it overlaps the first one already shown
            if (hourlyList.size() > 0 && list.size() > 0 && hourlyList.get(0).time <= list.get(list.size() - 1).time) {
                list.remove(list.get(list.size() - 1));
            }

            // Inserts at index 0, ahead of the hours already loaded, then posts the redraw.
            hourlyList.addAll(0, list);
            refreshHandler.sendEmptyMessage(MSG_REFRESH_LIST);
        }
    }

}
