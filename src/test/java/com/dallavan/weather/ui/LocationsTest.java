/*
 * Checks the managing of extra places: adding one through search, keeping it across a rebuilt
 * activity, deleting it, and refusing a duplicate. Added places are saved as a JSON array in
 * location_list.json in the files dir. Each place gets a pager page after home and has current,
 * hourly and daily cache files named by its key. Helpers open the manager from the drawer, type
 * into the search screen, and wait until a page's temperature matches its cache.
 */
package com.dallavan.weather.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;

import com.bstech.weatherlib.models.CurrentWeather;
import com.bstech.weatherlib.utils.WeatherUtils;
import com.dallavan.weather.AppHost;
import com.dallavan.weather.util.UnitConverter;
import com.radarscope.weather.forecast.weervoorspelling.R;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
public class LocationsTest {

    private final AppHost host = new AppHost().skipSetup();

    private Fragment top() {
        return host.activity().getSupportFragmentManager().findFragmentById(R.id.layout_main);
    }

    private MainFragment main() {
        // Searches all attached fragments rather than layout_main, because the manager or search
        // screen may be on top while MainFragment stays attached.
        for (Fragment fragment : host.activity().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MainFragment) return (MainFragment) fragment;
        }
        throw new AssertionError("no MainFragment");
    }

    private ViewPager pager() {
        return host.activity().findViewById(R.id.view_pager);
    }

    private static RecyclerView list(Fragment fragment) {
        return fragment.getView().findViewById(R.id.rv_location);
    }

    private View row(RecyclerView list, int position) {
        host.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private File cache(String name) {
        return new File(WeatherUtils.getDataDir(host.app), name);
    }

    private File savedList() {
        return new File(host.app.getFilesDir(), "location_list.json");
    }

    /** Manage locations, from the drawer. */
    private Fragment openManager() {
        host.activity().findViewById(R.id.nav_manager_location).performClick();
        host.idle();
        return top();
    }

    /** Add location, then the name typed into the search screen; the search screen. */
    private Fragment search(Fragment manager, String name) {
        manager.getView().findViewById(R.id.ll_add_location).performClick();
        host.idle();
        Fragment search = top();
        ((SearchView) search.getView().findViewById(R.id.search_view)).setQuery(name, false);
        return search;
    }

    /** Shows the page at position and waits until it shows the weather cached for key. */
    private void waitForPage(int position, String key) {
        pager().setCurrentItem(position);
        // A missing or half-written cache file, or a page without its view yet, throws here and
        // counts as not ready.
        host.waitFor(() -> {
            try {
                File file = cache(key + "_current.json");
                return file.exists() && (UnitConverter.toDisplayTemperature(CurrentWeather.fromJson(
                        WeatherUtils.readFile(file.getPath())).temperature) + "")
                        .equals(AppHost.text(main().getCurrentFragment().getView(), R.id.text_temperature));
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void anAddedPlaceGetsItsPageKeepsItAfterARestartAndDeleteTakesItAway() throws Exception {
        host.launch();
        host.answerPermission(false);
        Fragment manager = openManager();
        // no name starts with "japan": the fallback search finds Tokyo by its country
        Fragment search = search(manager, "japan");
        // Exactly one result: only the fallback search by country matches.
        host.waitFor(() -> list(search).getAdapter().getItemCount() == 1);
        row(list(search), 0).performClick();
        host.idle();
        // Picking a result pops the search screen back to the manager, which lists the new place
        // first.
        assertEquals(manager, top());
        assertEquals("Tokyo, Japan", AppHost.text(row(list(manager), 0), R.id.text_location));
        // Two pages: home, then Tokyo.
        assertEquals(2, pager().getAdapter().getCount());
        waitForPage(1, "tokyo");
        assertEquals("Tokyo, Japan", AppHost.text(main().getView(), R.id.text_location));

        // Builds a new MainActivity without restarting the application, so the second page must
        // come back from location_list.json.
        host.controller = Robolectric.buildActivity(MainActivity.class).setup();
        host.idle();
        assertEquals(2, pager().getAdapter().getCount());
        waitForPage(1, "tokyo");

        manager = openManager();
        row(list(manager), 0).findViewById(R.id.btn_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.idle();
        assertEquals(0, list(manager).getAdapter().getItemCount());
        assertEquals(1, pager().getAdapter().getCount());
        // The saved file stays but now holds an empty array.
        assertEquals(0, new JSONArray(WeatherUtils.readFile(savedList().getPath())).length());
        // Deleting removes the place's three cache files and leaves home's.
        for (String kind : new String[]{"current", "hourly", "daily"}) {
            assertFalse(cache("tokyo_" + kind + ".json").exists());
            assertTrue(cache("home_" + kind + ".json").exists());
        }
    }

    @Test
    public void aPlaceAlreadyListedIsNotAddedTwiceAndItsRowOpensItsPage() throws Exception {
        // The list is seeded before launch so Tokyo is already saved when the app starts.
        String saved = "[{\"location_key\":\"tokyo\",\"location_address\":\"Tokyo, Japan\",\"location_listener_key\":\"1\"}]";
        try (FileWriter writer = new FileWriter(savedList())) {
            writer.write(saved);
        }
        host.launch();
        host.answerPermission(false);
        Fragment manager = openManager();
        // "to" starts Tokyo's name: the first search finds it
        Fragment search = search(manager, "to");
        host.waitFor(() -> list(search).getAdapter().getItemCount() > 0);
        assertEquals("Tokyo, Japan", AppHost.text(row(list(search), 0), R.id.text_location));
        row(list(search), 0).performClick();
        host.idle();
        assertEquals(1, list(manager).getAdapter().getItemCount());
        assertEquals(2, pager().getAdapter().getCount());
        // The saved content is unchanged, so picking a listed place neither adds a second entry
        // nor alters the first.
        assertEquals(saved, WeatherUtils.readFile(savedList().getPath()));

        // Tapping a listed place returns to the main screen with the pager on that place's page.
        row(list(manager), 0).performClick();
        host.idle();
        assertTrue(top() instanceof MainFragment);
        assertEquals(1, pager().getCurrentItem());
        assertEquals("Tokyo, Japan", AppHost.text(main().getView(), R.id.text_location));
    }
}
