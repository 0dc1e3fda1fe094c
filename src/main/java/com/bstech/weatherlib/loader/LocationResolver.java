/*
 * Asks the service for the place nearest a position and copies its key, time zone and, where
 * missing, its name and address onto the given model. The request runs on a worker thread and the
 * outcome is posted to the main thread. An empty or malformed answer leads to onFailed.
 */
package com.bstech.weatherlib.loader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bstech.weatherlib.api.WeatherApi;
import com.bstech.weatherlib.models.LocationModel;
import com.bstech.weatherlib.utils.WeatherUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Finds the weather service's key for a location's position.
 */
public class LocationResolver {

    public interface Callback {
        /** The same model, with its key, time zone and source 1 set, and a name if it had none. */
        void onResolved(LocationModel location);

        void onFailed();
    }

    /** Works off the main thread and answers on it. */
    public static void resolve(Context context, final LocationModel location, final Callback callback) {
        // The Handler is bound to the main looper rather than the caller's, so resolve can be
        // called from any thread and still answer on the main thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        WeatherUtils.execute(new Runnable() {
            @Override
            public void run() {
                String json = WeatherUtils.readUrl(WeatherApi.BASE_URL + "/locations/geoposition?q="
                        + location.getLatitude() + "," + location.getLongitude());
                boolean resolved = false;
                try {
                    if (!json.isEmpty()) {
                        // parseLocation runs before any field of location is touched, so a
                        // malformed answer leaves the model unchanged.
                        LocationModel place = WeatherApi.parseLocation(new JSONObject(json));
                        // The caller's own model is changed on the worker thread before onResolved
                        // is posted; no copy is made.
                        location.setKey(place.getKey());
                        location.timeZone = place.timeZone;
                        // Source 1 marks the key as resolved for this position.
                        location.source = 1;
                        // A name or address that is already set is kept, and only empty ones take
                        // the service's "City, Country" text.
                        if (TextUtils.isEmpty(location.name)) location.name = place.name;
                        if (TextUtils.isEmpty(location.address)) location.address = place.address;
                        resolved = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                final boolean success = resolved;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (success) callback.onResolved(location);
                        else callback.onFailed();
                    }
                });
            }
        });
    }
}
