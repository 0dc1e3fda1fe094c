// Stand-in for the maker's AdMob interstitial (com.dallavan.core): nothing loads, so nothing shows.
package com.dallavan.core;

import android.content.Context;

public class AdmobFullAd {
    public AdmobFullAd(Context context) {
    }

    public AdmobFullAd setAdUnitId(String adUnitId) {
        return this;
    }

    public AdmobFullAd setAutoShow(boolean autoShow) {
        return this;
    }

    public void load() {
    }

    public void show() {
    }
}
