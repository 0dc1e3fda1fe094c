/*
 * Checks how the temperature, unit and prepare-your-day settings change what the weather pages,
 * the persistent notification and a home-screen widget show. launchWithTwoPages writes a saved
 * Tokyo location before launch and waits until both pages show their weather. pages, home and
 * cached then pair each visible page with the cached JSON it was drawn from, so expected values
 * come from the same data. The static back helper is also used by NotificationTest.
 */
package com.dallavan.weather.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;

import com.bstech.weatherlib.models.CurrentWeather;
import com.bstech.weatherlib.utils.WeatherUtils;
import com.dallavan.weather.AppHost;
import com.dallavan.weather.util.AppPrefs;
import com.dallavan.weather.util.UnitConverter;
import com.dallavan.weather.widget.WeatherWidget4x1;
import com.radarscope.weather.forecast.weervoorspelling.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final AppHost host = new AppHost().skipSetup();
    private final AppPrefs prefs = AppPrefs.getInstance();
    /**
     * Set by launchWithTwoPages, and the other helpers use its child fragment manager, so they may
     * only run after that launch.
     */
    private MainFragment main;

    /** Home plus a saved Tokyo page, both with their weather shown. */
    private void launchWithTwoPages() throws Exception {
        try (FileWriter out = new FileWriter(new File(host.app.getFilesDir(), "location_list.json"))) {
            out.write("[{\"location_key\":\"tokyo\",\"location_address\":\"Tokyo, Japan\",\"location_listener_key\":\"t1\"}]");
        }
        host.launch();
        main = (MainFragment) top();
        host.answerPermission(false);
        // The wait needs at least two pages with views, each with non-empty pressure text, which
        // the test takes as the sign its weather is drawn.
        host.waitFor(() -> {
            List<WeatherFragment> pages = pages();
            if (pages.size() < 2) return false;
            for (WeatherFragment page : pages) {
                if (AppHost.text(page.getView(), R.id.text_pressure).isEmpty()) return false;
            }
            return true;
        });
    }

    private List<WeatherFragment> pages() {
        List<WeatherFragment> pages = new ArrayList<>();
        for (Fragment fragment : main.getChildFragmentManager().getFragments()) {
            // Pages without a view are skipped, since a ViewPager may hold fragments whose views
            // are not made or are already gone.
            if (fragment instanceof WeatherFragment && fragment.getView() != null) pages.add((WeatherFragment) fragment);
        }
        return pages;
    }

    private WeatherFragment home() {
        // Home is the page whose location index is 0, so the pager order is not relied on.
        for (WeatherFragment page : pages()) if (page.location.getIndex() == 0) return page;
        throw new AssertionError("no home page");
    }

    private CurrentWeather cached(WeatherFragment page) throws Exception {
        // Home caches under "home" and other pages under their location key; for example, the
        // Tokyo page reads tokyo_current.json.
        String prefix = page.location.getIndex() == 0 ? "home" : page.location.getKey();
        return CurrentWeather.fromJson(WeatherUtils.readFile(
                new File(WeatherUtils.getDataDir(host.app), prefix + "_current.json").getPath()));
    }

    private Fragment top() {
        return host.activity().getSupportFragmentManager().findFragmentById(R.id.layout_main);
    }

    private void click(View root, int id) {
        root.findViewById(id).performClick();
        host.idle();
    }

    /**
     * The unit switches are groups of options, and position picks the child to click, counting
     * from 0.
     */
    private void tap(View root, int switchId, int position) {
        ((ViewGroup) root.findViewById(switchId)).getChildAt(position).performClick();
        host.idle();
    }

    /** The toolbar's back arrow. */
    static void back(View screen) {
        // Every ImageButton child of the toolbar is clicked, so if it held more than one, each
        // would be pressed.
        Toolbar toolbar = screen.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
    }

    /** Drags the bar to progress and lets go, as the user does. */
    static void drag(View root, int id, int progress) {
        SeekBar bar = root.findViewById(id);
        // setProgress alone does not call onStopTrackingTouch, so the release is delivered by hand
        // to the listener the bar holds.
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    static String notificationText(Context context, Notification notification, int id) {
        // Inflates the notification's RemoteViews into a throwaway parent and reads one text view
        // from them.
        return AppHost.text(notification.contentView.apply(context, new FrameLayout(context)), id);
    }

    @Test
    public void temperatureSwitchRedrawsEveryPageAndTheNotification() throws Exception {
        // Enabling the notification before launch puts id 111 up, so the unit change can be
        // checked there too.
        prefs.setBoolean(AppPrefs.PREF_ENABLE_NOTIFICATION, true);
        launchWithTwoPages();
        // Position 0 of the temperature switch is Celsius. Each page must then show its cached
        // value cut to a whole number; for example, 12.7 shows as 12.
        tap(main.getView(), R.id.switch_temperature, 0);

        for (WeatherFragment page : pages()) {
            assertEquals("°C", AppHost.text(page.getView(), R.id.text_temp_unit));
            assertEquals((int) cached(page).temperature + "", AppHost.text(page.getView(), R.id.text_temperature));
        }
        Notification notification = shadowOf((NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(111);
        // Only the start is compared, since the notification text continues after the degree sign
        // and space.
        assertTrue(notificationText(host.app, notification, R.id.text_temperature).startsWith((int) cached(home()).temperature + "° "));
    }

    @Test
    public void unitSettingsRedrawPagesAndWidgetsOnLeaving() throws Exception {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(host.app));
        // The widget is created before launch, so it exists when leaving the unit screen redraws
        // widgets.
        int widget = widgets.createWidget(WeatherWidget4x1.class, R.layout.weather_widget4x1);
        launchWithTwoPages();
        click(main.getView(), R.id.nav_unit_setting);
        View screen = top().getView();
        // The taps pick Celsius, 24-hour time, kilometres, knots, psi and millimetres, and the
        // checks below read each one back on every page.
        tap(screen, R.id.switch_temperature, 0);
        tap(screen, R.id.switch_time_format, 1);
        tap(screen, R.id.switch_distance, 0);
        tap(screen, R.id.switch_speed, 4);
        tap(screen, R.id.switch_pressure, 2);
        tap(screen, R.id.switch_precipitation, 0);
        // Nothing is checked before back, because pages and widgets are expected to redraw only on
        // leaving the screen.
        back(screen);
        host.idle();

        assertTrue(top() instanceof MainFragment);
        assertTrue(prefs.getBoolean(AppPrefs.PREF_IS_MM_UNIT, false));
        for (WeatherFragment page : pages()) {
            CurrentWeather current = cached(page);
            View view = page.getView();
            assertEquals((int) current.temperature + "", AppHost.text(view, R.id.text_temperature));
            assertTrue(AppHost.text(view, R.id.text_time).matches("\\d\\d:\\d\\d"));
            // With 24-hour time the AM/PM text is hidden, and the time reads as two digits, a
            // colon and two digits.
            assertEquals(View.GONE, view.findViewById(R.id.text_am_pm).getVisibility());
            assertEquals((int) current.visibility + " km", AppHost.text(view, R.id.text_visibility));
            assertEquals(UnitConverter.toPsi(current.pressure) + "psi", AppHost.text(view, R.id.text_pressure));
            assertTrue(AppHost.text(view, R.id.text_wind).endsWith(", " + UnitConverter.toKnots(current.windSpeed) + " knots"));
        }
        // The widget shows the home temperature as a whole number with a degree sign and no unit
        // letter.
        assertEquals((int) cached(home()).temperature + "°", AppHost.text(widgets.getViewFor(widget), R.id.text_temperature));
    }

    @Test
    public void prepareYourDayChangesTheWarningsTheHomePageShows() throws Exception {
        // Only the coat warning, for any temperature.
        prefs.setBoolean(AppPrefs.PREF_ENABLE_UMBRELLA, false);
        prefs.setBoolean(AppPrefs.PREF_ENABLE_HIGH_TEMP, false);
        prefs.setBoolean(AppPrefs.PREF_ENABLE_LOW_TEMP, false);
        prefs.setInt(AppPrefs.PREF_VALUE_COAT_TEMP, 1000);
        launchWithTwoPages();
        View page = home().getView();
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_warning).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.need_coat).getVisibility());

        click(page, R.id.ll_warning);
        View screen = top().getView();
        assertTrue(top() instanceof FeatureSettingFragment);
        // Turns the coat warning off and the low-temperature warning on. Dragging to 40 then
        // stores 20, which the screen shows converted to Fahrenheit.
        click(screen, R.id.enable_coat);
        click(screen, R.id.enable_low_temp);
        drag(screen, R.id.sb_low_temp, 40);
        assertEquals(UnitConverter.toFahrenheit(20) + "°", AppHost.text(screen, R.id.value_low_temp));
        back(screen);
        host.idle();

        assertEquals(20, prefs.getInt(AppPrefs.PREF_VALUE_LOW_TEMP, 0));
        // The outcome depends on the cached home temperature. At or below 20, for example 18.5,
        // the low warning and the warning block show; above 20 neither does, since the coat
        // warning is now off.
        boolean cold = cached(home()).temperature <= 20;
        assertEquals(View.GONE, page.findViewById(R.id.need_coat).getVisibility());
        assertEquals(cold ? View.VISIBLE : View.GONE, page.findViewById(R.id.low_temp_warning).getVisibility());
        assertEquals(cold ? View.VISIBLE : View.GONE, page.findViewById(R.id.ll_warning).getVisibility());

        // From the drawer, closing rechecks the home page too.
        click(main.getView(), R.id.nav_prepare);
        screen = top().getView();
        click(screen, R.id.enable_coat);
        back(screen);
        host.idle();
        // Turning the coat warning back on, with its threshold still 1000, makes it show again on
        // the same home page view.
        assertEquals(View.VISIBLE, page.findViewById(R.id.need_coat).getVisibility());
    }
}
