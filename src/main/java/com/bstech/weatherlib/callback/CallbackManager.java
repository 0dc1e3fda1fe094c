/*
 * Keeps one WeatherCallback per routing id and posts each loader result onto the main thread,
 * where the callback is looked up only when the post runs. The registration methods lock the
 * instance, and deliver may be called from any worker thread.
 */
package com.bstech.weatherlib.callback;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * The callbacks that hear the loaders' results, each under a routing id (LocationModel.getId()).
 */
public class CallbackManager {

    /** One call to a callback, made on the main thread by deliver. */
    public interface Delivery {
        void to(WeatherCallback callback);
    }

    private static final CallbackManager INSTANCE = new CallbackManager();
    /**
     * Created on the first deliver, under the class lock, so that two workers don't each make a
     * Handler.
     */
    private static Handler mainHandler;

    private final Map<String, WeatherCallback> callbacks = new HashMap<>();

    public static CallbackManager getInstance() {
        return INSTANCE;
    }

    /** Replaces any callback already registered under id. */
    public synchronized void addCallback(WeatherCallback callback, String id) {
        callbacks.put(id, callback);
    }

    public synchronized void removeCallback(String id) {
        callbacks.remove(id);
    }

    public synchronized WeatherCallback getCallback(String id) {
        return callbacks.get(id);
    }

    /**
     * On the main thread, hands a result to the callback registered under id at that moment, if
     * any.
     */
    public static void deliver(final String id, final Delivery delivery) {
        synchronized (CallbackManager.class) {
            if (mainHandler == null) mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Looked up when the post runs, not when it is made: a callback removed in between
                // hears nothing, and one that replaced it hears the result.
                WeatherCallback callback = INSTANCE.getCallback(id);
                if (callback != null) delivery.to(callback);
            }
        });
    }
}
