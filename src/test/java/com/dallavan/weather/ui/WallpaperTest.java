/*
 * Drives the main activity's wallpaper dialog under Robolectric and checks where each choice ends
 * up: the stored "wallpaper_number" preference, the main screen image, the manage-locations screen
 * image and placed home-screen widgets. The helpers open the dialog, tap grid cells once their
 * view holders exist, read which resource a drawable came from, and replay the dialog's widget
 * update to a single provider. Device images come back through a faked chooser result whose
 * content Uri is backed by a supplied stream. That lets a test stall the copy, make it fail, or
 * count the file handles it leaves open.
 */
package com.dallavan.weather.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.dallavan.weather.AppHost;
import com.dallavan.weather.util.AppPrefs;
import com.dallavan.weather.util.NetworkUtils;
import com.dallavan.weather.widget.WeatherWidgetBg1;
import com.dallavan.weather.widget.WeatherWidgetBg2;
import com.radarscope.weather.forecast.weervoorspelling.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.Supplier;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {

    private final AppHost host = new AppHost().skipSetup().grantLocation();
    /**
     * One shadow both places widgets, through createWidget, and later hands back the views their
     * providers drew, through getViewFor.
     */
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(host.app));

    private View openDialog() {
        // Idling after the click lets the fragment transaction commit; without it
        // findFragmentByTag can still return null and the cast below would yield a null view.
        host.activity().findViewById(R.id.nav_change_wallpaper).performClick();
        host.idle();
        return ((DialogFragment) host.activity().getSupportFragmentManager().findFragmentByTag("DialogChangeWallpaper")).getView();
    }

    private boolean dialogOpen() {
        // Dismissing the dialog removes the fragment, so a non-null lookup means the dialog is
        // still up.
        return host.activity().getSupportFragmentManager().findFragmentByTag("DialogChangeWallpaper") != null;
    }

    private View item(View dialog, int position) {
        RecyclerView grid = dialog.findViewById(R.id.rv_wallpaper);
        // RecyclerView binds holders only during layout, so this polls until the cell at this
        // adapter position exists before reading it.
        host.waitFor(() -> grid.findViewHolderForAdapterPosition(position) != null);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Values seen in these tests: a bundled index such as 3, -1 after hiding the background, -2
     * for a device image, and 99, the fallback passed here, while nothing has been stored.
     */
    private int stored() {
        return AppPrefs.getInstance().getInt("wallpaper_number", 99);
    }

    private ImageView mainWallpaper() {
        return host.activity().findViewById(R.id.iv_wallpaper);
    }

    private ImageView managerWallpaper() {
        // Navigating to manage locations replaces the visible screen, so callers use this last or
        // press back afterwards, as the first test does before reopening the dialog.
        host.activity().findViewById(R.id.nav_manager_location).performClick();
        host.idle();
        return host.activity().getSupportFragmentManager().findFragmentById(R.id.layout_main).getView().findViewById(R.id.iv_wallpaper);
    }

    private static int resId(ImageView view) {
        // The Robolectric shadow records the resource id the drawable was created from, so a
        // bundled wallpaper is identified without comparing pixels.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** Hands the dialog's last widget update to the named provider only, as the system does. */
    private ImageView widgetWallpaper(Class<? extends BroadcastReceiver> provider, int widgetId) throws Exception {
        Intent update = null;
        // Every broadcast sent so far is scanned, and the last explicit one aimed at this provider
        // class wins, so an older update never hides the newest.
        for (Intent intent : shadowOf(host.app).getBroadcastIntents()) {
            if (intent.getComponent() != null && provider.getName().equals(intent.getComponent().getClassName())) update = intent;
        }
        assertNotNull(update);
        // A fresh provider instance (it needs a public no-argument constructor) draws into the
        // shadow manager, where getViewFor(widgetId) then shows the result.
        provider.newInstance().onReceive(host.app, update);
        return widgets.getViewFor(widgetId).findViewById(R.id.image_wallpaper);
    }

    /** The image chooser's answer: the content behind a picked Uri. */
    private void pick(Supplier<InputStream> content) {
        // This takes the activity's most recent start-for-result, so it must directly follow the
        // tap that opened the chooser.
        Intent chooser = shadowOf(host.activity()).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri picked = Uri.parse("content://media/external/images/1");
        // The supplier runs whenever the app opens the Uri, on whatever thread opens it; that is
        // how one test blocks the copy and another makes the read fail.
        shadowOf(host.app.getContentResolver()).registerInputStreamSupplier(picked, content);
        shadowOf(host.activity()).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
    }

    @Test
    public void bundledWallpaperShowsOnMainScreenManageLocationsAndWidget() throws Exception {
        // The widget is placed before launch so it already exists when the dialog broadcasts the
        // change.
        int widgetId = widgets.createWidget(WeatherWidgetBg1.class, R.layout.weather_widget_bg_1);
        host.launch();
        View dialog = openDialog();
        // Cell position and stored number coincide here: tapping cell 3 stores 3 and shows
        // R.drawable.wallpaper3.
        item(dialog, 3).performClick();
        dialog.findViewById(R.id.btn_done).performClick();
        host.idle();

        assertFalse(dialogOpen());
        assertEquals(3, stored());
        assertEquals(View.VISIBLE, mainWallpaper().getVisibility());
        assertEquals(R.drawable.wallpaper3, resId(mainWallpaper()));
        assertEquals(R.drawable.wallpaper3, resId(widgetWallpaper(WeatherWidgetBg1.class, widgetId)));
        assertEquals(R.drawable.wallpaper3, resId(managerWallpaper()));

        host.activity().onBackPressed();
        dialog = openDialog();
        // After reopening, the check mark follows the stored choice: it is visible on cell 3 only.
        assertEquals(View.VISIBLE, item(dialog, 3).findViewById(R.id.iv_check).getVisibility());
        assertEquals(View.GONE, item(dialog, 0).findViewById(R.id.iv_check).getVisibility());
    }

    @Test
    public void hideBackgroundRemovesIt() throws Exception {
        // Set before launch, so the main screen starts with wallpaper5 and hiding has something to
        // remove.
        AppPrefs.getInstance().setInt("wallpaper_number", 5);
        int widgetId = widgets.createWidget(WeatherWidgetBg2.class, R.layout.weather_widget_bg_2);
        host.launch();
        assertEquals(R.drawable.wallpaper5, resId(mainWallpaper()));
        openDialog().findViewById(R.id.btn_hide_background).performClick();
        host.idle();

        assertFalse(dialogOpen());
        assertEquals(-1, stored());
        assertEquals(View.GONE, mainWallpaper().getVisibility());
        assertEquals(View.GONE, widgetWallpaper(WeatherWidgetBg2.class, widgetId).getVisibility());
        assertEquals(View.GONE, managerWallpaper().getVisibility());
    }

    /** How many of this process's open files are file. */
    private static long openCount(File file) throws IOException {
        // Entries in /proc/self/fd are symlinks to the files the process has open (Linux only).
        // toRealPath resolves any symlinks in the cache path so it compares equal to the kernel's
        // link target.
        Path path = file.toPath().toRealPath();
        try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
            return fds.filter(fd -> {
                try {
                    return path.equals(Files.readSymbolicLink(fd));
                } catch (IOException e) {
                    return false;
                }
            }).count();
        }
    }

    @Test
    public void imageFromTheDeviceBecomesTheWallpaper() throws Exception {
        int widgetId = widgets.createWidget(WeatherWidgetBg1.class, R.layout.weather_widget_bg_1);
        host.launch();
        openDialog().findViewById(R.id.btn_select_image).performClick();
        host.answerPermission(true);
        File png = new File(host.app.getCacheDir(), "photo.png");
        // A 300x600 image, height twice the width, so the scaled result's shape can be checked
        // exactly.
        ImageIO.write(new BufferedImage(300, 600, BufferedImage.TYPE_INT_RGB), "png", png);
        pick(() -> {
            try {
                return new FileInputStream(png);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
        // The copy finishes on a background thread, so the test polls until the dialog has closed.
        host.waitFor(() -> !dialogOpen());

        assertEquals(-2, stored());
        int screenHeight = host.app.getResources().getDisplayMetrics().heightPixels;
        Bitmap shown = ((BitmapDrawable) mainWallpaper().getDrawable()).getBitmap();
        assertEquals(View.VISIBLE, mainWallpaper().getVisibility());
        // The bitmap is scaled to the screen height and keeps the 1:2 ratio, rounded down: with
        // heightPixels 800 the expected string is "400x800". Comparing one string reports both
        // sides on failure.
        assertEquals(screenHeight / 2 + "x" + screenHeight, shown.getWidth() + "x" + shown.getHeight());
        ImageView onWidget = widgetWallpaper(WeatherWidgetBg1.class, widgetId);
        assertEquals(View.VISIBLE, onWidget.getVisibility());
        assertTrue(onWidget.getDrawable() instanceof BitmapDrawable);
        assertEquals(screenHeight, ((BitmapDrawable) managerWallpaper().getDrawable()).getBitmap().getHeight());

        // Reading a picked image leaves it open nowhere.
        for (int i = 0; i < 5; i++) NetworkUtils.readImage(host.app, png.getPath());
        assertEquals(0, openCount(png));
    }

    @Test
    public void rotatingWhileTheImageIsCopiedClosesTheProgressAndKeepsTheApp() throws Exception {
        host.launch();
        openDialog().findViewById(R.id.btn_select_image).performClick();
        host.answerPermission(true);
        File png = new File(host.app.getCacheDir(), "photo.png");
        ImageIO.write(new BufferedImage(300, 600, BufferedImage.TYPE_INT_RGB), "png", png);
        CountDownLatch copying = new CountDownLatch(1);
        pick(() -> {
            try {
                // The latch holds the background copy inside openInputStream, so the progress
                // dialog stays up while the activity is recreated.
                copying.await();
                return new FileInputStream(png);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());

        host.controller.recreate();
        // Destroying the activity must dismiss its progress dialog even though the copy is still
        // pending.
        assertFalse(progress.isShowing());
        copying.countDown();
        // After releasing the latch the test waits for the AsyncTask pool to go idle, then idles
        // the main looper so the result delivery runs against the recreated activity without
        // crashing it.
        host.waitFor(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
        host.idle();
        assertTrue(dialogOpen());
    }

    @Test
    public void cancelledChooserAndUnreadableImageKeepTheWallpaper() {
        host.launch();
        View dialog = openDialog();
        dialog.findViewById(R.id.btn_select_image).performClick();
        host.answerPermission(true);
        Intent chooser = shadowOf(host.activity()).getNextStartedActivityForResult().intent;
        // A cancelled chooser returns no data Intent; the dialog stays open and nothing is stored.
        shadowOf(host.activity()).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        host.idle();
        assertTrue(dialogOpen());

        // Permission was granted earlier, so this second tap goes straight to the chooser without
        // another permission answer.
        dialog.findViewById(R.id.btn_select_image).performClick();
        pick(() -> new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("unreadable");
            }
        });
        // The failure toast is posted when the background copy ends, hence the wait.
        host.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(host.app.getString(R.string.msg_set_background_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(dialogOpen());
        assertEquals(99, stored());
        // With nothing stored, the main wallpaper stays hidden.
        assertEquals(View.GONE, mainWallpaper().getVisibility());
    }

    @Test
    public void deniedStorageOffersTheSettingsAndNoThanksChangesNothing() {
        host.launch();
        View dialog = openDialog();
        dialog.findViewById(R.id.btn_select_image).performClick();
        // Denying storage permission shows an explanation dialog; its positive button opens this
        // app's details page in system settings.
        host.answerPermission(false);
        AlertDialog need = (AlertDialog) ShadowDialog.getLatestDialog();
        need.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.idle();
        Intent settings = shadowOf(host.activity()).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + host.app.getPackageName(), settings.getDataString());

        // Selecting cell 2 and leaving through "no thanks" must store nothing, so the fallback 99
        // remains.
        item(dialog, 2).performClick();
        dialog.findViewById(R.id.text_no_thank).performClick();
        host.idle();
        assertFalse(dialogOpen());
        assertEquals(99, stored());
        assertEquals(View.GONE, mainWallpaper().getVisibility());
    }
}
