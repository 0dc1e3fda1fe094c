/*
 * Shows a list of HourlyForecast entries as detailed rows, each with time, icon, temperature and
 * labelled readings. Each holder inflates item_hourly_details once and finds its views through
 * ButterKnife. onBindViewHolder then fills those views from the entry at the given position,
 * formatting values through UnitConverter and times through WeatherUtils with the stored zone id.
 * An optional ad view, set through setNativeAdView, goes only into the first row's container, and
 * every other row hides that container. The list is kept by reference, so changes to it show only
 * after the caller notifies the adapter.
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

import com.dallavan.weather.util.AppPrefs;
import com.dallavan.weather.util.UnitConverter;
import com.bstech.weatherlib.utils.WeatherUtils;
import com.bstech.weatherlib.models.HourlyForecast;
import com.radarscope.weather.forecast.weervoorspelling.R;

import java.util.List;

public class HourlyDetailsAdapter extends RecyclerView.Adapter<HourlyDetailsAdapter.ViewHolder> {

    public class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.icon_weather)
        ImageView iconWeather;

        @BindView(R.id.text_date_time)
        TextView textDateTime;

        @BindView(R.id.text_temperature)
        TextView textTemperature;

        @BindView(R.id.text_weather)
        TextView textWeather;

        @BindView(R.id.text_precipitation)
        TextView textPrecipitation;

        @BindView(R.id.text_humidity)
        TextView textHumidity;

        @BindView(R.id.text_dew_point)
        TextView textDewPoint;

        @BindView(R.id.text_visibility)
        TextView textVisibility;

        @BindView(R.id.text_wind_speed)
        TextView textWindSpeed;

        @BindView(R.id.text_wind_direction)
        TextView textWindDirection;

        @BindView(R.id.text_uv_index)
        TextView textUVIndex;

        @BindView(R.id.text_cloud_cover)
        TextView textCloudCover;

        @BindView(R.id.text_rain_probability)
        TextView textRainProbability;

        @BindView(R.id.text_snow_probability)
        TextView textSnowProbability;

        @BindView(R.id.fl_native_ad)
        FrameLayout flNativeAd;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            // Assigns every @BindView field below; a missing id throws here, when the holder is
            // created.
            ButterKnife.bind(this, itemView);
        }
    }

    private Context context;
    /**
     * Backing list, not copied: it is indexed directly by position and sized by getItemCount.
     */
    private List<HourlyForecast> details;
    /**
     * Null means no ad is shown; once set, the view is placed in the first row only.
     */
    private View nativeAdView;
    /**
     * Zone id passed to WeatherUtils.formatTime for every row's time text.
     */
    private String timeZoneId;

    public HourlyDetailsAdapter(Context context, List<HourlyForecast> details, String timeZoneId) {
        this.context = context;
        this.details = details;
        this.timeZoneId = timeZoneId;
    }
    public void setNativeAdView(View nativeAdView) {
        this.nativeAdView = nativeAdView;
        // Rebinding all rows is what moves a new ad into the first row; passing null hides the
        // slot on the next bind.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hourly_details, parent, false);
        return new ViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        HourlyForecast detail = details.get(position);
        // Only position 0 carries the ad. removeAllViews first clears whatever an earlier bind
        // left in this holder's container.
        if (position == 0 && nativeAdView != null) {
            holder.flNativeAd.setVisibility(View.VISIBLE);
            holder.flNativeAd.removeAllViews();
            // The ad view may still be attached to a previously bound holder
            if (nativeAdView.getParent() instanceof ViewGroup) {
                ((ViewGroup) nativeAdView.getParent()).removeView(nativeAdView);
            }
            holder.flNativeAd.addView(nativeAdView);
        } else {
            // Every other row hides the container, including recycled holders that held the ad
            // earlier; hiding is the only step taken here.
            holder.flNativeAd.setVisibility(View.GONE);
        }

        holder.iconWeather.setImageResource(WeatherUtils.getWeatherIconRes(context, detail.icon, false));
        // The quoted '00' fixes the minutes at 00. For hour 14, the 24-hour pattern gives 14:00
        // and the 12-hour pattern gives 02:00 plus the AM/PM marker, each followed by weekday,
        // month and day. An unset preference counts as false.
        String dateFormat = AppPrefs.getInstance().getBoolean("is_24h_format", false)
                ? "HH:'00' EEE, MMM dd" : "hh:'00' a EEE, MMM dd";
        holder.textDateTime.setText(WeatherUtils.formatTime(timeZoneId, detail.time, dateFormat));
        // The temperature gets the unit label appended; the dew point below uses the same
        // conversion but no label.
        holder.textTemperature.setText(UnitConverter.toDisplayTemperature(detail.temperature) + UnitConverter.getTemperatureUnitLabel(context));
        holder.textWeather.setText(detail.weatherText);

        // Each reading is prefixed by getLabel, which adds a trailing space. Percentages are
        // appended raw: humidity 65 shows as the label, a space, then 65%.
        holder.textPrecipitation.setText(getLabel(R.string.precipitation) + UnitConverter.formatRainfall(detail.precipitation));
        holder.textHumidity.setText(getLabel(R.string.humidity) + detail.humidity + "%");
        holder.textDewPoint.setText(getLabel(R.string.dew_point) + UnitConverter.toDisplayTemperature(detail.dewPoint));
        holder.textVisibility.setText(getLabel(R.string.visibility) + UnitConverter.formatDistance(detail.visibility));
        holder.textWindSpeed.setText(getLabel(R.string.wind_speed) + UnitConverter.formatSpeed(detail.windSpeed));
        holder.textWindDirection.setText(getLabel(R.string.wind_direction) + detail.windDirection);
        holder.textUVIndex.setText(getLabel(R.string.uv_index) + detail.uvIndex);
        holder.textCloudCover.setText(getLabel(R.string.cloud_cover) + detail.cloudCover + "%");
        holder.textRainProbability.setText(getLabel(R.string.rain_probability) + detail.rainProbability + "%");
        holder.textSnowProbability.setText(getLabel(R.string.snow_probability) + detail.snowProbability + "%");
    }

    /**
     * Looks up the localized string and appends one space, so the value that follows is separated
     * from it.
     */
    private String getLabel(int resId) {
        return context.getString(resId) + " ";
    }

    @Override
    public int getItemCount() {
        // The row count equals the list size, because the ad sits inside row 0 and adds no row of
        // its own.
        return details.size();
    }

}
