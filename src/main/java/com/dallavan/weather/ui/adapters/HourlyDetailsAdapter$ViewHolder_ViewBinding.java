/*
 * Fills each view field of an HourlyDetailsAdapter.ViewHolder by looking up its id under the row's
 * root view, and clears those fields again in unbind. The constructor does all fifteen lookups at
 * once. A layout that lacks any of these ids, or holds a view of the wrong type, therefore fails
 * when the holder is created rather than at bind time. unbind works only once per instance: a
 * second call throws because target is already null.
 */
package com.dallavan.weather.ui.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.radarscope.weather.forecast.weervoorspelling.R;

public class HourlyDetailsAdapter$ViewHolder_ViewBinding implements Unbinder {
    /**
     * Holder whose fields this object fills; it is set to null by unbind, which is how a repeated
     * unbind is detected.
     */
    private HourlyDetailsAdapter.ViewHolder target;

    @UiThread
    public HourlyDetailsAdapter$ViewHolder_ViewBinding(HourlyDetailsAdapter.ViewHolder target, View source) {
        this.target = target;

        // The string argument names the field in the error that findRequiredViewAsType raises when
        // the id is absent or the view is not an ImageView.
        target.iconWeather = Utils.findRequiredViewAsType(source, R.id.icon_weather, "field 'iconWeather'", ImageView.class);
        target.textDateTime = Utils.findRequiredViewAsType(source, R.id.text_date_time, "field 'textDateTime'", TextView.class);
        target.textTemperature = Utils.findRequiredViewAsType(source, R.id.text_temperature, "field 'textTemperature'", TextView.class);
        target.textWeather = Utils.findRequiredViewAsType(source, R.id.text_weather, "field 'textWeather'", TextView.class);
        target.textPrecipitation = Utils.findRequiredViewAsType(source, R.id.text_precipitation, "field 'textPrecipitation'", TextView.class);
        target.textHumidity = Utils.findRequiredViewAsType(source, R.id.text_humidity, "field 'textHumidity'", TextView.class);
        target.textDewPoint = Utils.findRequiredViewAsType(source, R.id.text_dew_point, "field 'textDewPoint'", TextView.class);
        target.textVisibility = Utils.findRequiredViewAsType(source, R.id.text_visibility, "field 'textVisibility'", TextView.class);
        target.textWindSpeed = Utils.findRequiredViewAsType(source, R.id.text_wind_speed, "field 'textWindSpeed'", TextView.class);
        target.textWindDirection = Utils.findRequiredViewAsType(source, R.id.text_wind_direction, "field 'textWindDirection'", TextView.class);
        target.textUVIndex = Utils.findRequiredViewAsType(source, R.id.text_uv_index, "field 'textUVIndex'", TextView.class);
        target.textCloudCover = Utils.findRequiredViewAsType(source, R.id.text_cloud_cover, "field 'textCloudCover'", TextView.class);
        target.textRainProbability = Utils.findRequiredViewAsType(source, R.id.text_rain_probability, "field 'textRainProbability'", TextView.class);
        target.textSnowProbability = Utils.findRequiredViewAsType(source, R.id.text_snow_probability, "field 'textSnowProbability'", TextView.class);
        // The ad slot is looked up as a FrameLayout so the adapter can add and remove an ad view
        // inside it.
        target.flNativeAd = Utils.findRequiredViewAsType(source, R.id.fl_native_ad, "field 'flNativeAd'", FrameLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // Copying to a local and nulling this.target before touching any field makes every later
        // unbind call throw.
        HourlyDetailsAdapter.ViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling each field drops the holder's references to the row's views, so they are not
        // kept past unbind.
        target.iconWeather = null;
        target.textDateTime = null;
        target.textTemperature = null;
        target.textWeather = null;
        target.textPrecipitation = null;
        target.textHumidity = null;
        target.textDewPoint = null;
        target.textVisibility = null;
        target.textWindSpeed = null;
        target.textWindDirection = null;
        target.textUVIndex = null;
        target.textCloudCover = null;
        target.textRainProbability = null;
        target.textSnowProbability = null;
        target.flNativeAd = null;
    }
}
