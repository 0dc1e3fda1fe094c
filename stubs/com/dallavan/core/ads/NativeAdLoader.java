// Stand-in for the maker's AdMob native ad loader (com.dallavan.core.ads): no ad is served, so the container stays empty.
package com.dallavan.core.ads;

import android.content.Context;
import android.view.ViewGroup;

public class NativeAdLoader {
    public NativeAdLoader(Context context) {
    }

    public NativeAdLoader setContainer(ViewGroup container) {
        return this;
    }

    public NativeAdLoader setLayout(int layoutRes) {
        return this;
    }

    public NativeAdLoader setAdUnitId(String adUnitId) {
        return this;
    }

    public NativeAdLoader build() {
        return this;
    }

    public void load() {
    }
}
