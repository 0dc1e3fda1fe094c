/*
 * Binds LocationAdapter.ViewHolder's text field and delete view from a row view, and releases them
 * in unbind. Both lookups are required, and unbind throws if it is called twice.
 */
package com.dallavan.weather.ui.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.radarscope.weather.forecast.weervoorspelling.R;

public class LocationAdapter$ViewHolder_ViewBinding implements Unbinder {
    private LocationAdapter.ViewHolder target;

    @UiThread
    public LocationAdapter$ViewHolder_ViewBinding(LocationAdapter.ViewHolder target, View source) {
        this.target = target;

        target.textLocation = Utils.findRequiredViewAsType(source, R.id.text_location, "field 'textLocation'", TextView.class);
        // btnDelete is looked up as a plain View with no type check, since the holder needs only
        // its visibility and clicks.
        target.btnDelete = Utils.findRequiredView(source, R.id.btn_delete, "field 'btnDelete'");
    }

    @Override
    @CallSuper
    public void unbind() {
        LocationAdapter.ViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.textLocation = null;
        target.btnDelete = null;
    }
}
