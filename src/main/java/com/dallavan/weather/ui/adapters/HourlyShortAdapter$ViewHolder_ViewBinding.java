/*
 * Binds the five view fields of HourlyShortAdapter.ViewHolder from a row view and clears them
 * again in unbind. Every lookup is required, so a layout lacking one of these ids fails when the
 * holder is built. unbind may run only once.
 */
package com.dallavan.weather.ui.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.radarscope.weather.forecast.weervoorspelling.R;

public class HourlyShortAdapter$ViewHolder_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, so a later unbind throws.
     */
    private HourlyShortAdapter.ViewHolder target;

    @UiThread
    public HourlyShortAdapter$ViewHolder_ViewBinding(HourlyShortAdapter.ViewHolder target, View source) {
        this.target = target;

        target.textTime = Utils.findRequiredViewAsType(source, R.id.text_time, "field 'textTime'", TextView.class);
        target.textTemperature = Utils.findRequiredViewAsType(source, R.id.text_temperature, "field 'textTemperature'", TextView.class);
        target.iconWeather = Utils.findRequiredViewAsType(source, R.id.icon_weather, "field 'iconWeather'", ImageView.class);
        // ivChance and textChance together show whichever precipitation chance the adapter picks
        // for the row.
        target.ivChance = Utils.findRequiredViewAsType(source, R.id.iv_chance, "field 'ivChance'", ImageView.class);
        target.textChance = Utils.findRequiredViewAsType(source, R.id.text_chance, "field 'textChance'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        HourlyShortAdapter.ViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Nulling the field first marks the binding as cleared before the views are released.
        this.target = null;

        target.textTime = null;
        target.textTemperature = null;
        target.iconWeather = null;
        target.ivChance = null;
        target.textChance = null;
    }
}
