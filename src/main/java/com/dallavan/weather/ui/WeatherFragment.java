/*
 * Shows the weather for one location: current conditions, an hourly strip, a daily strip with a
 * matching chart, warning badges, and an ad slot, plus a radar web page for the home location.
 * loadWeatherData clears three "has" flags, registers this fragment with the weather library's
 * CallbackManager under "tab_" plus the location tag, and starts WeatherService. The
 * WeatherCallback methods store each result and post a message to a Handler, which binds it on
 * that Handler's looper. When current, hourly and daily data have all been bound, the loading
 * state ends. A home fragment reads its location from preferences and loads ads; any other
 * fragment builds its location from its arguments.
 */
package com.dallavan.weather.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dallavan.core.ads.NativeAdLoader;
import com.dallavan.weather.MyApplication;
import com.dallavan.weather.services.WeatherService;
import com.dallavan.weather.ui.adapters.DailyShortAdapter;
import com.dallavan.weather.ui.adapters.HourlyShortAdapter;
import com.dallavan.weather.ui.views.chart.DailyChart;
import com.dallavan.weather.ui.views.chart.DailyChartPoint;
import com.dallavan.weather.util.AppPrefs;
import com.dallavan.weather.util.HtmlFileWriter;
import com.dallavan.weather.util.Logger;
import com.dallavan.weather.util.NetworkUtils;
import com.dallavan.weather.util.UnitConverter;
import com.dallavan.weather.util.WindyMapHtml;
import com.bstech.weatherlib.callback.CallbackManager;
import com.bstech.weatherlib.callback.WeatherCallback;
import com.bstech.weatherlib.models.CurrentWeather;
import com.bstech.weatherlib.models.DailyForecast;
import com.bstech.weatherlib.models.HistoricalWeather;
import com.bstech.weatherlib.models.HourlyForecast;
import com.bstech.weatherlib.models.LocationModel;
import com.bstech.weatherlib.models.WeatherIndex;
import com.bstech.weatherlib.utils.WeatherUtils;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdViewAttributes;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.NativeBannerAdView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.radarscope.weather.forecast.weervoorspelling.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;

/**
 * Acts as the listener for daily-row clicks, for chart layout and for weather results, so the
 * adapters, chart and service all call back into this single instance.
 */
public class WeatherFragment extends Fragment implements DailyShortAdapter.OnItemClickListener,
        DailyChart.DailyChartListener, WeatherCallback {

    /**
     * Tag value that marks the home fragment; onCreateView compares the tag argument against it.
     */
    public static final String HOME_TAG = "HOME";
    /**
     * Argument key under which newInstance stores the location tag.
     */
    private static final String TAG_KEY = "tag";

    /**
     * Handler message codes, one for each kind of weather result that counts toward the three
     * completion flags.
     */
    private static final int MSG_WEATHER = 1;
    private static final int MSG_HOURLY = 2;
    private static final int MSG_DAILY = 3;

    @BindView(R.id.wb_radar) WebView wbRadar;
    @BindView(R.id.progress_bar_radar) ProgressBar progressBarRadar;

    @BindView(R.id.swipe_refresh_layout) SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.next_24_hours) TextView textNext24hour;
    @BindView(R.id.next_10_days) TextView textNext10days;
    @BindView(R.id.text_weather) TextView textWeather;
    @BindView(R.id.text_temperature) TextView textTemperature;
    @BindView(R.id.text_temp_unit) TextView textTempUnit;
    @BindView(R.id.text_date) TextView textDate;
    @BindView(R.id.text_time) TextView textTime;
    @BindView(R.id.text_am_pm) TextView textAmPm;
    @BindView(R.id.icon_weather) ImageView iconWeather;
    @BindView(R.id.text_wind) TextView textWind;
    @BindView(R.id.text_humidity) TextView textHumidity;
    @BindView(R.id.text_visibility) TextView textVisibility;
    @BindView(R.id.rv_daily) RecyclerView rvDaily;
    @BindView(R.id.rv_hourly) RecyclerView rvHourly;
    @BindView(R.id.text_temp_max_min) TextView textTempMinMax;
    @BindView(R.id.text_dew_point) TextView textDewPoint;
    @BindView(R.id.text_cloud_cover) TextView textCloudCover;
    @BindView(R.id.text_pressure) TextView textPressure;
    @BindView(R.id.text_uv_index) TextView textUVIndex;

    @BindView(R.id.ll_warning) View layoutWarning;
    @BindView(R.id.text_rain_probability) TextView textRainProbability;

    @BindView(R.id.need_coat) View needCoat;
    @BindView(R.id.need_umbrella) View needUmbrella;
    @BindView(R.id.high_temp_warning) View warningHighTemp;
    @BindView(R.id.low_temp_warning) View warningLowTemp;
    @BindView(R.id.fl_radar_map) View layoutRadarMap;

    @BindView(R.id.native_ad_holder) FrameLayout flNativeAd;
    @BindView(R.id.daily_chart) DailyChart dailyChart;

    /**
     * Holds the rendered native banner template view after a template ad loads.
     */
    private View nativeAdView;
    private NativeAd facebookNativeAd;

    private AppPrefs prefs;
    private CurrentWeather currentWeather;

    /**
     * setupViews replaces this list before any result can arrive. The adapter keeps a reference to
     * that list, so the handler refills it in place with clear and addAll instead of reassigning
     * it.
     */
    private List<DailyForecast> dailyItems = new ArrayList<>();
    private DailyShortAdapter dailyAdapter;

    /**
     * Stays null until setupViews runs. updateUmbrellaWarning reads its first element as the
     * current hour.
     */
    private List<HourlyForecast> hourlyItems;
    private HourlyShortAdapter hourlyAdapter;

    /**
     * Each flag turns true when its part has been bound, and only loadWeatherData clears them. All
     * three must be true before the refresh spinner stops.
     */
    private boolean hasWeather = false;
    private boolean hasDaily = false;
    private boolean hasHourly = false;
    /**
     * True only when the tag argument equals HOME_TAG. It gates the radar map, the warning badges
     * and the home loading overlay.
     */
    private boolean isHome = false;

    /**
     * Replaced by onCurrentWeatherLoaded and applyLocation. The handler also writes its timeZone
     * field, which the date display and the detail screens read.
     */
    public LocationModel location;

    /**
     * Written on the callback's thread and read later by the handler. Only the latest list is
     * kept, so if two results arrive before the handler runs, both queued messages copy the later
     * one.
     */
    private List<DailyForecast> pendingDaily;
    private List<HourlyForecast> pendingHourly;

    /**
     * Packs tab, key, address and tag into the arguments. onCreateView reads the first three only
     * for a fragment whose tag is not HOME_TAG.
     */
    public static WeatherFragment newInstance(LocationModel locationModel) {
        Bundle bundle = new Bundle();

        bundle.putInt("tab_", locationModel.getTab());
        bundle.putString("location_key", locationModel.getKey());
        bundle.putString("location_address", locationModel.address);
        bundle.putString(TAG_KEY, locationModel.getTag());

        WeatherFragment fragment = new WeatherFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Handler() without a looper binds to the looper of the thread that creates the fragment, so
     * all view updates from results run there.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_WEATHER:
                    bindCurrentWeather((CurrentWeather) msg.obj);
                    hasWeather = true;
                    break;

                case MSG_HOURLY:
                    // Refills the existing list instead of replacing it, because the adapter holds
                    // this list.
                    hourlyItems.clear();
                    hourlyItems.addAll(pendingHourly);
                    // The time zone comes from the first hour. An empty result leaves the previous
                    // time zone in place and leaves the list empty.
                    if (hourlyItems.size() > 0) {
                        location.timeZone = WeatherUtils.toTimeZoneId(hourlyItems.get(0).timeZone);
                        hourlyAdapter.setTimeZoneId(location.timeZone);
                    }
                    hourlyAdapter.notifyDataSetChanged();
                    hasHourly = true;
                    // Rerun after each hourly refill, because the umbrella badge depends on the
                    // rain probability of the first hour.
                    updateUmbrellaWarning();
                    break;

                case MSG_DAILY:
                    dailyItems.clear();
                    dailyItems.addAll(pendingDaily);
                    if (dailyItems.size() > 0) {
                        String timeZone = WeatherUtils.toTimeZoneId(dailyItems.get(0).timeZone);
                        dailyAdapter.setTimeZoneId(timeZone);
                        location.timeZone = timeZone;
                    }
                    dailyAdapter.notifyDataSetChanged();
                    // Rebuilds the chart from the new daily list. Once the chart has laid out,
                    // onChartDrawn feeds its column spacing back into the daily adapter.
                    updateChart();
                    hasDaily = true;
                    break;
            }

            // Runs after every message. Once all three flags are true, every later message repeats
            // this until loadWeatherData clears them again.
            if (hasWeather && hasDaily && hasHourly) {
                if (isHome && getActivity() != null) {
                    ((MainActivity) getActivity()).hideLoading();
                }
                swipeRefreshLayout.setRefreshing(false);
            }
            super.handleMessage(msg);
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views are bound before setupViews, because setupViews and the loaders below use the
        // bound fields.
        View view = inflater.inflate(R.layout.fragment_weather, container, false);

        ButterKnife.bind(this, view);

        prefs = AppPrefs.getInstance();

        setupViews();

        // Starts with an empty model so that location is never null, even when there are no
        // arguments or no saved home location.
        location = new LocationModel();

        if (getArguments() != null) {
            String tag = getArguments().getString(TAG_KEY);
            // A home fragment ignores the location arguments and takes its location from the JSON
            // saved under "home_location_model".
            if (HOME_TAG.equals(tag)) {
                isHome = true;
                String json = AppPrefs.getInstance().getString("home_location_model", null);
                if (!TextUtils.isEmpty(json)) {
                    try {
                        location = NetworkUtils.parseLocation(json);
                        // Sets cacheMode to 1 for the first load. refreshWeather sets it to 0
                        // before a manual reload.
                        location.cacheMode = 1;
                        // With no key, nothing loads here. Data then arrives only once
                        // applyLocation or applyLocationAndReload supplies a location.
                        if (!TextUtils.isEmpty(location.getKey()))
                            loadWeatherData();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Ads load only for a home fragment and only when the user is not premium.
                if (!MyApplication.isPremium) {
                    loadAdvancedNativeAd();
                }
            } else {
                // A non-home fragment rebuilds its location from the values packed by newInstance
                // and loads right away.
                location.setTab(getArguments().getInt("tab_"));
                location.setKey(getArguments().getString("location_key"));
                location.address = getArguments().getString("location_address");
                location.setTag(tag);
                loadWeatherData();
            }
        }

        return view;
    }

    /**
     * Loads a native ad from the Facebook Audience Network library. If that fails, it falls back
     * to loadAdvancedNativeAd. If it succeeds, it binds the ad into the ad container.
     */
    private void loadFacebookNativeAd() {
        facebookNativeAd = new NativeAd(requireContext(), getString(R.string.facebook_native_ad_id));

        facebookNativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onError(Ad loadedAd, AdError adError) {
                Logger.log("WeatherFragment", "Native ad failed to load: " + adError.getErrorMessage());
                loadAdvancedNativeAd();
            }

            @Override
            public void onAdLoaded(Ad loadedAd) {
                // Binds only if the loaded ad is the same object still held in the field, so a
                // callback from an earlier ad object is ignored.
                if (facebookNativeAd != null && facebookNativeAd == loadedAd)
                    bindFacebookNativeAd(facebookNativeAd);
            }

            @Override
            public void onMediaDownloaded(Ad loadedAd) {
            }

            @Override
            public void onAdClicked(Ad loadedAd) {
            }

            @Override
            public void onLoggingImpression(Ad loadedAd) {
            }
        });

        facebookNativeAd.loadAd();
    }

    /**
     * Loads a native banner ad and renders it as a 120-height template. The template has a
     * transparent background, a white title and an accent-coloured button border and text. If
     * loading fails, it falls back to loadAdvancedNativeAd.
     */
    private void loadFacebookTemplateAd() {
        final NativeBannerAd templateAd = new NativeBannerAd(requireContext(), getString(R.string.facebook_native_template_ad_id));


        templateAd.setAdListener(new NativeAdListener() {
            @Override
            public void onError(Ad loadedAd, AdError adError) {
                Logger.log("WeatherFragment", "Native banner ad failed to load: " + adError.getErrorMessage());

                loadAdvancedNativeAd();
            }

            @Override
            public void onAdLoaded(Ad loadedAd) {
                // Uses requireContext through getColor, which throws IllegalStateException if the
                // fragment is detached when the ad arrives.
                final int actionColor = getColor(R.color.colorAccent);
                NativeAdViewAttributes templateStyle = new NativeAdViewAttributes()
                        .setBackgroundColor(0)
                        .setTitleTextColor(Color.WHITE)
                        .setButtonBorderColor(actionColor)
                        .setButtonTextColor(actionColor)
                        .setDescriptionTextColor(getColor(R.color.colorWhite70));
                nativeAdView = NativeBannerAdView.render(requireContext(), templateAd, NativeBannerAdView.Type.HEIGHT_120, templateStyle);

                // Clears the container first, so a later template load replaces the earlier ad
                // instead of stacking a second one.
                flNativeAd.removeAllViews();
                flNativeAd.addView(nativeAdView);
            }

            @Override
            public void onMediaDownloaded(Ad loadedAd) {
            }

            @Override
            public void onAdClicked(Ad loadedAd) {
            }

            @Override
            public void onLoggingImpression(Ad loadedAd) {
            }
        });

        templateAd.loadAd();
    }

    /**
     * Resolves a colour resource against the attached context.
     */
    private int getColor(int colorRes) {
        return ContextCompat.getColor(requireContext(), colorRes);
    }

    /**
     * Hands the ad container, a layout and an ad unit id to NativeAdLoader, which builds and
     * starts the load.
     */
    private void loadAdvancedNativeAd() {
        new NativeAdLoader(getContext()).setContainer(flNativeAd)
                .setLayout(R.layout.layout_ad_native)
                .setAdUnitId(getString(R.string.ad_native_advanced_id))
                .build()
                .load();
    }

    /**
     * Returns once onDestroyView has cleared flNativeAd, so an ad that loads after the view is
     * gone is not bound.
     */
    private void bindFacebookNativeAd(NativeAd nativeAd) {
        if (flNativeAd == null) return;

        // Clears any earlier view registration before the ad is registered against the new layout
        // below.
        nativeAd.unregisterView();

        LayoutInflater inflater = LayoutInflater.from(requireContext());
        LinearLayout adView = (LinearLayout) inflater.inflate(R.layout.layout_facebook_native_ad, flNativeAd, false);
        // Adds to the container without clearing it first, unlike the template path.
        flNativeAd.addView(adView);

        LinearLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
        AdChoicesView adChoicesView = new AdChoicesView(requireContext(), nativeAd, true);
        // Index 0 puts the AdChoices view ahead of anything already in its container.
        adChoicesContainer.addView(adChoicesView, 0);

        // Create native UI using the ad metadata.
        AdIconView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
        MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);
        TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
        TextView nativeAdSponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
        Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

        // Set the Text.
        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdBody.setText(nativeAd.getAdBodyText());
        // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift when
        // an ad has no call to action.
        nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        nativeAdSponsoredLabel.setText(nativeAd.getSponsoredTranslation());

        // Register the views that respond to clicks.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdIcon);
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdBody);
        clickableViews.add(nativeAdSponsoredLabel);
        clickableViews.add(nativeAdCallToAction);
        // The media view is passed separately and is not in the clickable list. Clicks are taken
        // from the icon, title, body, sponsored label and button.
        nativeAd.registerViewForInteraction(adView, nativeAdMedia, nativeAdIcon, clickableViews);
    }

    private void setupViews() {
        // Wraps the label in u tags for an underline. Premium users see the 72-hour label and
        // others the 24-hour label, and updateAdVisibility repeats the same choice.
        textNext24hour.setText(Html.fromHtml("<u>" + getString(MyApplication.isPremium ? R.string._72_hours_next : R.string._24_hours_next) + "</u>"));
        textNext10days.setText(Html.fromHtml("<u>" + getString(R.string.more_details) + "</u>"));
        dailyChart.setListener(this);

        // Fixed blue colour for the pull-to-refresh spinner.
        swipeRefreshLayout.setColorSchemeColors(Color.parseColor("#1976D2"));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshWeather();
            }
        });

        // Both lists and adapters are created here, before any result can arrive, so the handler's
        // clear and addAll always have a list to work on.
        hourlyItems = new ArrayList<>();
        hourlyAdapter = new HourlyShortAdapter(getContext(), hourlyItems);
        rvHourly.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        rvHourly.setAdapter(hourlyAdapter);

        dailyItems = new ArrayList<>();
        dailyAdapter = new DailyShortAdapter(getContext(), dailyItems);
        dailyAdapter.setOnItemClickListener(this);
        rvDaily.setLayoutManager(new LinearLayoutManager(getContext(),
                RecyclerView.HORIZONTAL, false));
        rvDaily.setAdapter(dailyAdapter);
        // Keeps the horizontal daily list out of nested scrolling with its parent.
        rvDaily.setNestedScrollingEnabled(false);

        // The radar page is a generated HTML file in the cache directory. These settings turn on
        // script and DOM storage and allow file and content access for it.
        wbRadar.getSettings().setJavaScriptEnabled(true);
        wbRadar.getSettings().setAllowFileAccess(true);
        wbRadar.getSettings().setAllowContentAccess(true);
        wbRadar.getSettings().setAllowFileAccessFromFileURLs(false);
        wbRadar.getSettings().setDomStorageEnabled(true);
        wbRadar.getSettings().setPluginState(WebSettings.PluginState.ON);

        // Shows the progress bar while a page loads. When the page finishes, it hides the bar and
        // makes the WebView visible again.
        wbRadar.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBarRadar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBarRadar.setVisibility(View.GONE);
                wbRadar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }
        });
    }

    /**
     * Offline, or when the HTML cannot be written, it hides both the WebView and its spinner and
     * returns. Otherwise it writes a wind-overlay page for the location's coordinates to
     * radar.html in the cache directory and loads that file. Each call overwrites the same file.
     */
    public void loadRadarMap() {
        if (!NetworkUtils.isNetworkAvailable(requireContext())) {
            wbRadar.setVisibility(View.INVISIBLE);
            progressBarRadar.setVisibility(View.GONE);
            return;
        }

        final File htmlFile = new File(requireContext().getCacheDir(), "radar.html");

        final String html = WindyMapHtml.buildWindyHtml(
                WindyMapHtml.OVERLAY_WIND,
                location.getLatitude(),
                location.getLongitude()
        );

        if (HtmlFileWriter.writeToFile(requireContext(), htmlFile.getAbsolutePath(), html)) {
            wbRadar.loadUrl("file:///" + htmlFile.getAbsolutePath());
        } else {
            wbRadar.setVisibility(View.INVISIBLE);
            progressBarRadar.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the full radar screen for the current coordinates and address. Offline, it only shows
     * a toast.
     */
    @OnClick(R.id.fl_radar_map)
    public void onRadarClick() {
        if (NetworkUtils.isNetworkAvailable(requireContext())) {
            showContent(RadarFragment.newInstance(location.getLatitude(),
                    location.getLongitude(), location.address));
        } else {
            Toast.makeText(getContext(), R.string.msg_network_not_found, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds one chart point per daily item, indexed by its list position. For example, a day with
     * min -999 and max 20 becomes low 20 and high 20, and a day with both at -999 becomes 0 and 0.
     */
    public void updateChart() {
        ArrayList<DailyChartPoint> items = new ArrayList<>();
        for (int i = 0; i < dailyItems.size(); i++) {
            DailyForecast item = dailyItems.get(i);
            int low = UnitConverter.toDisplayTemperature(item.minTemperature);
            int hi = UnitConverter.toDisplayTemperature(item.maxTemperature);
            // -999 marks a missing temperature; fall back to the other value or zero
            if (low == -999) {
                if (hi == -999) {
                    low = 0;
                    hi = 0;
                } else {
                    low = hi;
                }
            } else if (hi == -999) {
                hi = low;
            }
            items.add(new DailyChartPoint(i, low, hi, item.icon));
        }

        // The points are built first. They are handed to the chart only while the chart view and a
        // context exist, with the chart width taken from the first value of the screen size.
        if (dailyChart == null || getContext() == null) {
            return;
        }

        dailyChart.setData(items, NetworkUtils.getScreenSize(getContext())[0]);
    }

    /**
     * Clears cacheMode before reloading. A home fragment asks MainActivity to reload the home
     * location; others reload directly. Offline, it shows a toast and stops the spinner, because
     * no result will arrive to stop it.
     */
    public void refreshWeather() {
        location.cacheMode = 0;
        if (NetworkUtils.isNetworkAvailable(requireContext())) {
            if (isHome) {
                ((MainActivity) requireActivity()).loadHomeLocation(false);
            } else {
                loadWeatherData();
            }
        } else {
            Toast.makeText(getContext(), R.string.network_not_found, Toast.LENGTH_SHORT).show();
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Only ever hides the ad slot for premium users and never shows it again. It also refreshes
     * the hours label, which depends on the premium state.
     */
    public void updateAdVisibility() {
        if (MyApplication.isPremium) {
            flNativeAd.setVisibility(View.GONE);
        }

        textNext24hour.setText(Html.fromHtml("<u>" + getString(MyApplication.isPremium ? R.string._72_hours_next : R.string._24_hours_next) + "</u>"));
    }

    /**
     * Clears the flags first, so the spinner and loading overlay stay up until all three new
     * results have been bound.
     */
    public void loadWeatherData() {
        hasWeather = false;
        hasDaily = false;
        hasHourly = false;

        // Uses the same "tab_" plus tag key that onDestroy removes, so results are delivered to
        // this fragment under its tag.
        CallbackManager.getInstance().addCallback(this, "tab_" + location.getTag());

        Intent intent = new Intent(getContext(), WeatherService.class);
        // The whole location model, including cacheMode, goes to the service as an intent extra.
        intent.putExtra("LocationModel", location);
        intent.setAction(WeatherService.ACTION_WEATHER_HOME);
        requireActivity().startService(intent);

        // Only the home fragment shows and loads the radar map. Every other fragment hides that
        // section.
        if (isHome) {
            layoutRadarMap.setVisibility(View.VISIBLE);
            loadRadarMap();
        } else {
            layoutRadarMap.setVisibility(View.GONE);
        }
    }

    @SuppressLint("SetTextI18n")
    private void bindCurrentWeather(CurrentWeather weather) {
        if (weather == null) {
            return;
        }

        // Stored before the update methods run, because they all read currentWeather rather than
        // the parameter.
        currentWeather = weather;

        // Sets the time zone before updateDateTime, so the clock shows the location's local time.
        location.timeZone = WeatherUtils.toTimeZoneId(weather.timeZone);

        updateDateTime();
        updateTemperature();

        textWeather.setText(weather.weatherText);

        final int resId = WeatherUtils.getWeatherIconRes(getContext(), weather.weatherIcon, false);
        iconWeather.setImageResource(resId);

        updateWind();

        textHumidity.setText(weather.humidity + "%");

        updateVisibility();

        textCloudCover.setText(weather.cloudCover + "%");
        textUVIndex.setText(weather.uvIndex + "");

        updatePressure();

        // Runs last, because it needs both the current temperature and the hourly list for the
        // umbrella check.
        updateWarnings();
    }

    /**
     * When warnings are off globally, it hides the whole section and leaves the ad slot untouched.
     * Otherwise each badge shows only on the home fragment, with its preference enabled and its
     * threshold met. The defaults are coat at 16 or below, low at 0 or below and high at 35 or
     * above, compared with the raw temperature rather than the converted display value. For
     * example, a temperature of 10 shows only the coat badge.
     */
    public void updateWarnings() {
        if (currentWeather == null) return;

        if (!NetworkUtils.isWarningEnabled()) {
            layoutWarning.setVisibility(View.GONE);
            return;
        }

        // Coat
        if (isHome && prefs.getBoolean("enable_coat", true) &&
                currentWeather.temperature <= prefs.getInt("value_coat_temp", 16)) {
            needCoat.setVisibility(View.VISIBLE);
        } else {
            needCoat.setVisibility(View.GONE);
        }

        // Low temperature
        if (isHome && prefs.getBoolean("enable_low_temp", true) &&
                currentWeather.temperature <= prefs.getInt("value_low_temp", 0)) {
            warningLowTemp.setVisibility(View.VISIBLE);
        } else {
            warningLowTemp.setVisibility(View.GONE);
        }

        // High temperature
        if (isHome && prefs.getBoolean("enable_high_temp", true) &&
                currentWeather.temperature >= prefs.getInt("value_high_temp", 35)) {
            warningHighTemp.setVisibility(View.VISIBLE);
        } else {
            warningHighTemp.setVisibility(View.GONE);
        }

        // Refreshes the umbrella badge before the combined check below, so that check sees all
        // four badges up to date.
        updateUmbrellaWarning();

        // With no badge visible, the section hides and the ad slot can show. With any badge
        // visible, the ad slot is hidden so the warnings take its place.
        if (needUmbrella.getVisibility() == View.GONE &&
                needCoat.getVisibility() == View.GONE &&
                warningHighTemp.getVisibility() == View.GONE &&
                warningLowTemp.getVisibility() == View.GONE) {
            layoutWarning.setVisibility(View.GONE);
            showNativeAd();
        } else {
            layoutWarning.setVisibility(View.VISIBLE);
            flNativeAd.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the ad slot only for non-premium users and never hides it here.
     */
    private void showNativeAd() {
        if (!MyApplication.isPremium) {
            flNativeAd.setVisibility(View.VISIBLE);
        }
    }

    @SuppressLint("SetTextI18n")
    public void updateTemperature() {
        Context context = getContext();
        if (context == null || currentWeather == null) return;

        textTemperature.setText(UnitConverter.toDisplayTemperature(currentWeather.temperature) + "");
        textTempUnit.setText(UnitConverter.getTemperatureUnitLabel(context));
        textTempMinMax.setText(getResources().getString(R.string.max) + " "
                + UnitConverter.toDisplayTemperature(currentWeather.maxTemperature)
                + getResources().getString(R.string._do)
                + " ~ " + getString(R.string.min) + " "
                + UnitConverter.toDisplayTemperature(currentWeather.minTemperature)
                + getString(R.string._do));
        textDewPoint.setText(UnitConverter.toDisplayTemperature(currentWeather.dewPoint) + UnitConverter.getTemperatureUnitLabel(context));
    }

    @SuppressLint("SetTextI18n")
    public void updateUmbrellaWarning() {
        if (hourlyItems.isEmpty()) return;

        final HourlyForecast hour = hourlyItems.get(0);

        if (isHome && prefs.getBoolean("enable_umbrella", true) && hour.rainProbability >= prefs.getInt("value_umbrella", 50)) {
            layoutWarning.setVisibility(View.VISIBLE);
            needUmbrella.setVisibility(View.VISIBLE);
            textRainProbability.setText(getString(R.string.rain_probability) + " " + hour.rainProbability + "%");
            flNativeAd.setVisibility(View.GONE);
        } else {
            needUmbrella.setVisibility(View.GONE);
        }

        if (needUmbrella.getVisibility() == View.GONE
                && needCoat.getVisibility() == View.GONE
                && warningHighTemp.getVisibility() == View.GONE
                && warningLowTemp.getVisibility() == View.GONE) {

            layoutWarning.setVisibility(View.GONE);
            showNativeAd();
        }
    }

    /**
     * Formats visibility through UnitConverter, so the distance unit follows that converter's
     * setting.
     */
    public void updateVisibility() {
        if (currentWeather == null) return;

        textVisibility.setText(UnitConverter.formatDistance(currentWeather.visibility));
    }

    @SuppressLint("SetTextI18n")
    public void updateWind() {
        if (currentWeather == null) return;

        // The plain label is the fallback when getResources throws IllegalStateException, which
        // happens while the fragment is not attached.
        String windLabel = "Wind:";
        try {
            windLabel = getResources().getString(R.string.wind);
        } catch (IllegalStateException ignore) {
        }
        textWind.setText(windLabel + " " +
                currentWeather.windDirection + ", " +
                UnitConverter.formatSpeed(currentWeather.windSpeed));
    }

    /**
     * Formats pressure through UnitConverter, so the shown unit follows that converter's setting.
     */
    public void updatePressure() {
        if (currentWeather == null) return;
        textPressure.setText(UnitConverter.formatPressure(currentWeather.pressure));
    }

    public void refreshDateTime() {
        updateDateTime();
    }

    /**
     * Redraws the hourly rows without changing the list.
     */
    public void notifyHourlyAdapter() {
        hourlyAdapter.notifyDataSetChanged();
    }

    /**
     * Does nothing while the fragment is detached.
     */
    public void showInterstitial() {
        if (getActivity() != null) {
            ((MainActivity) getActivity()).showInterstitial();
        }
    }

    /**
     * Opens the warning settings screen. When it closes, updateWarnings runs again so that new
     * thresholds and switches take effect at once.
     */
    @OnClick(R.id.layout_warning)
    public void onWarningClick() {
        showContent(FeatureSettingFragment.newInstance(new FeatureSettingFragment.CloseListener() {
            @Override
            public void onClose() {
                updateWarnings();
            }
        }));
    }

    /**
     * Does nothing until the location has a key. It shows an interstitial, then opens hourly
     * details for this tab in the location's time zone.
     */
    @OnClick(R.id.layout_next_24_hours)
    public void next24HoursDetails() {
        if (!TextUtils.isEmpty(location.getKey())) {
            showInterstitial();
            showContent(HourlyDetailsFragment.newInstanceForTab(location.getTab(), location.getKey(), location.timeZone));
        }
    }

    /**
     * Same key guard and interstitial as the hourly link, but opens the daily details screen.
     */
    @OnClick(R.id.layout_next_10_days)
    public void next10DayDetails() {
        if (!TextUtils.isEmpty(location.getKey())) {
            showInterstitial();
            showContent(DailyDetailsFragment.newInstance(location.getTab(), location.getKey(), location.timeZone));
        }
    }

    @Override
    public void onDestroyView() {
        // Results already queued would draw on the views that go now.
        handler.removeCallbacksAndMessages(null);
        // Cleared so that bindFacebookNativeAd, which checks this field, skips ads that finish
        // loading after the view is gone.
        flNativeAd = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Unregisters with the same key that loadWeatherData used. With no tag, nothing was
        // registered under a real tag.
        if (location != null && location.getTag() != null) {
            CallbackManager.getInstance().removeCallback("tab_" + location.getTag());
        }
        // Once the handler is null, the callback methods drop any further results.
        handler = null;
        super.onDestroy();
    }

    @Override
    public void onCurrentWeatherLoaded(CurrentWeather weather, LocationModel locationModel) {
        if (handler != null) {
            location = locationModel;
            handler.sendMessage(handler.obtainMessage(MSG_WEATHER, weather));
        }
    }

    @Override
    public void onForecastLoaded(List<DailyForecast> dailyList, LocationModel locationModel) {
        if (handler != null) {
            pendingDaily = dailyList;
            handler.sendEmptyMessage(MSG_DAILY);
        }
    }

    @Override
    public void onHistoricalWeather(List<HistoricalWeather> historyList, LocationModel locationModel) {
    }

    @Override
    public void onWeatherListLoaded(List<HourlyForecast> hourlyList, LocationModel locationModel) {
        if (handler != null) {
            pendingHourly = hourlyList;
            handler.sendEmptyMessage(MSG_HOURLY);
        }
    }

    @Override
    public void onIndicesLoaded(List<WeatherIndex> list, LocationModel locationModel) {

    }

    @Override
    public void onExtraIndices(List<WeatherIndex> list, LocationModel locationModel) {

    }

    @Override
    public void onItemClick(int position) {
        if(System.currentTimeMillis() % 2 == 0) {
            showInterstitial();
        }
        if (position < 0 || position >= dailyItems.size()) return;

        DailyForecast item = dailyItems.get(position);

        showContent(HourlyDetailsFragment.newInstanceForDay(location.getKey(),
                location.timeZone, item.time, position));
    }

    /**
     * Adds the screen on top of layout_main, not in place of it, and puts it on the back stack.
     * commitAllowingStateLoss lets the commit go through even after the activity has saved its
     * state.
     */
    public void showContent(BackNavigationFragment fragment) {
        requireActivity().getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.layout_main, fragment)
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    /**
     * A null model keeps the current location, but the data is reloaded either way.
     */
    public void applyLocation(LocationModel locationModel) {
        if (locationModel != null) {
            location = locationModel;
        }
        loadWeatherData();
    }

    /**
     * Same steps as applyLocation: replace the location when one is given, then reload.
     */
    public void applyLocationAndReload(LocationModel locationModel) {
        if (locationModel != null) {
            location = locationModel;
        }
        loadWeatherData();
    }

    /**
     * Returns while the views or location are missing. With no time zone known yet, it falls back
     * to the device's default zone.
     */
    public void updateDateTime() {
        if (textDate == null || textTime == null || location == null) return;

        if (location.timeZone == null) {
            location.timeZone = TimeZone.getDefault().getID();
        }

        final String timeFormat = NetworkUtils.getTimeFormat();
        final String dateFormat = "EEE, MMM dd";
        textDate.setText(WeatherUtils.formatCurrentTime(location.timeZone,
                dateFormat));
        String timeFull = WeatherUtils.formatCurrentTime(location.timeZone,
                timeFormat);

        // In 24-hour mode the AM/PM view hides. Otherwise the formatted time must contain a space:
        // "10:45 PM" splits into "10:45" for the time view and "PM" for the AM/PM view.
        if (AppPrefs.getInstance().getBoolean("is_24h_format", false)) {
            textAmPm.setVisibility(View.GONE);
            textTime.setText(timeFull);
        } else {
            textAmPm.setVisibility(View.VISIBLE);
            String[] timeSplit = timeFull.split(" ");
            textTime.setText(timeSplit[0]);
            textAmPm.setText(timeSplit[1]);
        }
    }

    @Override
    public void onChartDrawn() {
        dailyAdapter.setItemWidth(dailyChart.getDistance2Cols());
        dailyAdapter.setPoints(dailyChart.getListIconCoords());
        dailyAdapter.notifyDataSetChanged();
    }

    /**
     * Lets callers start or stop the pull-to-refresh spinner, for example around the home reload
     * in MainActivity.
     */
    public void setRefreshing(boolean refreshing) {
        swipeRefreshLayout.setRefreshing(refreshing);
    }
}
