/*
 * Checks the radar map: the WebView preview on the home page, the radar screen reached from it and
 * from the drawer, and that screen's layer picker. The map page is radar.html in the cache
 * directory. loaded checks that the WebView loaded that file, reads it back to check which overlay
 * it sets, and returns its whole text so screens can be compared.
 */
package com.dallavan.weather.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;

import com.bstech.weatherlib.utils.WeatherUtils;
import com.dallavan.weather.AppHost;
import com.radarscope.weather.forecast.weervoorspelling.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class RadarTest {

    private final AppHost host = new AppHost().skipSetup();

    private Fragment top() {
        return host.activity().getSupportFragmentManager().findFragmentById(R.id.layout_main);
    }

    private void click(View root, int id) {
        root.findViewById(id).performClick();
        host.idle();
    }

    private File radarPage() {
        return new File(host.app.getCacheDir(), "radar.html");
    }

    /** The map page the screen's WebView loaded, checked to be the one written for this layer. */
    private String loaded(View screen, String layer) throws Exception {
        WebView web = screen.findViewById(R.id.wb_radar);
        // The WebView's last URL must be exactly this cache file, so a page loaded from anywhere
        // else fails here.
        assertEquals("file:///" + radarPage().getAbsolutePath(), shadowOf(web).getLastLoadedUrl());
        // The page's network scripts get no reach into the app's other files.
        assertFalse(web.getSettings().getAllowFileAccessFromFileURLs());
        String html = WeatherUtils.readFile(radarPage().getPath());
        // The overlay name is matched as it appears in the script line, quotes included.
        assertTrue(html.contains("store.set('overlay', \"" + layer + "\")"));
        return html;
    }

    @Test
    public void radarShowsTheHomeMapFromPreviewAndDrawerWithItsSevenLayers() throws Exception {
        host.launch();
        host.answerPermission(false);
        final View page = host.activity().findViewById(R.id.view_pager);
        host.waitFor(() -> AppHost.text(page, R.id.text_weather).length() > 0);
        String preview = loaded(page, "wind");
        // The home coordinates are matched with their trailing commas, so a longer number with the
        // same start does not pass.
        assertTrue(preview.contains("lat: 52.3676,") && preview.contains("lon: 4.9041,"));

        click(page, R.id.tv_overlay_web_radar);
        View screen = top().getView();
        assertTrue(top() instanceof RadarFragment);
        assertEquals("Amsterdam, Netherlands", AppHost.text(screen, R.id.text_location));
        // Opening the full screen from the preview must write exactly the same page text the
        // preview had.
        assertEquals(preview, loaded(screen, "wind"));

        int[] entries = {R.id.ll_layer_rain, R.id.ll_layer_temperature, R.id.ll_layer_cloud, R.id.ll_layer_waves,
                R.id.ll_layer_currents, R.id.ll_layer_pressure, R.id.ll_layer_wind};
        // Parallel to entries: clicking entries[i] must write layers[i], and each pick also hides
        // the layer list.
        String[] layers = {"rain", "temp", "clouds", "waves", "currents", "pressure", "wind"};
        for (int i = 0; i < entries.length; i++) {
            click(screen, R.id.btn_layer);
            assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_layers).getVisibility());
            click(screen, entries[i]);
            assertEquals(View.GONE, screen.findViewById(R.id.ll_layers).getVisibility());
            // The coordinates stay the home ones while only the layer changes.
            assertTrue(loaded(screen, layers[i]).contains("lat: 52.3676,"));
        }
        click(screen, R.id.btn_back);
        assertTrue(top() instanceof MainFragment);

        // The loop ended on wind, so reopening from the drawer must give the preview's exact page
        // again.
        click(host.activity().findViewById(R.id.layout_main), R.id.nav_radar);
        screen = top().getView();
        assertTrue(top() instanceof RadarFragment);
        assertEquals("Amsterdam, Netherlands", AppHost.text(screen, R.id.text_location));
        assertEquals(preview, loaded(screen, "wind"));
    }
}
