/*
 * Gives the library one shared pool of daemon worker threads, a blocking HTTP GET, and a file
 * cache that load combines with it: a fresh cache first when asked, then the network, then any
 * stale copy. The other helpers turn the service's time zones, temperatures and icon codes into
 * values the UI uses. The pool is the only state held here; the cache lives in files named by
 * getCacheFile.
 */
package com.bstech.weatherlib.utils;

import android.content.Context;

import com.bstech.weatherlib.models.LocationModel;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Time, icon, file and HTTP helpers of the weather library.
 */
public class WeatherUtils {

    /**
     * System property that, when set (e.g. "http://127.0.0.1:8123"), replaces the scheme, host and
     * port of every URL readUrl fetches.
     */
    public static final String HOST_PROPERTY = "weatherlib.host";

    /** Age below which a cached answer serves a location whose cacheMode is 1. */
    private static final long FRESH_MILLIS = 30 * 60 * 1000L;

    /**
     * A cached pool starts a thread for a task when none is idle and reuses idle ones; daemon
     * threads never keep the process from exiting.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "weatherlib");
            thread.setDaemon(true);
            return thread;
        }
    });

    /** Runs work off the main thread. */
    public static void execute(Runnable work) {
        EXECUTOR.execute(work);
    }

    /** The one folder that holds the cached answers of the weather service. */
    public static File getDataDir(Context context) {
        // mkdirs runs on every call so the folder exists before any cache write; its result is
        // ignored because it is false when the folder already exists.
        File dir = new File(context.getFilesDir(), "weather");
        dir.mkdirs();
        return dir;
    }

    /**
     * The cache file of one kind ("current", "hourly" or "daily") of answer for a location:
     * home_&lt;kind&gt;.json for the home location (index 0), else &lt;key&gt;_&lt;kind&gt;.json. Null for a
     * location with no key.
     */
    public static File getCacheFile(Context context, LocationModel location, String kind) {
        // Index 0 wins over the key, so the home location always uses the home_ files; key "abc"
        // at index 2 with kind "daily" gives abc_daily.json.
        String prefix = location.getIndex() == 0 ? "home" : location.getKey();
        return prefix == null ? null : new File(getDataDir(context), prefix + "_" + kind + ".json");
    }

    /** Formats an epoch-millisecond time in the given zone (see toTimeZoneId). */
    public static String formatTime(String timeZoneId, long time, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone(toTimeZoneId(timeZoneId)));
        return format.format(new Date(time));
    }

    public static String formatCurrentTime(String timeZoneId, String pattern) {
        return formatTime(timeZoneId, System.currentTimeMillis(), pattern);
    }

    /**
     * A zone id for a zone given as an id ("Europe/Paris") or as an offset in hours ("5.5",
     * "-3"); the device's zone for null or anything else.
     */
    public static String toTimeZoneId(String timeZone) {
        if (timeZone == null || timeZone.trim().isEmpty()) return TimeZone.getDefault().getID();
        timeZone = timeZone.trim();
        try {
            // An offset in hours becomes whole minutes: "5.5" gives 330, formatted as GMT+05:30,
            // and "-3" gives -180, formatted as GMT-03:00.
            int minutes = (int) Math.round(Double.parseDouble(timeZone) * 60);
            int abs = Math.abs(minutes);
            return String.format(Locale.US, "GMT%s%02d:%02d", minutes < 0 ? "-" : "+", abs / 60, abs % 60);
        } catch (NumberFormatException notOffset) {
            // TimeZone.getTimeZone answers GMT for an id it does not know, so any other result
            // means the id is real; "GMT" itself is let through explicitly.
            if (timeZone.equals("GMT") || !TimeZone.getTimeZone(timeZone).getID().equals("GMT")) {
                return timeZone;
            }
            return TimeZone.getDefault().getID();
        }
    }

    /**
     * The drawable for a weather icon code of the service: 1-5 and 30 sunny, 6-8 and 32 cloudy (3-5
     * partly), 11 fog, 12-14, 18, 26, 39, 40 rain, 15-17, 41, 42 thunderstorm, 19-25, 29, 31, 43,
     * 44 snow, 33-34 clear night, 35-38 partly cloudy.
     */
    public static int getWeatherIconRes(Context context, int code, boolean notification) {
        String name;
        // Codes not matched below, such as 6-8, 32 or any unknown code, fall through to the cloudy
        // icon.
        if (code == 1 || code == 2 || code == 30) name = "ic_weather_sunny";
        else if (code >= 3 && code <= 5 || code >= 35 && code <= 38) name = "ic_weather_partly_cloudy";
        else if (code == 11) name = "ic_weather_fog";
        else if (code >= 12 && code <= 14 || code == 18 || code == 26 || code == 39 || code == 40) name = "ic_weather_rain";
        else if (code >= 15 && code <= 17 || code == 41 || code == 42) name = "ic_weather_thunderstorm";
        else if (code >= 19 && code <= 25 || code == 29 || code == 31 || code == 43 || code == 44) name = "ic_weather_snow";
        else if (code == 33 || code == 34) name = "ic_weather_clear_night";
        else name = "ic_weather_cloudy";
        // The drawable is looked up by name in the app's own package; getIdentifier gives 0 when
        // no such drawable exists.
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    /**
     * Degrees Celsius of json's key, given as {"Value": 21.5, "Unit": "C"} or as a plain number;
     * -999 when missing.
     */
    public static double parseTemperature(JSONObject json, String key) {
        // The object form is tried first because optDouble on an object value yields only the
        // fallback; inside it only the Value field is read.
        JSONObject value = json.optJSONObject(key);
        if (value != null) return value.optDouble("Value", -999);
        return json.optDouble(key, -999);
    }

    public static String readFile(String path) throws IOException {
        try (InputStream in = new FileInputStream(path)) {
            return readAll(in);
        }
    }

    /**
     * The body of a GET of url (its host replaced as HOST_PROPERTY says), or "" when it fails or
     * answers other than 200. Call off the main thread.
     */
    public static String readUrl(String url) {
        String host = System.getProperty(HOST_PROPERTY);
        if (host != null && !host.trim().isEmpty()) {
            // The regex cuts off the scheme and authority of url, and the property value, stripped
            // of trailing slashes, goes in front, so path and query are kept with a single slash
            // between.
            url = host.trim().replaceAll("/+$", "") + url.replaceFirst("^[a-zA-Z][a-zA-Z0-9+.-]*://[^/]*", "");
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Connect and read each get 15 seconds, so a stalled server makes the call return ""
            // instead of holding the worker indefinitely.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // Any status other than 200 yields "" without reading the body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return "";
            try (InputStream in = connection.getInputStream()) {
                return readAll(in);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    /**
     * The service's answer for url. With cacheFirst, a cached answer younger than 30 minutes
     * serves without asking. A fresh answer is written to cache; when the service can't be
     * reached, the cached answer serves, however old. Null when neither answers. Call off the main
     * thread.
     */
    public static String load(String url, File cache, boolean cacheFirst) {
        // lastModified is 0 for a missing file, so the age test fails and the network is asked; a
        // file written 10 minutes ago is 600000 ms old, under 1800000, and is served.
        if (cacheFirst && cache != null && System.currentTimeMillis() - cache.lastModified() < FRESH_MILLIS) {
            String cached = readCache(cache);
            if (cached != null) return cached;
        }
        String answer = readUrl(url);
        // Only a non-empty body counts as an answer and overwrites the cache; an empty one falls
        // back to the cache below.
        if (!answer.isEmpty()) {
            if (cache != null) writeCache(cache, answer);
            return answer;
        }
        return cache == null ? null : readCache(cache);
    }

    private static String readCache(File cache) {
        if (!cache.exists()) return null;
        try {
            return readFile(cache.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Writes a temporary file and renames it, so a reader never sees half an answer. */
    private static void writeCache(File cache, String text) {
        // The thread id in the temporary name keeps two workers saving the same answer at once
        // from writing into one temporary file.
        File temp = new File(cache.getParentFile(), cache.getName() + "." + Thread.currentThread().getId() + ".tmp");
        try (OutputStream out = new FileOutputStream(temp)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
            temp.delete();
            return;
        }
        // If the rename fails, the old cache file stays as it was and the temporary file is
        // removed.
        if (!temp.renameTo(cache)) temp.delete();
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        // The bytes are collected whole before decoding, so a UTF-8 character split across two
        // reads stays intact.
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
