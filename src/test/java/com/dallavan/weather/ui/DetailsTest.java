/*
 * Checks the detail screens reached from the home page: the hourly list for the coming hours or
 * for one tapped day, and the daily list. Each test opens home with setup skipped and the
 * permission refused, and waits for the daily list and the weather text. It then clicks into a
 * detail screen and reads it as the fragment now in layout_main. Lists fill asynchronously, so
 * their sizes are awaited rather than asserted at once. The ranges depend on the purchase: 24
 * hours and 15 days without it, 72 and 25 after it.
 */
package com.dallavan.weather.ui;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.dallavan.weather.AppHost;
import com.radarscope.weather.forecast.weervoorspelling.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class DetailsTest {

    /** The IP lookup of the stand-in answers Amsterdam. */
    private static final ZoneId HOME_ZONE = ZoneId.of("Europe/Amsterdam");

    /**
     * With skipSetup, each launch goes straight to the main screen instead of the unit setup
     * screen.
     */
    private final AppHost host = new AppHost().skipSetup();

    private View homePage() {
        return host.activity().findViewById(R.id.view_pager);
    }

    private Fragment top() {
        // Detail screens replace the main fragment in layout_main, so this returns whichever
        // screen is currently shown.
        return host.activity().getSupportFragmentManager().findFragmentById(R.id.layout_main);
    }

    private static RecyclerView rows(Fragment details) {
        return details.getView().findViewById(R.id.rv_hourly);
    }

    private static String title(Fragment details) {
        return ((Toolbar) details.getView().findViewById(R.id.toolbar)).getTitle().toString();
    }

    /** The text of a row's view, once the row is drawn. */
    private String rowText(Fragment details, int position, int id) {
        // A RecyclerView only has holders for rows it has laid out, so this waits until the row
        // exists. A position beyond the item count can never satisfy the wait.
        host.waitFor(() -> rows(details).findViewHolderForAdapterPosition(position) != null);
        return AppHost.text(rows(details).findViewHolderForAdapterPosition(position).itemView, id);
    }

    private void openHome() {
        host.launch();
        // Refusing the permission leaves home to the IP lookup. Both the daily list and the
        // weather text are awaited, because the tests click into rows and sections of both.
        host.answerPermission(false);
        host.waitFor(() -> ((RecyclerView) homePage().findViewById(R.id.rv_daily)).getAdapter().getItemCount() > 0
                && AppHost.text(homePage(), R.id.text_weather).length() > 0);
    }

    private static String date(LocalDate day) {
        // The day rows' format: short weekday, short month, then the day of month with two digits,
        // in the default locale.
        return day.format(DateTimeFormatter.ofPattern("EEE, MMM dd", Locale.getDefault()));
    }

    @Test
    public void next24HoursAndATappedDayShowTheirHours() {
        openHome();
        homePage().findViewById(R.id.layout_next_24_hours).performClick();
        host.idle();
        Fragment next = top();
        assertEquals(host.app.getString(R.string.next_24_hours), title(next));
        host.waitFor(() -> rows(next).getAdapter().getItemCount() == 24);

        // Back pops the detail screen, leaving the home page's daily list ready to tap.
        host.activity().onBackPressed();
        host.idle();
        ((RecyclerView) homePage().findViewById(R.id.rv_daily)).findViewHolderForAdapterPosition(0).itemView.performClick();
        host.idle();
        Fragment today = top();
        assertEquals(host.app.getString(R.string.today), title(today));
        // today's hours from midnight, the ones gone by included, each once
        LocalDate day = LocalDate.now(HOME_ZONE);
        // Rows may appear before they hold their final content. Waiting for the first row to read
        // "12:00 AM" ensures the list starts at midnight.
        host.waitFor(() -> rowText(today, 0, R.id.text_date_time).startsWith("12:00 AM"));
        // The count comes from the zone's real midnights. A daylight-saving change day therefore
        // expects 23 or 25 rows, and any other day 24.
        long hours = Duration.between(day.atStartOfDay(HOME_ZONE), day.plusDays(1).atStartOfDay(HOME_ZONE)).toHours();
        assertEquals(hours, rows(today).getAdapter().getItemCount());
        assertEquals("12:00 AM " + date(day), rowText(today, 0, R.id.text_date_time));
    }

    @Test
    public void moreDetailsShowsFifteenDays() {
        openHome();
        homePage().findViewById(R.id.layout_next_10_days).performClick();
        host.idle();
        Fragment days = top();
        assertEquals(host.app.getString(R.string.next_15_days), title(days));
        host.waitFor(() -> rows(days).getAdapter().getItemCount() == 15);
        assertEquals(date(LocalDate.now(HOME_ZONE)), rowText(days, 0, R.id.text_date));
    }

    @Test
    public void afterAPurchaseTheyShow72HoursAnd25Days() {
        openHome();
        // Completes the purchase through the billing client used in tests. After the idle, both
        // detail screens switch to their longer ranges and titles.
        BillingClient.completeTestPurchase("com.top.weather.remove_ads");
        host.idle();
        homePage().findViewById(R.id.layout_next_24_hours).performClick();
        host.idle();
        Fragment next = top();
        assertEquals(host.app.getString(R.string.next_72_hours), title(next));
        host.waitFor(() -> rows(next).getAdapter().getItemCount() == 72);

        host.activity().onBackPressed();
        host.idle();
        homePage().findViewById(R.id.layout_next_10_days).performClick();
        host.idle();
        Fragment days = top();
        assertEquals(host.app.getString(R.string.next_25_days), title(days));
        host.waitFor(() -> rows(days).getAdapter().getItemCount() == 25);
    }
}
