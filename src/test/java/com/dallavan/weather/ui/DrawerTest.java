/*
 * Checks the navigation drawer's items and the back key. click idles the main looper and returns
 * the next activity Robolectric recorded as started, so link items are checked by the Intent they
 * fire. The back test runs the drawer's slide frame by frame, then walks from the open drawer to a
 * pushed screen, to the main screen, to the exit dialog. Back on the setup screen is tested on its
 * own.
 */
package com.dallavan.weather.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;

import com.dallavan.weather.AppHost;
import com.radarscope.weather.forecast.weervoorspelling.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    private final AppHost host = new AppHost();

    private Intent click(int id) {
        host.activity().findViewById(id).performClick();
        host.idle();
        // Returns null when the click started no activity; the more-apps test relies on this.
        return shadowOf(host.app).getNextStartedActivity();
    }

    /** Runs the drawer's slide as the screen would, a frame at a time. */
    private void drawFrames() {
        // DrawerLayout moves the drawer while it is drawn, so idling the looper alone never
        // finishes the slide. Twenty 50 ms steps, each drawing into an offscreen 100×100 bitmap,
        // give a second of frames.
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            host.activity().getWindow().getDecorView().draw(canvas);
        }
    }

    @Test
    public void rateMoreAppsShareAndFeedbackOpenTheirPages() {
        MainActivity activity = host.skipSetup().launch();
        String pkg = activity.getPackageName();
        // Clears activities recorded during startup, so the first getNextStartedActivity returns
        // the rate Intent.
        shadowOf(host.app).clearNextStartedActivities();

        Intent rate = click(R.id.nav_rate);
        assertEquals("market://details?id=" + pkg, rate.getDataString());
        assertEquals("market://details?id=com.bsoftstudio.airforce", click(R.id.nav_more_app).getDataString());
        // Share and feedback go through a chooser, so the Intent to check is the one inside
        // EXTRA_INTENT.
        Intent share = click(R.id.nav_share_app).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(pkg));
        Intent mail = click(R.id.nav_feedback).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@mail.example", mail.getDataString());
    }

    @Test
    public void moreAppsOffersTheListWhenTheFlagshipIsInstalled() {
        PackageInfo flagship = new PackageInfo();
        flagship.packageName = "com.bsoftstudio.airforce";
        // With this package installed, More apps starts no activity and adds the more_apps
        // fragment instead.
        shadowOf(host.app.getPackageManager()).installPackage(flagship);
        MainActivity activity = host.skipSetup().launch();
        shadowOf(host.app).clearNextStartedActivities();
        assertNull(click(R.id.nav_more_app));
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("more_apps").isAdded());
    }

    @Test
    public void backClosesTheDrawerThenPopsTheScreenThenAsksToExit() {
        MainActivity activity = host.skipSetup().launch();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        activity.findViewById(R.id.btn_nav).performClick();
        drawFrames();
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        activity.onBackPressed();
        drawFrames();
        // isDrawerVisible is stricter than isDrawerOpen: the drawer must be fully off screen, not
        // just closing.
        assertFalse(drawer.isDrawerVisible(GravityCompat.START));
        // The first back only closes the drawer; no exit dialog appears.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        activity.findViewById(R.id.nav_manager_location).performClick();
        host.idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.layout_main) instanceof ManagerLocationFragment);
        activity.onBackPressed();
        host.idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.layout_main) instanceof MainFragment);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Clears any finishing flag, so the isFinishing checks below reflect only this back press.
        shadowOf(activity).resetIsFinishing();
        activity.onBackPressed();
        host.idle();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        // Showing the dialog does not finish the activity; only confirming it does.
        assertFalse(activity.isFinishing());
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backOnTheSetupScreenFinishes() {
        MainActivity activity = host.launch();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.layout_main) instanceof SetupUnitValueFragment);
        // There is no idle before the check: back on the setup screen finishes at once, with no
        // dialog.
        shadowOf(activity).resetIsFinishing();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
