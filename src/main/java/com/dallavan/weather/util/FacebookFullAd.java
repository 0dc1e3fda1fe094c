/*
 * Wraps one Facebook interstitial for an activity. The Builder gathers the activity, the placement
 * and an optional listener. load() replaces any earlier ad with a fresh request, and show()
 * displays it once the caller sees isLoaded() return true. The only event passed on is the
 * dismissal, which goes to Listener. Load errors go to the log, and the other callbacks do
 * nothing. destroy() releases the ad, and load() calls it first, so at most one ad is held at a
 * time.
 */
package com.dallavan.weather.util;

import android.app.Activity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

/**
 * A Facebook interstitial, shown by show() once loaded, that tells the listener when it is closed.
 */
public class FacebookFullAd {
    public interface Listener {
        void onAdDismissed();
    }

    private final Activity activity;
    private final String placementId;
    private final Listener listener;
    /**
     * Null before the first load() and after destroy(); every load() replaces it.
     */
    private InterstitialAd interstitialAd;

    private FacebookFullAd(Builder builder) {
        activity = builder.activity;
        placementId = builder.placementId;
        listener = builder.listener;
    }

    public void load() {
        // Releases the previous ad before creating the next, so only one ad is ever held.
        destroy();
        interstitialAd = new InterstitialAd(activity, placementId);
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDismissed(Ad ad) {
                // A null listener is tolerated, since the Builder never requires one.
                if (listener != null) listener.onAdDismissed();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Logged through Logger.log, which writes at warning level.
                Logger.log("FacebookFullAd", "Facebook interstitial failed to load: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        interstitialAd.loadAd();
    }

    public void show() {
        // Nothing is shown while the activity is finishing.
        if (!activity.isFinishing()) interstitialAd.show();
    }

    public boolean isLoaded() {
        // False before load(), after destroy(), and while the request is still in flight.
        return interstitialAd != null && interstitialAd.isAdLoaded();
    }

    public void destroy() {
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }
    }

    public static class Builder {
        private final Activity activity;
        private String placementId;
        private Listener listener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setPlacementId(String placementId) {
            this.placementId = placementId;
            return this;
        }

        public Builder setListener(Listener listener) {
            this.listener = listener;
            return this;
        }

        public FacebookFullAd build() {
            return new FacebookFullAd(this);
        }
    }
}
