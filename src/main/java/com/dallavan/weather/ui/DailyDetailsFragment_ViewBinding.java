/*
 * Binds the four views of DailyDetailsFragment's layout into its fields, and clears those fields
 * again on unbind.
 */
package com.dallavan.weather.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dallavan.weather.ui.views.AVLoadingIndicatorView;
import com.radarscope.weather.forecast.weervoorspelling.R;

public class DailyDetailsFragment_ViewBinding implements Unbinder {
    private DailyDetailsFragment fragment;

    @UiThread
    public DailyDetailsFragment_ViewBinding(DailyDetailsFragment target, View source) {
        fragment = target;

        // findRequiredViewAsType throws if the id is missing from the layout or the view has
        // another type, so a layout change fails at bind time.
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        // The list field rvDaily is bound to the view whose id is rv_hourly.
        target.rvDaily = Utils.findRequiredViewAsType(source, R.id.rv_hourly, "field 'rvDaily'", RecyclerView.class);
        target.flBannerAd = Utils.findRequiredViewAsType(source, R.id.fl_ad_banner, "field 'flBannerAd'", FrameLayout.class);
        target.loadingIndicatorView = Utils.findRequiredViewAsType(source, R.id.loading_indicator_view, "field 'loadingIndicatorView'", AVLoadingIndicatorView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        DailyDetailsFragment target = fragment;
        // The first unbind nulls fragment, so a second call throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        fragment = null;

        target.toolbar = null;
        target.rvDaily = null;
        target.flBannerAd = null;
        target.loadingIndicatorView = null;
    }
}
