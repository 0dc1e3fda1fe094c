/*
 * Binds one detailed row per DailyForecast: an icon, the date, the temperature range and labelled
 * lines for precipitation, wind, clouds, sun times, moon phase and storm, rain and snow chances.
 * Dates and sun times are formatted in the time zone passed to the constructor, and temperatures,
 * rainfall and speed go through UnitConverter. An optional native ad view, set through
 * setNativeAdView, is shown inside the first row only. There is a single ad view, and it is moved
 * into whichever holder is bound at position 0.
 */
package com.dallavan.weather.ui.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dallavan.weather.util.NetworkUtils;
import com.dallavan.weather.util.UnitConverter;
import com.bstech.weatherlib.models.DailyForecast;
import com.bstech.weatherlib.utils.WeatherUtils;
import com.radarscope.weather.forecast.weervoorspelling.R;

import java.util.List;

public class DailyDetailsAdapter extends RecyclerView.Adapter<DailyDetailsAdapter.ViewHolder> {

    private Context context;
    private List<DailyForecast> details;
    private String timeZoneId;
    private String locale;

    /**
     * A single view reused across binds; a view can sit in only one parent at a time.
     */
    private View nativeAdView;

    public DailyDetailsAdapter(Context context, List<DailyForecast> details, String timeZoneId) {
        this.context = context;
        this.details = details;
        this.timeZoneId = timeZoneId;
        locale = NetworkUtils.getLocale();
    }

    public void setNativeAdView(View nativeAdView) {
        this.nativeAdView = nativeAdView;
        // Rebinds every row so position 0 picks up the new ad view, or hides the slot when null is
        // passed.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_daily_detail, parent, false);
        return new ViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        DailyForecast detail = details.get(position);
        if (position == 0 && nativeAdView != null) {
            holder.flNativeAd.setVisibility(View.VISIBLE);
            // Empties whatever the recycled holder's slot held before the ad goes in.
            holder.flNativeAd.removeAllViews();
            // The ad view may still be attached to a previously bound holder
            if (nativeAdView.getParent() instanceof ViewGroup) {
                ((ViewGroup) nativeAdView.getParent()).removeView(nativeAdView);
            }
            // addView throws IllegalStateException for a child that still has a parent, which the
            // detach above prevents.
            holder.flNativeAd.addView(nativeAdView);
        } else {
            // Recycled holders can arrive with a visible ad slot from an earlier bind at position
            // 0, so every other row hides it here.
            holder.flNativeAd.setVisibility(View.GONE);
        }
        holder.iconWeather.setImageResource(WeatherUtils.getWeatherIconRes(context, detail.icon, false));
        // Minimum first, then maximum, each converted value followed by the _do string and a
        // space, joined by "~ ". For example, min 12 and max 20 read as "12", the _do string, " ~
        // 20", the _do string, and then a space.
        holder.textTemperature.setText(UnitConverter.toDisplayTemperature(detail.minTemperature) + getLabel(R.string._do) + "~ " +
                UnitConverter.toDisplayTemperature(detail.maxTemperature) + getLabel(R.string._do));
        // The pattern gives e.g. "Mon, Jan 05" in an English locale, worked out in timeZoneId
        // rather than the device zone.
        holder.textDate.setText(WeatherUtils.formatTime(timeZoneId, detail.time, "EEE, MMM dd"));
        holder.textWeather.setText(detail.description);
        holder.textPrecipitation.setText(getLabel(R.string.precipitation) + UnitConverter.formatRainfall(detail.precipitation));
        // Probabilities and cloud cover are shown as the raw number plus "%", so 40 becomes "40%".
        holder.textThunderstorm.setText(getLabel(R.string.thunderstorm) + detail.thunderstormProbability + "%");
        holder.textCloudCover.setText(getLabel(R.string.cloud_cover) + detail.cloudCover + "%");
        holder.textMoonPhase.setText(getLabel(R.string.moon_phase) + detail.moonPhase);
        holder.textWindSpeed.setText(getLabel(R.string.wind_speed) + UnitConverter.formatSpeed(detail.windSpeed));
        holder.textWindDirection.setText(getLabel(R.string.wind_direction) + detail.windDirection);
        // The time pattern comes from NetworkUtils.getTimeFormat on each bind, so a changed
        // setting shows on the next bind.
        holder.textSunRise.setText(getLabel(R.string.sun_rise) + WeatherUtils.formatTime(timeZoneId, detail.sunRise, NetworkUtils.getTimeFormat()));
        holder.textSunSet.setText(getLabel(R.string.sun_set) + WeatherUtils.formatTime(timeZoneId, detail.sunSet, NetworkUtils.getTimeFormat()));
        holder.textRainProbability.setText(getLabel(R.string.rain_probability) + detail.rainProbability + "%");
        holder.textSnowProbability.setText(getLabel(R.string.snow_probability) + detail.snowProbability + "%");
    }

    /**
     * Each label gets one trailing space, which separates it from the value appended after it.
     */
    private String getLabel(int id) {
        return context.getString(id) + " ";
    }

    @Override
    public int getItemCount() {
        // The count follows the list given to the constructor. That list is held by reference, so
        // outside changes show only after a notify call.
        return details.size();
    }

    /**
     * ButterKnife.bind in the constructor fills these annotated fields through
     * DailyDetailsAdapter$ViewHolder_ViewBinding.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.icon_weather)
        ImageView iconWeather;
        @BindView(R.id.text_date)
        TextView textDate;
        @BindView(R.id.text_temperature)
        TextView textTemperature;
        @BindView(R.id.text_weather)
        TextView textWeather;
        @BindView(R.id.text_precipitation)
        TextView textPrecipitation;
        @BindView(R.id.text_wind_speed)
        TextView textWindSpeed;
        @BindView(R.id.text_wind_direction)
        TextView textWindDirection;
        @BindView(R.id.text_cloud_cover)
        TextView textCloudCover;
        @BindView(R.id.text_sun_rise)
        TextView textSunRise;
        @BindView(R.id.text_sun_set)
        TextView textSunSet;
        @BindView(R.id.text_moon_phase)
        TextView textMoonPhase;
        @BindView(R.id.text_thunderstorm)
        TextView textThunderstorm;
        @BindView(R.id.text_rain_probability)
        TextView textRainProbability;
        @BindView(R.id.text_snow_probability)
        TextView textSnowProbability;
        @BindView(R.id.fl_native_ad)
        FrameLayout flNativeAd;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
