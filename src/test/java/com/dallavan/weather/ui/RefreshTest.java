/*
 * Checks pull-to-refresh on the weather pages and the messages shown when the weather services or
 * the network are unavailable. page finds the MainFragment and takes its current pager page, so
 * every helper follows whichever page is in front. Cached weather sits in the data directory as a
 * file named after the location key plus _current.json, with "home" for the home page. Deleting
 * that file and waiting for it to return shows that a fetch happened.
 */
package com.dallavan.weather.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;

import com.bstech.weatherlib.utils.WeatherUtils;
import com.dallavan.weather.AppHost;
import com.dallavan.weather.util.AppPrefs;
import com.radarscope.weather.forecast.weervoorspelling.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class RefreshTest {

    private final AppHost host = new AppHost().skipSetup();

    private View page() {
        // Searches all fragments rather than the main container, so the page can still be found
        // when another fragment sits in layout_main.
        for (Fragment fragment : host.activity().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MainFragment) return ((MainFragment) fragment).getCurrentFragment().getView();
        }
        throw new AssertionError("no MainFragment");
    }

    private Fragment top() {
        return host.activity().getSupportFragmentManager().findFragmentById(R.id.layout_main);
    }

    private SwipeRefreshLayout swipe() {
        return page().findViewById(R.id.swipe_refresh_layout);
    }

    private File cache(String name) {
        return new File(WeatherUtils.getDataDir(host.app), name);
    }

    private void waitForWeather() {
        // The page counts as loaded only when the daily list has rows and the current weather text
        // is filled.
        host.waitFor(() -> ((RecyclerView) page().findViewById(R.id.rv_daily)).getAdapter().getItemCount() > 0
                && AppHost.text(page(), R.id.text_weather).length() > 0);
    }

    /**
     * A pull far enough down: the spinner shows and, when its animation ends, the layout calls its
     * listener. Robolectric runs no view animation to its end, so the listener is called here.
     */
    private static void pull(SwipeRefreshLayout layout) throws Exception {
        layout.setRefreshing(true);
        // mListener is a private field of SwipeRefreshLayout. If the library renames it,
        // getDeclaredField throws NoSuchFieldException and every pull fails.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** Pulls the page shown and waits until its weather is fetched again and the spinner stops. */
    private void pullReloads(String key) throws Exception {
        File current = cache(key + "_current.json");
        // The delete must succeed, so the file had to exist. The wait below ends only after a new
        // fetch writes the file again and the spinner is off.
        assertTrue(current.delete());
        pull(swipe());
        host.waitFor(() -> current.exists() && !swipe().isRefreshing());
    }

    @Test
    public void pullingHomeOrAnAddedPlaceFetchesItsWeatherAgain() throws Exception {
        // Writing location_list.json before launch adds a second page for the key tokyo, whose
        // cache file is tokyo_current.json.
        try (FileWriter writer = new FileWriter(new File(host.app.getFilesDir(), "location_list.json"))) {
            writer.write("[{\"location_key\":\"tokyo\",\"location_address\":\"Tokyo, Japan\",\"location_listener_key\":\"1\"}]");
        }
        host.launch();
        host.answerPermission(false);
        waitForWeather();
        pullReloads("home");

        ((ViewPager) host.activity().findViewById(R.id.view_pager)).setCurrentItem(1);
        // Page 1 becomes the current page, so page, swipe and pullReloads now act on Tokyo.
        waitForWeather();
        pullReloads("tokyo");
    }

    @Test
    public void pullingHomeWithTheServicesDownStopsAndSaysSo() throws Exception {
        host.launch();
        host.answerPermission(false);
        waitForWeather();
        // Clears the stored time and points WeatherUtils' host at a local address the test expects
        // to refuse the connection, so the pull's requests fail.
        AppPrefs.getInstance().setLong("last_time_get_home_location", 0L);
        System.setProperty(WeatherUtils.HOST_PROPERTY, "http://127.0.0.1:1");

        pull(swipe());
        // The spinner must stop even though the fetch failed, and the failure is reported in a
        // dialog rather than a toast.
        host.waitFor(() -> !swipe().isRefreshing());
        assertTrue(AppHost.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(host.app.getString(R.string.msg_no_data)));
    }

    @Test
    public void withoutANetworkEachScreenSaysSo() throws Exception {
        String message = host.app.getString(R.string.network_not_found);
        host.launch();
        host.answerPermission(false);
        waitForWeather();
        ConnectivityManager connectivity = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the shadow ConnectivityManager report no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // With the home cache deleted, its absence after the pull proves no fetch was made.
        assertTrue(cache("home_current.json").delete());

        pull(swipe());
        host.idle();
        // The pull ends at once with the no-network toast and the spinner off.
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        assertFalse(swipe().isRefreshing());
        assertFalse(cache("home_current.json").exists());

        // a day's hours are not asked for
        ShadowToast.reset();
        ((RecyclerView) page().findViewById(R.id.rv_daily)).findViewHolderForAdapterPosition(1).itemView.performClick();
        // Tapping the second day's row opens the hourly screen, which gives the same toast and an
        // empty list.
        host.idle();
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((RecyclerView) top().getView().findViewById(R.id.rv_hourly)).getAdapter().getItemCount());
        host.activity().onBackPressed();
        host.idle();

        // nor places
        ShadowToast.reset();
        host.activity().findViewById(R.id.nav_manager_location).performClick();
        host.idle();
        top().getView().findViewById(R.id.ll_add_location).performClick();
        host.idle();
        ((SearchView) top().getView().findViewById(R.id.search_view)).setQuery("to", false);
        host.idle();
        // Typing a query into the place search triggers the same check, and no results are listed.
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((RecyclerView) top().getView().findViewById(R.id.rv_location)).getAdapter().getItemCount());

        // and a start says so in a dialog
        host.grantLocation().controller = Robolectric.buildActivity(MainActivity.class).setup();
        host.idle();
        assertTrue(AppHost.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(message));
    }
}
