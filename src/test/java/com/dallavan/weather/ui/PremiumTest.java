/*
 * Checks the pro-version offer and what a purchase changes, through the drawer entry, the billing
 * client and the dialogs shown after returns from the location manager. backFromManageLocations is
 * the step the offer counts: it opens the manager from the drawer and presses back. The offer
 * tests count how many such returns pass before a dialog appears. State lives in the static
 * MyApplication.isPremium and in the AppPrefs keys is_premium, display_count and
 * last_interval_time.
 */
package com.dallavan.weather.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.dallavan.weather.AppHost;
import com.dallavan.weather.MyApplication;
import com.dallavan.weather.util.AppPrefs;
import com.radarscope.weather.forecast.weervoorspelling.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PremiumTest {

    private final AppHost host = new AppHost().skipSetup();

    private int visibility(int id) {
        return host.activity().findViewById(id).getVisibility();
    }

    private void backFromManageLocations() {
        host.activity().findViewById(R.id.nav_manager_location).performClick();
        host.idle();
        host.activity().onBackPressed();
        host.idle();
    }

    @Test
    public void drawerOfferShowsTheStorePriceAndTheStoreLeavesItUnpaid() {
        host.launch();
        host.activity().findViewById(R.id.nav_pro_version).performClick();
        host.idle();
        Dialog offer = ShadowDialog.getLatestDialog();
        // The buy text carries the store price, and the second text the former price. The bitwise
        // test reads the strike-through bit out of the paint flags.
        assertEquals("Buy $1.99", ((TextView) offer.findViewById(R.id.text_price)).getText().toString());
        TextView former = offer.findViewById(R.id.text_price_def);
        assertEquals("$3.99", former.getText().toString());
        assertTrue((former.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);

        // Pressing buy closes the offer. With no purchase completed, neither the static flag nor
        // the stored flag turns on, and the drawer entry stays.
        offer.findViewById(R.id.text_price).performClick();
        host.idle();
        assertFalse(offer.isShowing());
        assertFalse(MyApplication.isPremium);
        assertFalse(AppPrefs.getInstance().getBoolean("is_premium", false));
        assertEquals(View.VISIBLE, visibility(R.id.nav_pro_version));
    }

    @Test
    public void completedPurchaseHidesProViewsAndEndsTheOffers() {
        host.launch();
        assertEquals(View.VISIBLE, visibility(R.id.fl_ad_banner));
        // Reports a finished purchase of this product id. Once the main thread idles, the ad
        // banner and both pro drawer views must be gone.
        BillingClient.completeTestPurchase("com.top.weather.remove_ads");
        host.idle();
        assertTrue(MyApplication.isPremium);
        assertTrue(AppPrefs.getInstance().getBoolean("is_premium", false));
        assertEquals(View.GONE, visibility(R.id.fl_ad_banner));
        assertEquals(View.GONE, visibility(R.id.nav_pro_version));
        assertEquals(View.GONE, visibility(R.id.divider_pro_version));

        // Once premium, three returns that would otherwise bring the offer show no dialog. They
        // also leave display_count unset, which reads as the default of 1.
        for (int i = 0; i < 3; i++) backFromManageLocations();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(1, AppPrefs.getInstance().getInt("display_count", 1));
    }

    @Test
    public void everyThirdBackOffersItUntilDeclinedThenWaitsThreeDays() {
        host.launch();
        backFromManageLocations();
        backFromManageLocations();
        assertNull(ShadowDialog.getLatestDialog());
        // The third return shows the offer, and display_count then reads 4.
        backFromManageLocations();
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        assertNotNull(offer.findViewById(R.id.text_price));
        assertEquals(4, AppPrefs.getInstance().getInt("display_count", 0));

        offer.findViewById(R.id.text_no_thank).performClick();
        assertFalse(offer.isShowing());
        // After the decline, three more returns show nothing new: the latest dialog is still the
        // closed offer and the count is unchanged.
        for (int i = 0; i < 3; i++) backFromManageLocations();
        assertEquals(offer, ShadowDialog.getLatestDialog());
        assertEquals(4, AppPrefs.getInstance().getInt("display_count", 0));

        // Sets last_interval_time to 3 × 24 × 3600 × 1000 = 259,200,000 ms before now. The offer
        // then comes back on the third return, as a new dialog.
        AppPrefs.getInstance().setLong("last_interval_time", System.currentTimeMillis() - 3L * 24 * 3600 * 1000);
        backFromManageLocations();
        backFromManageLocations();
        assertEquals(offer, ShadowDialog.getLatestDialog());
        backFromManageLocations();
        assertTrue(ShadowDialog.getLatestDialog() != offer && ShadowDialog.getLatestDialog().isShowing());
    }
}
