/*
 * Static helpers with no state of their own beyond two file names in the app's files directory.
 * loadLocations reads the saved list. parseLocation and toJson turn a single LocationModel into
 * JSON and back using the same keys. saveBackground and loadWallpaperBitmap share background.png.
 * The format getters read the 24-hour setting from AppPrefs on every call, so a changed setting
 * applies from the next format onward.
 */
package com.dallavan.weather.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;

import com.bstech.weatherlib.models.LocationModel;
import com.bstech.weatherlib.utils.WeatherUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers for the network state, the saved locations, the custom wallpaper and display formats.
 */
public class NetworkUtils {

    private static final String LOCATION_LIST_FILE = "location_list.json";
    private static final String BACKGROUND_FILE = "background.png";

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network this is null, which counts as offline.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Reads the list ManagerLocationFragment.saveLocationList writes. Saved locations take the
     * pages after home, so the first one is at position 1. Only the address is saved, and it
     * doubles as the name. The list is empty when nothing was saved.
     */
    public static List<LocationModel> loadLocations(Context context) {
        List<LocationModel> locations = new ArrayList<>();
        File file = new File(context.getFilesDir(), LOCATION_LIST_FILE);
        // A missing file means nothing was saved yet, not an error.
        if (!file.exists()) return locations;
        try {
            JSONArray jsonArray = new JSONArray(WeatherUtils.readFile(file.getAbsolutePath()));
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                LocationModel location = new LocationModel();
                // Absent keys come back as null rather than as an empty string.
                location.setKey(jsonObject.optString("location_key", null));
                location.address = jsonObject.optString("location_address", null);
                location.name = location.address;
                location.setTag(jsonObject.optString("location_listener_key", null));
                location.setPosition(i + 1);
                locations.add(location);
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        return locations;
    }

    /**
     * Reads what toJson writes. index, source, latitude and longitude are required and throw
     * JSONException when absent, while key, name, id, address and time_zone fall back to null.
     */
    public static LocationModel parseLocation(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        LocationModel location = new LocationModel(jsonObject.optString("key", null),
                jsonObject.optString("name", null), jsonObject.optString("id", null), jsonObject.getInt("index"));
        location.address = jsonObject.optString("address", null);
        location.timeZone = jsonObject.optString("time_zone", null);
        location.source = jsonObject.getInt("source");
        location.setLatitude(jsonObject.getDouble("latitude"));
        location.setLongitude(jsonObject.getDouble("longitude"));
        return location;
    }

    public static String toJson(LocationModel location) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // org.json drops a key whose value is null, so a null field written here comes back as
        // null from parseLocation.
        jsonObject.put("key", location.getKey());
        jsonObject.put("name", location.name);
        jsonObject.put("id", location.getId());
        jsonObject.put("index", location.getIndex());
        jsonObject.put("address", location.address);
        jsonObject.put("time_zone", location.timeZone);
        jsonObject.put("source", location.source);
        jsonObject.put("latitude", location.getLatitude());
        jsonObject.put("longitude", location.getLongitude());
        return jsonObject.toString();
    }

    /**
     * Reverse geocodes the position to its city, or null when the geocoder finds none.
     */
    public static String getCityName(Context context, double latitude, double longitude) {
        try {
            // Asks for at most one match; an I/O failure in the geocoder also ends in null.
            List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
            if (addresses != null && !addresses.isEmpty()) {
                // The locality can itself be null even when an address is found.
                return addresses.get(0).getLocality();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The custom wallpaper saved by saveBackground, or null when there is none.
     */
    public static Bitmap loadWallpaperBitmap(Context context) {
        File file = new File(context.getFilesDir(), BACKGROUND_FILE);
        // decodeFile also gives null for a file it cannot decode.
        return file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
    }

    public static void saveBackground(Context context, Bitmap bitmap) throws IOException {
        try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), BACKGROUND_FILE))) {
            // PNG is lossless, so the quality of 100 changes nothing; each save overwrites the
            // file.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Loads the image at path scaled to the screen height.
     */
    public static Bitmap readImage(Context context, String path) {
        // Index 1 of getScreenSize is the height.
        return new BitmapLoader(context).loadBitmap(path, getScreenSize(context)[1]);
    }

    public static boolean containsIndex(int[] indexes, int index) {
        // A linear scan; an empty array gives false.
        for (int i : indexes) {
            if (i == index) return true;
        }
        return false;
    }

    /**
     * Width and height of the display in pixels.
     */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Index 0 is the width and index 1 the height, in the current orientation.
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    /**
     * In 12-hour mode the time and the AM/PM marker are separated by one space.
     */
    public static String getTimeFormat() {
        // The setting defaults to off, so 14:05 formats as "2:05 PM" in an English locale, and as
        // "14:05" once the setting is on.
        return AppPrefs.getInstance().getBoolean(AppPrefs.PREF_IS_24H_FORMAT, false) ? "HH:mm" : "h:mm a";
    }

    public static String getHourFormat() {
        // The minutes are a literal 00, so 14:05 shows as "14:00" in 24-hour mode and as "2 PM"
        // otherwise.
        return AppPrefs.getInstance().getBoolean(AppPrefs.PREF_IS_24H_FORMAT, false) ? "HH:00" : "h a";
    }

    public static String getLocale() {
        // Only the language code, such as "en", with no country.
        return Locale.getDefault().getLanguage();
    }

    /**
     * True while at least one of the four warnings is switched on.
     */
    public static boolean isWarningEnabled() {
        AppPrefs prefs = AppPrefs.getInstance();
        // Each switch defaults to true, so with nothing stored this returns true.
        return prefs.getBoolean(AppPrefs.PREF_ENABLE_UMBRELLA, true) || prefs.getBoolean(AppPrefs.PREF_ENABLE_COAT, true)
                || prefs.getBoolean(AppPrefs.PREF_ENABLE_HIGH_TEMP, true) || prefs.getBoolean(AppPrefs.PREF_ENABLE_LOW_TEMP, true);
    }
}
