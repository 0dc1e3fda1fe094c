// Stand-in for the maker's AdMob banner loader (com.dallavan.core): no ad is served, so the container stays empty.
package com.dallavan.core;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdSize;

public class BannerAdLoader {
    public BannerAdLoader(Context context, FrameLayout container) {
    }

    public static BannerAdLoader with(Context context, FrameLayout container) {
        return new BannerAdLoader(context, container);
    }

    public BannerAdLoader setAdSize(AdSize adSize) {
        return this;
    }

    public BannerAdLoader setAdUnitId(String adUnitId) {
        return this;
    }

    public void load() {
    }
}
