/*
 * Binds HourlyDetailsFragment's four view fields from its inflated layout. The constructor looks
 * up each view by id and assigns it to the fragment, and unbind sets the same fields back to null.
 * One binder can be unbound only once; a second call throws.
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

public class HourlyDetailsFragment_ViewBinding implements Unbinder {
    private HourlyDetailsFragment target;

    @UiThread
    public HourlyDetailsFragment_ViewBinding(HourlyDetailsFragment target, View source) {
        this.target = target;

        // Each lookup throws if the id is absent from the layout or the view has another type, so
        // a layout missing one of these views fails at bind time.
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.rvHourly = Utils.findRequiredViewAsType(source, R.id.rv_hourly, "field 'rvHourly'", RecyclerView.class);
        target.flBannerAd = Utils.findRequiredViewAsType(source, R.id.fl_ad_banner, "field 'flBannerAd'", FrameLayout.class);
        target.loadingIndicatorView = Utils.findRequiredViewAsType(source, R.id.loading_indicator_view, "field 'loadingIndicatorView'", AVLoadingIndicatorView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        HourlyDetailsFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target first makes a repeated unbind hit the check above instead of clearing
        // the fields again.
        this.target = null;

        target.toolbar = null;
        target.rvHourly = null;
        target.flBannerAd = null;
        target.loadingIndicatorView = null;
    }
}
