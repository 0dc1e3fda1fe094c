/*
 * Shows eight fixed drawable previews and reports taps by position to an OnWidgetClickListener.
 * Each holder finds its image with findViewById rather than through ButterKnife.
 */
package com.dallavan.weather.ui.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.radarscope.weather.forecast.weervoorspelling.R;

import java.util.ArrayList;
import java.util.List;

public class WidgetAdapter extends RecyclerView.Adapter<WidgetAdapter.WidgetViewHolder> {

    public class WidgetViewHolder extends RecyclerView.ViewHolder {
        /**
         * Result of the image_view lookup; it is null if the item layout lacks that id.
         */
        private ImageView icon;

        public WidgetViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.image_view);
        }
    }

    public interface OnWidgetClickListener {
        void onWidgetClick(int position);
    }

    private Context context;
    private OnWidgetClickListener listener;
    private List<Integer> widgetIcons;

    public WidgetAdapter(Context context, OnWidgetClickListener listener) {
        this.context = context;
        this.listener = listener;
        // List order sets the positions passed to onWidgetClick: 0 is widget_1 and 7 is ic_afc.
        widgetIcons = new ArrayList<>();
        widgetIcons.add(R.drawable.widget_1);
        widgetIcons.add(R.drawable.widget_2);
        widgetIcons.add(R.drawable.widget_3);
        widgetIcons.add(R.drawable.widget_4);
        widgetIcons.add(R.drawable.widget_5);
        widgetIcons.add(R.drawable.widget_6);
        widgetIcons.add(R.drawable.widget_7);
        widgetIcons.add(R.drawable.ic_afc);
    }

    @NonNull
    @Override
    public WidgetViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the adapter's own context rather than the parent's.
        View view = LayoutInflater.from(context).inflate(R.layout.item_widget, parent, false);
        return new WidgetViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull WidgetViewHolder holder, int position) {
        holder.icon.setImageResource(widgetIcons.get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read when clicked and may be -1 if the row is no longer bound.
                listener.onWidgetClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return widgetIcons.size();
    }

}
