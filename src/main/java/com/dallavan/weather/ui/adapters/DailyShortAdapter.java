/*
 * Binds a compact row per DailyForecast, with the weekday, a day/month date, a weather icon and
 * the larger of the rain and snow chances, and reports taps to an optional listener. Dates use the
 * device time zone until setTimeZoneId replaces it. Rows get the fixed width from setItemWidth
 * only after setPoints has stored a non-empty list; otherwise the row width is left as it is.
 */
package com.dallavan.weather.ui.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PointF;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bstech.weatherlib.models.DailyForecast;
import com.bstech.weatherlib.utils.WeatherUtils;
import com.radarscope.weather.forecast.weervoorspelling.R;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class DailyShortAdapter extends RecyclerView.Adapter<DailyShortAdapter.ViewHolder> {

    private Context context;
    private List<DailyForecast> items;
    /**
     * Stays 0 until setItemWidth is called, and is applied only while points is non-empty.
     */
    private int itemWidth = 0;
    /**
     * Only its size is read in this class, as the switch for applying itemWidth; setPoints copies
     * into this list.
     */
    private ArrayList<PointF> points = new ArrayList<>();
    private String timeZoneId;
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public DailyShortAdapter(Context context, List<DailyForecast> items) {
        this.context = context;
        this.items = items;
        this.timeZoneId = TimeZone.getDefault().getID();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public DailyShortAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_daily_short, parent, false);
        return new ViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull final DailyShortAdapter.ViewHolder holder, int position) {
        // Positions outside the list leave the holder unchanged.
        if (position >= 0 && position < items.size()) {
            DailyForecast item = items.get(position);
            holder.textDate.setText(WeatherUtils.formatTime(timeZoneId, item.time, "EEE"));
            holder.textDay.setText(WeatherUtils.formatTime(timeZoneId, item.time, "dd/MM"));
            holder.iconWeather.setImageResource(WeatherUtils.getWeatherIconRes(context, item.icon, false));
            // Ties go to rain: 30% rain and 30% snow shows the rain icon with "30%", while 10%
            // rain and 25% snow shows the snow icon with "25%".
            if (item.rainProbability >= item.snowProbability) {
                holder.ivChance.setImageResource(R.drawable.ic_chance_of_rain);
                holder.textChance.setText(item.rainProbability + "%");
            } else {
                holder.ivChance.setImageResource(R.drawable.ic_chance_of_snow);
                holder.textChance.setText(item.snowProbability + "%");
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The position is read at click time, not bind time, so it reflects moves
                        // since binding; it can be RecyclerView.NO_POSITION (-1) while the item is
                        // being removed.
                        listener.onItemClick(holder.getAdapterPosition());
                    }
                }
            });
            // The fixed item width applies only once points have been set
            if (points.size() <= 0) {
                return;
            }
            // Sets the width in pixels on the row's existing layout params.
            holder.itemView.getLayoutParams().width = itemWidth;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Does not rebind, so rows pick up the width the next time they are bound, e.g. after
     * setPoints.
     */
    public void setItemWidth(int width) {
        this.itemWidth = width;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.text_date)
        TextView textDate;
        @BindView(R.id.text_day)
        TextView textDay;
        @BindView(R.id.icon_weather)
        ImageView iconWeather;
        @BindView(R.id.iv_chance)
        ImageView ivChance;
        @BindView(R.id.text_chance)
        TextView textChance;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public void setPoints(ArrayList<PointF> points) {
        this.points.clear();
        this.points.addAll(points);
        // Rebinds all rows so the width rule reaches rows that are already shown.
        notifyDataSetChanged();
    }

    /**
     * Does not notify, so rows already bound keep their dates in the old zone until they are bound
     * again.
     */
    public void setTimeZoneId(String timeZoneId) {
        this.timeZoneId = timeZoneId;
    }
}
