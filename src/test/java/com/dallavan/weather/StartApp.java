/*
 * Runs the app's first start in one Robolectric test and prints what the home page shows. It
 * launches MainActivity through AppHost, clicks Next on the unit setup screen, then answers the
 * location prompt from the grant system property. When granted, it sends a device position taken
 * from the lat and lon properties. It then waits until the weather text is filled, prints the
 * location line and the page's visible texts, and fails if no temperature appears.
 */
package com.dallavan.weather;

import static org.junit.Assert.assertTrue;

import android.view.View;

import com.dallavan.weather.ui.MainActivity;
import com.radarscope.weather.forecast.weervoorspelling.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The app's start command (README): launches MainActivity under Robolectric against the stand-in
 * servers, goes through the first-run unit screen (Next), answers the location permission, and
 * prints the visible texts of the home page once its weather has loaded.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class StartApp {

    @Test
    public void start() {
        AppHost host = new AppHost();
        MainActivity activity = host.launch();
        activity.findViewById(R.id.btn_next).performClick();
        host.idle();
        // Both reads of grant default to false, so a run without -Dgrant refuses the permission
        // and sends no position.
        host.answerPermission(Boolean.parseBoolean(System.getProperty("grant", "false")));
        if (Boolean.getBoolean("grant")) {
            host.sendFix(Double.parseDouble(System.getProperty("lat", "48.8566")),
                    Double.parseDouble(System.getProperty("lon", "2.3522")));
        }
        final View page = activity.findViewById(R.id.view_pager);
        // Weather loads asynchronously, so waitFor polls until the weather text is non-empty. The
        // idle after it lets queued work finish drawing the rest of the page before anything is
        // printed.
        host.waitFor(() -> AppHost.text(page, R.id.text_weather).length() > 0);
        host.idle();
        System.out.println("---- home page ----");
        System.out.println(AppHost.text(activity.findViewById(R.id.layout_main), R.id.text_location));
        for (String text : AppHost.visibleTexts(page)) System.out.println(text);
        // Without this the run would print an empty page and still pass. A missing temperature
        // makes it fail instead.
        assertTrue(AppHost.text(page, R.id.text_temperature).length() > 0);
    }
}
