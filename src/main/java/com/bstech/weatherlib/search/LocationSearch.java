/*
 * Runs a place-name query on a background worker against one of two service paths, parses the JSON
 * array it gets back into LocationModel objects, and passes the list to the callback that
 * SearchCallbackManager holds. search and searchFallback share run and differ only in path and in
 * the isLive flag passed back.
 */
package com.bstech.weatherlib.search;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bstech.weatherlib.api.WeatherApi;
import com.bstech.weatherlib.manager.SearchCallbackManager;
import com.bstech.weatherlib.models.LocationModel;
import com.bstech.weatherlib.utils.WeatherUtils;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds places by name. Results go, on the main thread, to the callback in SearchCallbackManager.
 */
public class LocationSearch {

    public interface Callback {
        /** isLive is true for the fallback search's answer, the last word on the query. */
        void onSearchResult(List<LocationModel> results, String query, boolean isLive);
    }

    /** Places whose name starts with query. */
    public static void search(Context context, String query) {
        run(query, "/locations/autocomplete?q=", false);
    }

    /** Places whose name or country contains query. */
    public static void searchFallback(Context context, String query) {
        run(query, "/locations/search?q=", true);
    }

    private static void run(final String query, final String path, final boolean isLive) {
        // Bound to the main looper whatever thread calls run, so delivery always lands on the UI
        // thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        WeatherUtils.execute(new Runnable() {
            @Override
            public void run() {
                final List<LocationModel> results = new ArrayList<>();
                String json = WeatherUtils.readUrl(WeatherApi.BASE_URL + path + WeatherApi.encode(query));
                try {
                    // readUrl gives "" on any failure or non-200 answer; mapping that to "[]"
                    // delivers an empty list instead of a parse error.
                    JSONArray array = new JSONArray(json.isEmpty() ? "[]" : json);
                    for (int i = 0; i < array.length(); i++) {
                        results.add(WeatherApi.parseLocation(array.getJSONObject(i)));
                    }
                } catch (JSONException e) {
                    // Places parsed before the bad item stay in results and are still delivered.
                    e.printStackTrace();
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Looked up at delivery rather than at call time, so a callback swapped or
                        // cleared while the request ran decides who hears it.
                        Callback callback = SearchCallbackManager.getInstance().getCallback();
                        if (callback != null) callback.onSearchResult(results, query, isLive);
                    }
                });
            }
        });
    }
}
