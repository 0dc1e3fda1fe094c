/*
 * Runs the main weather screen: a ViewPager with one WeatherFragment page per location, a
 * navigation drawer whose items open screens on top, a temperature-unit toggle and, for
 * non-premium users, a banner ad. setupViews builds the location list from stored locations plus a
 * home entry at index 0, and gives that same list instance to LocationPagerAdapter. Because the
 * list is shared, addLocation, insertLocation and removeLocations edit it in place, and the pager
 * picks up the change when refreshPages calls notifyDataSetChanged. Page fragments are reached
 * only through the adapter's cache. The loops that update pages skip any position that has no
 * cached fragment. Drawer screens are added over R.id.layout_main through showContent, and
 * ManagerLocationFragment reports its edits back through the LocationCallback methods.
 */
package com.dallavan.weather.ui;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dallavan.core.AppUtils;
import com.dallavan.weather.MyApplication;
import com.dallavan.weather.util.AdBanner;
import com.dallavan.weather.util.AppPrefs;
import com.dallavan.weather.util.Logger;
import com.dallavan.weather.util.NetworkUtils;
import com.dallavan.weather.ui.views.toggleswitch.BaseToggleSwitch;
import com.dallavan.weather.ui.views.toggleswitch.ToggleSwitch;
import com.dallavan.weather.widget.WeatherWidget4x1;
import com.dallavan.weather.widget.WeatherWidget4x2;
import com.dallavan.weather.widget.WeatherWidget4x4;
import com.dallavan.weather.widget.WeatherWidgetBg1;
import com.dallavan.weather.widget.WeatherWidgetBg2;
import com.bstech.weatherlib.models.LocationModel;
import com.radarscope.weather.forecast.weervoorspelling.R;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements LocationCallback so that ManagerLocationFragment.newInstance(this) can push inserts,
 * removals and selections back into the pager.
 */
public class MainFragment extends Fragment implements ManagerLocationFragment.LocationCallback {
    @BindView(R.id.drawer_layout)
    DrawerLayout drawerLayout;
    @BindView(R.id.text_location)
    TextView textLocation;
    @BindView(R.id.circle_page_indicator)
    CirclePageIndicator circleIndicator;
    @BindView(R.id.view_pager)
    ViewPager viewPager;
    @BindView(R.id.switch_temperature)
    ToggleSwitch switchTemperature;
    @BindView(R.id.nav_pro_version)
    View proVersion;
    @BindView(R.id.divider_pro_version)
    View dividerProVersion;
    @BindView(R.id.fl_ad_banner)
    FrameLayout flAdBanner;
    /**
     * Pages shown by the pager, in order, with the home location at index 0. The adapter holds
     * this same list object, so it must be changed in place and never reassigned.
     */
    private List<LocationModel> locations;
    private AppPrefs prefs;
    private MainActivity activity;
    private LocationPagerAdapter pagerAdapter;
    /**
     * Stays null when the user is premium at setup time; reloadAds and onDestroy both check for
     * that.
     */
    private AdBanner adController;
    /**
     * Found with findViewById rather than a binding. Each badge stays visible until its drawer
     * item is first opened.
     */
    View newPrepareBadge;
    View newRadarBadge;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_main, container, false);
        // Binding must happen before setupViews, which reads the bound fields.
        ButterKnife.bind(this, v);
        // The cast requires the host to be MainActivity; later handlers call its showInterstitial,
        // retryLocation, showNotification and showPurchaseDialog.
        activity = (MainActivity) getActivity();
        prefs = AppPrefs.getInstance();
        setupViews(v);
        return v;
    }

    private void setupViews(View v) {
        newPrepareBadge = v.findViewById(R.id.text_new_prepare);
        newRadarBadge = v.findViewById(R.id.text_new_radar);
        // Premium users get the pro views hidden and no banner. Everyone else gets a banner built
        // with both ad ids and loaded into flAdBanner.
        if (MyApplication.isPremium) hideProViews();
        else {
            adController = new AdBanner.Builder(requireContext(), flAdBanner)
                    .setFacebookAdId(getString(R.string.facebook_banner_ad_id))
                    .setAdmobAdId(getString(R.string.admob_banner_id))
                    .build();
            adController.load();
        }
        // fix marquee
        textLocation.setSelected(true);

        // Drawer
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(getActivity(),
                drawerLayout,
                R.string.drawer_open,
                R.string.drawer_close) {

            /** Called when a drawer has settled in a completely closed state. */
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }

            /** Called when a drawer has settled in a completely open state. */
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };
        // Registering the toggle lets it follow the drawer's open and close events; onNavClick
        // opens the drawer.
        drawerLayout.addDrawerListener(drawerToggle);

        // Locations
        String curLocation = prefs.getString("cur_location_name", "");
        // A missing name comes back as the empty string and is shown as is; only null falls back
        // to the app name in setLocationName.
        setLocationName(curLocation);
        locations = NetworkUtils.loadLocations(getContext());
        // The home entry is inserted after loading, so each stored location moves one page right.
        // Its null key later routes it to applyLocation rather than applyLocationAndReload in
        // refreshPages.
        locations.add(0, new LocationModel(null, curLocation, WeatherFragment.HOME_TAG, 0));
        // The list is passed by reference, so getCount follows every later edit to locations.
        pagerAdapter = new LocationPagerAdapter(getChildFragmentManager(), locations);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                // When the page's fragment is not cached, the title is not updated either.
                WeatherFragment fragment = getFragmentAt(position);
                if (fragment != null) {
                    // The title follows the page being shown.
                    if (locations.get(position) != null)
                        setLocationName(locations.get(position).name);

                    fragment.updateDateTime();
                }
            }

            @Override public void onPageScrollStateChanged(int state) {}
        });
        // With the limit equal to the page count, the pager keeps every created page instead of
        // destroying pages as the user swipes, so the cache can serve each position.
        viewPager.setOffscreenPageLimit(locations.size());
        circleIndicator.setViewPager(viewPager);

        // Temperature Unit Switch
        switchTemperature.setTogglePadding(16, 12, 16, 12);

        // Position 0 stands for is_celsius_unit true and 1 for false. With no stored value,
        // getBoolean gives false, !false is true, and the toggle starts at 1.
        switchTemperature.setCheckedTogglePosition(!prefs.getBoolean("is_celsius_unit", false) ? 1 : 0);
        switchTemperature.setOnToggleSwitchChangeListener(new BaseToggleSwitch.OnToggleSwitchChangeListener() {
            @Override
            public void onToggleSwitchChanged(int position, boolean isChecked) {
                // The preference is written before applySettings, so the pages redraw with the new
                // unit.
                prefs.setBoolean("is_celsius_unit", position == 0);
                applySettings();
            }

        });
        // Both flags default to true, so the badges show until a drawer handler stores false.
        if (prefs.getBoolean("new_warning_feature", true)) {
            newPrepareBadge.setVisibility(View.VISIBLE);
        }
        if (prefs.getBoolean("new_radar_feature", true)) {
            newRadarBadge.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns null for any position whose fragment was never created or has since been destroyed.
     */
    private WeatherFragment getFragmentAt(int position) {
        return pagerAdapter.getCachedFragment(position);
    }

    public WeatherFragment getCurrentFragment() {
        return getFragmentAt(viewPager.getCurrentItem());
    }


    /**
     * add location in next page
     */
    public void addLocation(LocationModel newLocation) {
        // Appends after every existing page, so the new location becomes the last page.
        locations.add(newLocation);
        refreshPages();
    }

    /**
     * insert location at the given index
     */
    public void insertLocation(int index, LocationModel newLocation) {
        locations.add(index, newLocation);
        refreshPages();
    }

    /**
     * remove locations
     */
    public void removeLocations(int... indexes) {
        // Builds a filtered copy, then refills the shared list in place so the adapter's reference
        // stays valid. Removing by index inside the loop would shift the indexes still to be
        // checked. Example: with four entries and indexes {2}, entries 0, 1 and 3 are kept.
        List<LocationModel> newList = new ArrayList<>();
        for (int i = 0; i < locations.size(); i++) {
            if (NetworkUtils.containsIndex(indexes, i)) {
                Logger.debug("MainFragment", "xoa phan tu: " + i);
                continue;
            } else {
                newList.add(locations.get(i));
            }
        }
        locations.clear();
        locations.addAll(newList);
        refreshPages();
    }

    /**
     * refresh pages after the location list changed
     */
    private void refreshPages() {
        // Each surviving position may now hold a different location after an insert or removal, so
        // the location at that index is pushed into the fragment cached there.
        for (int i = 0; i < locations.size(); i++) {
            if (locations.get(i) != null) {
                WeatherFragment fragment = getFragmentAt(i);
                if (fragment != null) {
                    Logger.info("MainFragment", "pager at " + i + "=" + locations.get(i));
                    // An entry with a null key is passed to applyLocation; any other entry goes to
                    // applyLocationAndReload.
                    if (locations.get(i).getKey() == null)
                        fragment.applyLocation(locations.get(i));
                    else fragment.applyLocationAndReload(locations.get(i));
                }
            }
        }
        // Makes the pager re-read getCount so that added or removed pages appear.
        pagerAdapter.notifyDataSetChanged();
        // The limit is raised or lowered along with the list so every page stays retained.
        viewPager.setOffscreenPageLimit(locations.size());
    }

    public void refreshWeather() {
        // Asks each cached page to fetch its weather again; uncached pages are skipped.
        for (int i = 0; i < locations.size(); i++) {
            if (locations.get(i) != null) {
                WeatherFragment fragment = getFragmentAt(i);
                if (fragment != null)
                    fragment.refreshWeather();
            }
        }
    }

    /**
     * Redraws the temperature-dependent parts of every cached page after the toggle changes. The
     * activity's notification is refreshed only when the user has enabled notifications in prefs.
     */
    public void applySettings() {
        for (int i = 0; i < locations.size(); i++) {
            if (locations.get(i) != null) {
                WeatherFragment fragment = getFragmentAt(i);
                if (fragment != null) {
                    fragment.updateTemperature();
                    fragment.notifyHourlyAdapter();
                    fragment.updateChart();
                }
            }
        }

        if (prefs.getBoolean("enable_notification", false)) {
            activity.showNotification();
        }
    }

    /**
     * Covers the five widget providers. It is called only from the unit-settings callback, so
     * placed widgets redraw with the new units.
     */
    private void updateWidgets() {
        updateWidget(WeatherWidget4x1.class, R.layout.weather_widget4x1);
        updateWidget(WeatherWidget4x2.class, R.layout.weather_widget4x2);
        updateWidget(WeatherWidget4x4.class, R.layout.weather_widget4x4);
        updateWidget(WeatherWidgetBg1.class, R.layout.weather_widget_bg_1);
        updateWidget(WeatherWidgetBg2.class, R.layout.weather_widget_bg_2);
    }

    /**
     * Does nothing when no widget of this provider is placed. Otherwise it pushes an empty
     * RemoteViews of the given layout, then broadcasts ACTION_APPWIDGET_UPDATE with all of that
     * provider's ids so the provider redraws them.
     */
    private void updateWidget(Class<?> cls, int layoutId) {
        Context context = getContext();
        int[] ids = AppWidgetManager.getInstance(context)
                .getAppWidgetIds(new ComponentName(context, cls));
        if (ids.length > 0) {
            RemoteViews remoteViews = new RemoteViews(
                    context.getPackageName(), layoutId);
            ComponentName componentName = new ComponentName(context, cls);
            AppWidgetManager.getInstance(context).updateAppWidget(componentName,
                    remoteViews);

            Intent updateIntent = new Intent(context, cls);
            updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
            context.sendBroadcast(updateIntent);
        }
    }

    /**
     * replace locations[0] by new home location
     */
    public void replaceHomeLocation(LocationModel homeLocation) {
        // Guards against a call made before setupViews has filled the list.
        if (locations == null || locations.isEmpty())
            return;

        // Only the entry changes and the page count stays the same, so the adapter is not
        // notified.
        locations.set(0, homeLocation);

        // scroll to location view
        viewPager.setCurrentItem(0);

        // The fragment for page 0 exists only if that page has been created.
        WeatherFragment fragment = getFragmentAt(0);
        // update the page if its fragment already exists
        if (fragment != null) {
            fragment.applyLocation(homeLocation);
        }

        if (viewPager.getCurrentItem() == 0)
            setLocationName(homeLocation.name);
    }

    /**
     * A null name shows the app name; any other value, including the empty string, is shown as
     * given.
     */
    public void setLocationName(String name) {
        if (name == null)
            textLocation.setText(R.string.app_name);
        else textLocation.setText(name);
    }

    /**
     * Refreshes only the date and time on the page being shown.
     */
    public void refreshCurrentPage() {
        int currentPosition = viewPager.getCurrentItem();
        WeatherFragment fragment = getFragmentAt(currentPosition);
        if (fragment != null) {
            fragment.updateDateTime();
        }
    }

    /**
     * Adds the screen over the main layout rather than replacing it, and puts it on the back stack
     * so Back removes it. commitAllowingStateLoss lets the transaction go through even after state
     * has been saved, but such a transaction is not restored.
     */
    public void showContent(BackNavigationFragment fragment) {
        getActivity().getSupportFragmentManager().beginTransaction()
                .add(R.id.layout_main, fragment)
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    @OnClick(R.id.btn_nav)
    public void onNavClick() {
        // Opens the drawer from the start edge.
        drawerLayout.openDrawer(GravityCompat.START);
    }

    @OnClick(R.id.btn_location)
    public void onLocationClick() {
        // Switches to the home page before asking the activity to detect the location again.
        viewPager.setCurrentItem(0);
        activity.retryLocation();
    }

    @OnClick(R.id.nav_manager_location)
    public void onNavManagerLocation() {
        // The interstitial is requested before the screen is added; the same order is used for the
        // other drawer screens.
        activity.showInterstitial();
        showContent(ManagerLocationFragment.newInstance(this));
        drawerLayout.closeDrawers();
    }

    @OnClick(R.id.nav_notification)
    public void onNavNotification() {
        activity.showInterstitial();
        showContent(NotificationSettingFragment.newInstance());
        drawerLayout.closeDrawers();
    }

    @OnClick(R.id.nav_unit_setting)
    public void onNavUnitSettingClick() {
        activity.showInterstitial();
        // The unit screen affects more values than the toggle does, so this callback also redraws
        // wind, pressure, visibility and the clock. The toggle is re-read from prefs using the
        // same 0/1 mapping.
        showContent(UnitSettingFragment.newInstance(new UnitSettingFragment.ChangeListener() {
            @Override
            public void onUnitsChanged() {
                switchTemperature.setCheckedTogglePosition(!prefs.getBoolean("is_celsius_unit", false) ? 1 : 0);
                for (int i = 0; i < locations.size(); i++) {
                    if (locations.get(i) != null) {
                        WeatherFragment fragment = getFragmentAt(i);
                        if (fragment != null) {
                            fragment.updateTemperature();
                            fragment.refreshDateTime();
                            fragment.updateWind();
                            fragment.updatePressure();
                            fragment.updateVisibility();
                            fragment.notifyHourlyAdapter();
                            fragment.updateChart();
                        }
                    }
                }

                // Widgets are refreshed only here, not when the quick temperature toggle changes.
                updateWidgets();
            }
        }));
        drawerLayout.closeDrawers();
    }

    @OnClick(R.id.nav_radar)
    public void onNavRadarClick() {
        // Radar needs the home location at index 0, so it returns early while there are no
        // locations.
        if (locations == null || locations.isEmpty())
            return;

        // Clears the badge and its flag the first time radar is opened.
        if (prefs.getBoolean("new_radar_feature", true)) {
            prefs.setBoolean("new_radar_feature", false);
            newRadarBadge.setVisibility(View.GONE);
        }
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            // Radar always uses the home location at index 0, whatever page is being shown.
            LocationModel location = locations.get(0);
            showContent(RadarFragment.newInstance(location.getLatitude(), location.getLongitude(), location.name));
        } else {
            Toast.makeText(getContext(), R.string.network_not_found, Toast.LENGTH_SHORT).show();
        }
        drawerLayout.closeDrawers();
    }

    @OnClick(R.id.nav_prepare)
    public void onNavPrepareClick() {
        // Clears the badge and its flag the first time this screen is opened.
        if (prefs.getBoolean("new_warning_feature", true)) {
            prefs.setBoolean("new_warning_feature", false);
            newPrepareBadge.setVisibility(View.GONE);
        }
        activity.showInterstitial();
        showContent(FeatureSettingFragment.newInstance(new FeatureSettingFragment.CloseListener() {
            @Override
            public void onClose() {
                // On close, only the home page's warnings are refreshed.
                WeatherFragment fragment = getFragmentAt(0);
                if (fragment != null)
                    fragment.updateWarnings();
            }
        }));
        drawerLayout.closeDrawers();
    }

    @OnClick(R.id.nav_widgets)
    public void onNavWidgetsClick() {
        activity.showInterstitial();
        showContent(new WidgetsFragment());
        drawerLayout.closeDrawers();
    }

    @OnClick(R.id.nav_rate)
    public void onNavRateClick() {
        // Opens the store page for this app's own package.
        AppUtils.openStorePage(activity, activity.getPackageName());
        drawerLayout.closeDrawers();
    }

    @OnClick(R.id.nav_more_app)
    public void onNavMoreAppClick() {
        // Whether that package is installed decides between showing the more-apps dialog and
        // opening the store page for the package.
        boolean installed = AppUtils.isAppInstalled("com.bsoftstudio.airforce", requireContext());
        if (installed) {
            AppUtils.showMoreApps(requireActivity().getSupportFragmentManager());
        } else {
            AppUtils.openStorePage(requireContext(), "com.bsoftstudio.airforce");
        }
        drawerLayout.closeDrawers();
    }

    @OnClick(R.id.nav_share_app)
    public void onNavShareAppClick() {
        AppUtils.shareApp(activity, activity.getPackageName());
        drawerLayout.closeDrawers();
    }

    @OnClick(R.id.nav_feedback)
    public void onNavFeedback() {
        AppUtils.sendFeedback(activity, getString(R.string.app_name), "feedback@mail.example");
        drawerLayout.closeDrawers();
    }

    @OnClick(R.id.nav_change_wallpaper)
    public void onNavChangeWallpaper() {
        new ChangeWallpaperDialog().show(requireActivity().getSupportFragmentManager(), "DialogChangeWallpaper");
        drawerLayout.closeDrawers();
    }

    @OnClick(R.id.nav_pro_version)
    public void onNavProVersion() {
        // getActivity is null once the fragment is detached; the drawer is closed in either case.
        if (getActivity() != null) {
            ((MainActivity) getActivity()).showPurchaseDialog();
        }
        drawerLayout.closeDrawers();
    }

    @Override
    public void onLocationInserted(LocationModel changed) {
        addLocation(changed);
        // The dot indicator is notified separately so that its dot count follows the new page
        // count.
        circleIndicator.notifyDataSetChanged();
    }

    @Override
    public void onLocationRemoved(LocationModel changed, int position) {
        // Read before removeLocations runs, because the removal changes which page is at each
        // position.
        boolean isViewingRemovedLocation = viewPager.getCurrentItem() == position;
        removeLocations(position);
        // Moves one page left when the page being viewed was removed. Example: removing viewed
        // page 3 shows page 2.
        if (isViewingRemovedLocation) viewPager.setCurrentItem(position - 1);
        circleIndicator.notifyDataSetChanged();
    }

    @Override
    public void onPositionSelected(int position) {
        viewPager.setCurrentItem(position);
    }

    public void reloadAds() {
        // Skipped for premium users and when no banner was built. The old banner views are cleared
        // before loading again.
        if (MyApplication.isPremium || adController == null) return;
        flAdBanner.removeAllViews();
        adController.load();
    }

    /**
     * Returns true only when an open start drawer was closed, so the caller can decide whether
     * Back still needs handling.
     */
    public boolean closeDrawerIfOpen() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawers();
            return true;
        }
        return false;
    }

    public void hideProViews() {
        flAdBanner.setVisibility(View.GONE);
        proVersion.setVisibility(View.GONE);
        dividerProVersion.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        // The banner is released before the fragment itself is destroyed.
        if (adController != null) {
            adController.destroy();
        }
        super.onDestroy();
    }

    /**
     * A FragmentStatePagerAdapter that also records, by position, each WeatherFragment it creates,
     * so the host can reach live pages.
     */
    class LocationPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Keyed by the position as a string. An entry is added in getItem and removed in
         * destroyItem.
         */
        private Map<String, Fragment> fragmentCache;
        private List<LocationModel> locations;

        public LocationPagerAdapter(FragmentManager fm, List<LocationModel> locations) {
            super(fm);
            this.fragmentCache = new HashMap<>();
            this.locations = locations;
        }

        @NonNull
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // Dropping the entry makes getCachedFragment return null for this position until the
            // pager creates the page again.
            fragmentCache.remove(position + "");
        }

        @Override
        public Fragment getItem(int position) {
            // The new fragment is built from whichever location is at this position when the pager
            // asks for it.
            WeatherFragment fragment = WeatherFragment.newInstance(locations.get(position));
            fragmentCache.put(position + "", fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            return locations.size();
        }

        public WeatherFragment getCachedFragment(int position) {
            Fragment fragment = fragmentCache.get(position + "");

            // Returns null when nothing is cached at that position or when the cached fragment is
            // not a WeatherFragment.
            return fragment != null && fragment instanceof WeatherFragment ? (WeatherFragment) fragment : null;
        }
    }
}
