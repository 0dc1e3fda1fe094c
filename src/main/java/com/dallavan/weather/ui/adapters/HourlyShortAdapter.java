/*
 * Shows one short row per HourlyForecast: the hour, a weather icon, the temperature and the larger
 * of the rain and snow chances. Rows are inflated from item_hourly_short and filled in
 * onBindViewHolder from items. Times use the device's default zone until setTimeZoneId replaces
 * it. The new zone affects only rows bound afterwards, because the setter does not notify the
 * adapter.
 */
package com.dallavan.weather.ui.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dallavan.weather.util.NetworkUtils;
import com.dallavan.weather.util.UnitConverter;
import com.bstech.weatherlib.utils.WeatherUtils;
import com.bstech.weatherlib.models.HourlyForecast;
import com.radarscope.weather.forecast.weervoorspelling.R;

import java.util.List;
import java.util.TimeZone;

public class HourlyShortAdapter extends RecyclerView.Adapter<HourlyShortAdapter.ViewHolder> {

    public class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.text_time)
        TextView textTime;

        @BindView(R.id.text_temperature)
        TextView textTemperature;

        @BindView(R.id.icon_weather)
        ImageView iconWeather;

        @BindView(R.id.iv_chance)
        ImageView ivChance;

        @BindView(R.id.text_chance)
        TextView textChance;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    private Context context;
    private List<HourlyForecast> items;
    /**
     * Starts as the device's default zone id; setTimeZoneId can replace it.
     */
    private String timeZoneId;

    public HourlyShortAdapter(Context context, List<HourlyForecast> items) {
        this.context = context;
        this.items = items;
        timeZoneId = TimeZone.getDefault().getID();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hourly_short, parent, false);
        return new ViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Out-of-range positions return early and leave the holder's previous content as it was.
        if (position < 0 || position >= items.size()) return;
        HourlyForecast item = items.get(position);
        // The hour pattern is read from NetworkUtils on every bind, so a changed setting applies
        // to rows bound later.
        String fmt = NetworkUtils.getHourFormat();
        holder.textTime.setText(WeatherUtils.formatTime(timeZoneId, item.time, fmt));
        holder.iconWeather.setImageResource(WeatherUtils.getWeatherIconRes(context, item.icon, false));
        // Unlike the detailed list, no unit label from UnitConverter is used here; the
        // R.string._do text is appended instead.
        holder.textTemperature.setText(UnitConverter.toDisplayTemperature(item.temperature) + context.getString(R.string._do));
        // Ties go to rain. Rain 30 and snow 30 show the rain icon and 30%; rain 10 and snow 40
        // show the snow icon and 40%.
        if (item.rainProbability >= item.snowProbability) {
            holder.ivChance.setImageResource(R.drawable.ic_chance_of_rain);
            holder.textChance.setText(item.rainProbability + "%");
        } else {
            holder.ivChance.setImageResource(R.drawable.ic_chance_of_snow);
            holder.textChance.setText(item.snowProbability + "%");
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Calls no notify method, so rows already on screen keep the old zone until the caller
     * refreshes the list.
     */
    public void setTimeZoneId(String timeZoneId) {
        this.timeZoneId = timeZoneId;
    }
}
