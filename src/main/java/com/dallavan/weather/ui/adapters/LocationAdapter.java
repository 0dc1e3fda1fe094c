/*
 * Lists saved LocationModel entries, each row showing the name and a delete control. Clicks on the
 * row or on the delete control go to the LocationActionListener with the holder's current adapter
 * position. The listener handles any removal and must notify the adapter itself. When readOnly is
 * set, the delete control is hidden.
 */
package com.dallavan.weather.ui.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bstech.weatherlib.models.LocationModel;
import com.radarscope.weather.forecast.weervoorspelling.R;

import java.util.List;

public class LocationAdapter extends RecyclerView.Adapter<LocationAdapter.ViewHolder> {

    public class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.text_location)
        TextView textLocation;

        @BindView(R.id.btn_delete)
        View btnDelete;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public interface LocationActionListener {
        /**
         * Receives getAdapterPosition at click time, which is RecyclerView.NO_POSITION (-1) if the
         * row is no longer bound to an adapter position.
         */
        void onDeleteClick(int position);
        void onItemClick(int position);
    }

    private List<LocationModel> locations;
    private LocationActionListener listener;
    /**
     * Set only in the constructor, so every row of one adapter gets the same delete-button state.
     */
    private boolean readOnly;

    public LocationAdapter(List<LocationModel> locations, LocationActionListener listener,
                           boolean readOnly) {
        this.locations = locations;
        this.listener = listener;
        this.readOnly = readOnly;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_location, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        LocationModel locationModel = locations.get(position);
        // A null name clears the text, so a recycled holder shows no other location's name.
        if (locationModel.name != null) {
            holder.textLocation.setText(locationModel.name);
        } else {
            holder.textLocation.setText(null);
        }
        // This only hides the button. Because readOnly never changes, no row of this adapter needs
        // it made visible again.
        if (readOnly) {
            holder.btnDelete.setVisibility(View.GONE);
        }

        // Listeners are reattached on each bind and read the position when clicked, so a row that
        // moved since binding reports its current index.
        holder.btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onDeleteClick(holder.getAdapterPosition());
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return locations.size();
    }

}
