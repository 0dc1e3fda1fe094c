/*
 * Builds one Facebook AdView at a time inside the container and keeps a reference to it; load
 * always tears down the previous banner first. If that view reports an error, it is removed and
 * the container is handed, with the AdMob id, to BannerAdLoader. A second call to destroy does
 * nothing.
 */
package com.dallavan.weather.util;

import android.content.Context;
import android.widget.FrameLayout;

import com.dallavan.core.BannerAdLoader;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

/**
 * A banner in the given container: Facebook's, or AdMob's when Facebook has none to show.
 */
public class AdBanner {
    private final Context context;
    private final FrameLayout container;
    private final String facebookAdId;
    private final String admobAdId;
    private AdView facebookAdView;

    private AdBanner(Builder builder) {
        context = builder.context;
        container = builder.container;
        facebookAdId = builder.facebookAdId;
        admobAdId = builder.admobAdId;
    }

    public void load() {
        // Clears any earlier banner, so the container holds at most one Facebook view from this
        // object.
        destroy();
        facebookAdView = new AdView(context, facebookAdId, AdSize.BANNER_HEIGHT_50);
        facebookAdView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // A banner destroyed or replaced meanwhile falls back to nothing.
                if (ad != facebookAdView) return;
                Logger.log("AdBanner", "Facebook banner failed to load: " + adError.getErrorMessage());
                // The failed Facebook view leaves the container before the other banner goes into
                // it.
                destroy();
                BannerAdLoader.with(context, container)
                        .setAdSize(com.google.android.gms.ads.AdSize.BANNER)
                        .setAdUnitId(admobAdId)
                        .load();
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
        container.addView(facebookAdView);
        // The view is in the container before the request starts; the error callback may remove it
        // again.
        facebookAdView.loadAd();
    }

    public void destroy() {
        if (facebookAdView != null) {
            container.removeView(facebookAdView);
            facebookAdView.destroy();
            // Nulling the reference makes a second destroy do nothing.
            facebookAdView = null;
        }
    }

    public static class Builder {
        private final Context context;
        private final FrameLayout container;
        /**
         * Ids left unset stay null and are passed on as null.
         */
        private String facebookAdId;
        private String admobAdId;

        public Builder(Context context, FrameLayout container) {
            this.context = context;
            this.container = container;
        }

        public Builder setFacebookAdId(String facebookAdId) {
            this.facebookAdId = facebookAdId;
            return this;
        }

        public Builder setAdmobAdId(String admobAdId) {
            this.admobAdId = admobAdId;
            return this;
        }

        public AdBanner build() {
            return new AdBanner(this);
        }
    }
}
