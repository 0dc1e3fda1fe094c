/*
 * Binds FeatureSettingFragment's toolbar, four switches, four seek bars and four value labels, and
 * routes clicks on the switches to its enable methods. Each switch is looked up once, kept in a
 * field, cast to RadioButton for the fragment and given a debouncing click listener. unbind clears
 * the fragment's fields and then removes those listeners.
 */
package com.dallavan.weather.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.radarscope.weather.forecast.weervoorspelling.R;

public class FeatureSettingFragment_ViewBinding implements Unbinder {
    private FeatureSettingFragment fragment;
    /**
     * Kept so that unbind can remove the click listeners set on these views.
     */
    private View umbrellaClickView;
    private View coatClickView;
    private View highTempClickView;
    private View lowTempClickView;

    @UiThread
    public FeatureSettingFragment_ViewBinding(final FeatureSettingFragment target, View source) {
        fragment = target;

        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        // findRequiredView throws if the id is missing, and castView then throws if the view isn't
        // a RadioButton. The description string names the field and method in that error.
        umbrellaClickView = Utils.findRequiredView(source, R.id.enable_umbrella, "field 'radioUmbrella' and method 'enableUmbrella'");
        target.radioUmbrella = Utils.castView(umbrellaClickView, R.id.enable_umbrella, "field 'radioUmbrella'", RadioButton.class);
        // DebouncingOnClickListener drops clicks that follow too closely on an earlier one before
        // calling doClick.
        umbrellaClickView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.enableUmbrella();
            }
        });
        coatClickView = Utils.findRequiredView(source, R.id.enable_coat, "field 'radioCoat' and method 'enableCoat'");
        target.radioCoat = Utils.castView(coatClickView, R.id.enable_coat, "field 'radioCoat'", RadioButton.class);
        coatClickView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.enableCoat();
            }
        });
        highTempClickView = Utils.findRequiredView(source, R.id.enable_high_temp, "field 'radioHighTemp' and method 'enableHighTemp'");
        target.radioHighTemp = Utils.castView(highTempClickView, R.id.enable_high_temp, "field 'radioHighTemp'", RadioButton.class);
        highTempClickView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.enableHighTemp();
            }
        });
        lowTempClickView = Utils.findRequiredView(source, R.id.enable_low_temp, "field 'radioLowTemp' and method 'enableLowTemp'");
        target.radioLowTemp = Utils.castView(lowTempClickView, R.id.enable_low_temp, "field 'radioLowTemp'", RadioButton.class);
        lowTempClickView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.enableLowTemp();
            }
        });
        // The seek bars and labels get no listeners here; FeatureSettingFragment attaches its own
        // in bindSettings.
        target.sbCoat = Utils.findRequiredViewAsType(source, R.id.sb_coat, "field 'sbCoat'", SeekBar.class);
        target.sbUmbrella = Utils.findRequiredViewAsType(source, R.id.sb_umbrella, "field 'sbUmbrella'", SeekBar.class);
        target.sbHighTemp = Utils.findRequiredViewAsType(source, R.id.sb_high_temp, "field 'sbHighTemp'", SeekBar.class);
        target.sbLowTemp = Utils.findRequiredViewAsType(source, R.id.sb_low_temp, "field 'sbLowTemp'", SeekBar.class);
        target.valueUmbrella = Utils.findRequiredViewAsType(source, R.id.value_umbrella, "field 'valueUmbrella'", TextView.class);
        target.valueCoatTemp = Utils.findRequiredViewAsType(source, R.id.value_coat_temp, "field 'valueCoatTemp'", TextView.class);
        target.valueHighTemp = Utils.findRequiredViewAsType(source, R.id.value_high_temp, "field 'valueHighTemp'", TextView.class);
        target.valueLowTemp = Utils.findRequiredViewAsType(source, R.id.value_low_temp, "field 'valueLowTemp'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        FeatureSettingFragment target = fragment;
        // The first unbind nulls fragment, so a second call throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        fragment = null;

        target.toolbar = null;
        target.radioUmbrella = null;
        target.radioCoat = null;
        target.radioHighTemp = null;
        target.radioLowTemp = null;
        target.sbCoat = null;
        target.sbUmbrella = null;
        target.sbHighTemp = null;
        target.sbLowTemp = null;
        target.valueUmbrella = null;
        target.valueCoatTemp = null;
        target.valueHighTemp = null;
        target.valueLowTemp = null;

        // Removing each listener cuts the route from that view to the fragment's enable method
        // before the field is dropped.
        umbrellaClickView.setOnClickListener(null);
        umbrellaClickView = null;
        coatClickView.setOnClickListener(null);
        coatClickView = null;
        highTempClickView.setOnClickListener(null);
        highTempClickView = null;
        lowTempClickView.setOnClickListener(null);
        lowTempClickView = null;
    }
}
