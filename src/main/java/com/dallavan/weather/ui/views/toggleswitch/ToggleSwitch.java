/*
 * Reads two label attributes from the layout at inflation and builds the switch from them through
 * setLabels.
 */
package com.dallavan.weather.ui.views.toggleswitch;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.radarscope.weather.forecast.weervoorspelling.R;

import java.util.ArrayList;

/**
 * A two-way switch whose labels come from the layout (app:leftLabel, app:rightLabel). Without
 * them it stays empty until setLabels is called.
 */
public class ToggleSwitch extends BaseToggleSwitch {

    public ToggleSwitch(Context context) {
        this(context, null);
    }

    public ToggleSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ToggleSwitch);
        String left = a.getString(R.styleable.ToggleSwitch_leftLabel);
        String right = a.getString(R.styleable.ToggleSwitch_rightLabel);
        // The strings are copied out before recycle, which frees the TypedArray for reuse.
        a.recycle();
        // Both labels are needed; with only one, no toggle is created.
        if (left != null && right != null) {
            ArrayList<String> labels = new ArrayList<>();
            labels.add(left);
            labels.add(right);
            setLabels(labels);
        }
    }
}
