/*
 * Holds a single slot for the LocationSearch callback, guarded by the instance lock.
 */
package com.bstech.weatherlib.manager;

import com.bstech.weatherlib.search.LocationSearch;

/**
 * Holds the one screen that hears LocationSearch's results.
 */
public class SearchCallbackManager {

    private static final SearchCallbackManager INSTANCE = new SearchCallbackManager();

    private LocationSearch.Callback callback;

    public static SearchCallbackManager getInstance() {
        return INSTANCE;
    }

    public synchronized void register(LocationSearch.Callback callback) {
        // Registering replaces the previous screen, and unregister clears the slot whoever filled
        // it.
        this.callback = callback;
    }

    public synchronized void unregister() {
        callback = null;
    }

    public synchronized LocationSearch.Callback getCallback() {
        return callback;
    }
}
