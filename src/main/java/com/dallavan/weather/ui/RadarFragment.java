/*
 * Shows a weather map for one location inside a WebView, with an ad banner for non-premium users
 * and a panel for switching the map overlay. newInstance puts the coordinates and name in the
 * argument bundle. onCreateView binds the views, and initContent reads the arguments back into
 * latitude and longitude, configures the WebView and loads the wind layer. Each later layer choice
 * goes through loadRadarLayer, which rebuilds the map page for the stored coordinates, rewrites it
 * to one cache file and reloads it, so the coordinates must be read before any layer is loaded.
 */
package com.dallavan.weather.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dallavan.core.BannerAdLoader;
import com.dallavan.weather.MyApplication;
import com.dallavan.weather.util.HtmlFileWriter;
import com.dallavan.weather.util.WindyMapHtml;
import com.google.android.gms.ads.AdSize;
import com.radarscope.weather.forecast.weervoorspelling.R;

import java.io.File;

public class RadarFragment extends BackNavigationFragment {

    private static final String RADAR_LAT_KEY = "radar_lat";
    private static final String RADAR_LNG_KEY = "radar_lng";
    private static final String LOCATION_NAME_KEY = "location_name";

    @BindView(R.id.text_location)
    TextView textLocation;
    @BindView(R.id.wb_radar)
    WebView wbRadar;
    @BindView(R.id.progress_bar_radar)
    ProgressBar progressBar;
    @BindView(R.id.fl_ad_banner)
    FrameLayout flAdBanner;
    @BindView(R.id.ll_layers)
    View layoutLayers;

    private double latitude;
    private double longitude;

    /**
     * The values go in the arguments bundle rather than in fields so they survive the framework
     * recreating the fragment through its no-argument constructor.
     */
    public static RadarFragment newInstance(double latitude, double longitude, String locationName) {
        Bundle bundle = new Bundle();
        bundle.putDouble(RADAR_LAT_KEY, latitude);
        bundle.putDouble(RADAR_LNG_KEY, longitude);
        bundle.putString(LOCATION_NAME_KEY, locationName);
        RadarFragment fragment = new RadarFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_radar, container, false);
        // Binding has to come before initContent, because initContent writes to the bound views.
        ButterKnife.bind(this, view);
        initContent();
        return view;
    }

    private void initContent() {
        // Without arguments nothing is set up: the coordinates stay 0.0, no banner or text is set
        // and no page is loaded.
        if (getArguments() == null) {
            return;
        }
        latitude = getArguments().getDouble(RADAR_LAT_KEY);
        longitude = getArguments().getDouble(RADAR_LNG_KEY);
        String locationName = getArguments().getString(LOCATION_NAME_KEY);

        if (!MyApplication.isPremium) {
            // Load banner ad
            BannerAdLoader.with(getContext(), flAdBanner)
                    .setAdSize(AdSize.BANNER)
                    .setAdUnitId(getString(R.string.admob_banner_id))
                    .load();
        }

        // Init view
        textLocation.setSelected(true);
        textLocation.setText(locationName);

        // Init wbRadar settings
        wbRadar.getSettings().setJavaScriptEnabled(true);
        // The map page is a file written to the cache directory and opened by a file path, so file
        // access has to stay on for it to load; its scripts come from the network and may not
        // read other files through file URLs.
        wbRadar.getSettings().setAllowFileAccess(true);
        wbRadar.getSettings().setAllowContentAccess(true);
        wbRadar.getSettings().setAllowFileAccessFromFileURLs(false);
        // Lets the page's scripts use DOM storage such as localStorage.
        wbRadar.getSettings().setDomStorageEnabled(true);
        wbRadar.getSettings().setPluginState(WebSettings.PluginState.ON);

        // Wind is the layer shown first; the other overlays replace it only when a layer row is
        // clicked.
        loadRadarLayer(WindyMapHtml.OVERLAY_WIND);
    }

    private void loadRadarLayer(String layer) {
        // Any layer pick closes the layer panel, so choosing a row both switches the map and hides
        // the list.
        layoutLayers.setVisibility(View.GONE);
        // Write the map html to the cache and load it in the WebView
        File file = new File(getContext().getCacheDir(), "radar.html");
        // Every call writes to the same radar.html, so the page for the previous layer is
        // overwritten before the new load starts.
        String html = WindyMapHtml.buildWindyHtml(layer, latitude, longitude);
        HtmlFileWriter.writeToFile(getContext(), file.getAbsolutePath(), html);

        wbRadar.loadUrl("file:///" + file.getAbsolutePath());
        // A new client replaces the previous one on every call. It shows the progress bar when a
        // page starts loading and hides it when loading finishes.
        wbRadar.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    @OnClick(R.id.btn_back)
    public void onBackClick() {
        goBack();
    }

    @OnClick(R.id.btn_layer)
    public void onLayerClick() {
        // Any state other than VISIBLE, such as gone or invisible, opens the panel, and a visible
        // panel is closed.
        if (layoutLayers.getVisibility() != View.VISIBLE) {
            layoutLayers.setVisibility(View.VISIBLE);
        } else {
            layoutLayers.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.ll_layers)
    public void onLayersClick() {
        // Tapping the panel container outside a layer row closes it without changing the layer.
        layoutLayers.setVisibility(View.GONE);
    }

    /**
     * These layer handlers differ only in the overlay constant they pass to loadRadarLayer.
     */
    @OnClick(R.id.ll_layer_wind)
    public void onLayerWindClick() {
        loadRadarLayer(WindyMapHtml.OVERLAY_WIND);
    }

    @OnClick(R.id.ll_layer_rain)
    public void onLayerRainClick() {
        loadRadarLayer(WindyMapHtml.OVERLAY_RAIN);
    }

    @OnClick(R.id.ll_layer_temperature)
    public void onLayerTempClick() {
        loadRadarLayer(WindyMapHtml.OVERLAY_TEMP);
    }

    @OnClick(R.id.ll_layer_cloud)
    public void onLayerCloudClick() {
        loadRadarLayer(WindyMapHtml.OVERLAY_CLOUDS);
    }

    @OnClick(R.id.ll_layer_waves)
    public void onLayerWavesClick() {
        loadRadarLayer(WindyMapHtml.OVERLAY_WAVES);
    }

    @OnClick(R.id.ll_layer_currents)
    public void onLayerCurrentsClick() {
        loadRadarLayer(WindyMapHtml.OVERLAY_CURRENTS);
    }

    @OnClick(R.id.ll_layer_pressure)
    public void onLayerPressureClick() {
        loadRadarLayer(WindyMapHtml.OVERLAY_PRESSURE);
    }
}
