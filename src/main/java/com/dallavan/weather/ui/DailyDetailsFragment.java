/*
 * Shows a list of daily forecasts for one location, with a banner ad for non-premium users.
 * onCreateView reads back the tab, location key and time zone that newInstance stored, registers
 * this fragment with CallbackManager and asks WeatherLoader for the daily forecast. The result
 * comes back through onDailyForecastLoaded, which refills the list the adapter shares and sends a
 * message to the handler. handleMessage then notifies the adapter and hides the loading indicator.
 * onDestroyView removes the registration and the banner, and onDestroy clears the handler so later
 * results are dropped.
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
import com.dallavan.weather.ui.adapters.DailyDetailsAdapter;
import com.dallavan.weather.ui.views.AVLoadingIndicatorView;
import com.dallavan.weather.util.AdBanner;
import com.dallavan.weather.util.Logger;
import com.dallavan.weather.util.NetworkUtils;
import com.bstech.weatherlib.callback.CallbackManager;
import com.bstech.weatherlib.callback.WeatherCallback;
import com.bstech.weatherlib.loader.WeatherLoader;
import com.bstech.weatherlib.models.CurrentWeather;
import com.bstech.weatherlib.models.DailyForecast;
import com.bstech.weatherlib.models.HourlyForecast;
import com.bstech.weatherlib.models.LocationModel;
import com.bstech.weatherlib.models.WeatherAlert;
import com.bstech.weatherlib.models.WeatherIndex;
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
 * Daily forecast list for one location. Data arrives through WeatherCallback callbacks, which
 * are registered under an id created for each view in onCreateView.
 */
public class DailyDetailsFragment extends BackNavigationFragment implements WeatherCallback {
    /**
     * Message code that handleMessage reacts to; any other code only reaches the base Handler.
     */
    private static final int MSG_DATA_READY = 12;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.rv_hourly)
    RecyclerView rvDaily;
    @BindView(R.id.fl_ad_banner)
    FrameLayout flBannerAd;
    @BindView(R.id.loading_indicator_view)
    AVLoadingIndicatorView loadingIndicatorView;

    /**
     * Carries the id, key and tab passed to WeatherLoader. It is built in the constructor, so the
     * test in onDestroyView works even when onCreateView set no id.
     */
    private LocationModel location;
    private DailyDetailsAdapter adapter;
    /**
     * The same list object the adapter was built with, so refilling it in place is what the
     * adapter shows after a notify.
     */
    private List<DailyForecast> dailyForecasts;
    private AdBanner bannerAd;
    private View nativeAdView;
    // Refreshes the list on the main thread once the daily forecasts have arrived
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_DATA_READY) {
                // A full notify, since onDailyForecastLoaded replaces the whole list rather than
                // single rows.
                adapter.notifyDataSetChanged();
                loadingIndicatorView.hide();
            }
            super.handleMessage(msg);
        }
    };

    public DailyDetailsFragment() {
        location = new LocationModel();
    }

    /**
     * These keys are the ones onCreateView reads back; renaming one side alone leaves the string
     * null or the tab 0.
     */
    public static DailyDetailsFragment newInstance(int tab, String locationKey, String timeZone) {
        Bundle args = new Bundle();
        args.putInt("tab_", tab);
        args.putString("location_key", locationKey);
        args.putString("time_zone_id", timeZone);
        DailyDetailsFragment fragment = new DailyDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_details, container, false);
        ButterKnife.bind(this, view);

        // The title and the flag passed to WeatherLoader both come from MyApplication.isPremium,
        // so they agree.
        toolbar.setTitle(MyApplication.isPremium ? R.string.next_25_days : R.string.next_15_days);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        // Without arguments the view is returned bare: no adapter, no callback registration and no
        // load, so the list stays empty.
        if (getArguments() != null) {
            String timeZoneId = getArguments().getString("time_zone_id");

            if (!MyApplication.isPremium) {
                bannerAd = new AdBanner.Builder(requireContext(), flBannerAd)
                        .setFacebookAdId(getString(R.string.facebook_banner_ad_id))
                        .setAdmobAdId(getString(R.string.admob_banner_id))
                        .build();
                bannerAd.load();
            }
            // A fresh list and adapter for each view, so a view made again from the back stack
            // starts empty until its own load arrives.
            dailyForecasts = new ArrayList<>();
            adapter = new DailyDetailsAdapter(getActivity(), dailyForecasts, timeZoneId);
            rvDaily.setLayoutManager(new LinearLayoutManager(getActivity()));
            rvDaily.setAdapter(adapter);

            String locationKey = getArguments().getString("location_key");
            // The current time in milliseconds, as text, gives each view its own callback id,
            // distinct from any view created in another millisecond.
            location.setId(System.currentTimeMillis() + "");
            location.setLocationKey(locationKey);
            location.setTab(getArguments().getInt("tab_"));
            // The callback is registered before the load is requested, so a result reported under
            // this id already has this fragment to reach.
            CallbackManager.getInstance().addCallback(this, location.getId());
            WeatherLoader.loadDailyForecast(getContext(), location, MyApplication.isPremium);
            // The load is requested even when offline; the toast only informs the user.
            if (!NetworkUtils.isNetworkAvailable(requireContext())) {
                Toast.makeText(getContext(), R.string.network_not_found, Toast.LENGTH_SHORT).show();
            }
        }
        return view;
    }

    private void loadNativeAd() {
        final NativeBannerAd nativeAd = new NativeBannerAd(requireContext(),
                getString(R.string.facebook_native_template_ad_id));
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Logger.log("DailyDetailsFragment", "Native banner ad failed to load: " + adError.getErrorMessage());
                if (flBannerAd != null) {
                    BannerAdLoader.with(requireContext(), flBannerAd)
                            .setAdSize(AdSize.BANNER)
                            .setAdUnitId(getString(R.string.admob_banner_id))
                            .load();
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                final int colorAccent = resolveColor(R.color.colorAccent);
                final NativeAdViewAttributes nativeAdViewAttributes =
                        new NativeAdViewAttributes()
                                .setBackgroundColor(resolveColor(R.color.colorBgNativeAd))
                                .setTitleTextColor(Color.WHITE)
                                .setButtonBorderColor(colorAccent)
                                .setButtonTextColor(colorAccent)
                                .setDescriptionTextColor(resolveColor(R.color.colorWhite70));

                nativeAdView =
                        NativeBannerAdView.render(requireContext(), nativeAd, NativeBannerAdView.Type.HEIGHT_120, nativeAdViewAttributes);
                adapter.setNativeAdView(nativeAdView);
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

    private int resolveColor(int color) {
        return ContextCompat.getColor(requireContext(), color);
    }

    @Override
    public void onDestroyView() {
        // Removes only this view's registration, by the id set in onCreateView.
        if (location != null && location.getId() != null) {
            CallbackManager.getInstance().removeCallback(location.getId());
        }
        // bannerAd exists only for non-premium users who opened the screen with arguments. A view
        // made again makes its own.
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        // The frame belonged to the destroyed view; nulling it drops the reference to it.
        flBannerAd = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // With handler cleared, callbacks that arrive after the fragment is gone are ignored. A
        // view made again from the back stack still gets its results.
        handler = null;
        super.onDestroy();
    }

    /**
     * Alerts, current weather, indices and hourly data are not used on this screen, so these
     * callbacks do nothing.
     */
    @Override
    public void onAlertsRefreshed(List<WeatherAlert> alerts, LocationModel location) {

    }

    @Override
    public void onAlertsLoaded(List<WeatherAlert> alerts, LocationModel location) {

    }

    @Override
    public void onCurrentWeatherLoaded(CurrentWeather current, LocationModel location) {

    }

    @Override
    public void onDailyForecastLoaded(List<DailyForecast> forecasts, LocationModel location) {
        // A null handler means onDestroy has run, so the result is dropped without touching the
        // list.
        if (handler != null) {
            // Clear then addAll keeps the adapter's list object. An empty result leaves the list
            // empty, and the indicator still hides.
            dailyForecasts.clear();
            dailyForecasts.addAll(forecasts);
            // The adapter refresh is left to handleMessage on the handler's thread.
            handler.sendEmptyMessage(MSG_DATA_READY);
        }
    }

    @Override
    public void onIndicesLoaded(List<WeatherIndex> indices, LocationModel location) {

    }

    @Override
    public void onHourlyWeatherLoaded(List<HourlyForecast> forecasts, LocationModel location) {

    }
}
