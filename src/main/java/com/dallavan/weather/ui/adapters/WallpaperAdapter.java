/*
 * Shows twelve fixed wallpaper drawables, with a check mark on the selected one. The selection
 * starts from the saved "wallpaper_number" preference, changes on each tap, and is read back
 * through getSelectedIndex. The adapter reads the preference but never writes it, so saving is
 * left to the caller.
 */
package com.dallavan.weather.ui.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dallavan.weather.util.AppPrefs;
import com.radarscope.weather.forecast.weervoorspelling.R;

public class WallpaperAdapter extends RecyclerView.Adapter<WallpaperAdapter.ViewHolder> {

    public class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.iv_wallpaper)
        ImageView ivWallpaper;

        @BindView(R.id.iv_check)
        ImageView ivCheck;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    private Context context;
    /**
     * An entry's position in this array is the index stored as the selection.
     */
    private int[] wallpaperResIds = {
            R.drawable.wallpaper0,
            R.drawable.wallpaper1,
            R.drawable.wallpaper2,
            R.drawable.wallpaper3,
            R.drawable.wallpaper4,
            R.drawable.wallpaper5,
            R.drawable.wallpaper6,
            R.drawable.wallpaper7,
            R.drawable.wallpaper8,
            R.drawable.wallpaper9,
            R.drawable.wallpaper10,
            R.drawable.wallpaper11
    };
    /**
     * Index into wallpaperResIds; a saved value outside 0 to 11 leaves no row checked.
     */
    private int selectedIndex = 0;

    public WallpaperAdapter(Context context) {
        this.context = context;
        this.selectedIndex = AppPrefs.getInstance().getInt("wallpaper_number", 0);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wallpaper, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // Glide loads the drawable asynchronously and center-crops it to fill the image view.
        Glide.with(context).load(wallpaperResIds[position])
                .apply(new RequestOptions()
                        .centerCrop()).into(holder.ivWallpaper);

        // Exactly one row shows the check while selectedIndex is in range.
        if (position == selectedIndex) {
            holder.ivCheck.setVisibility(View.VISIBLE);
        } else {
            holder.ivCheck.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping row 3 sets selectedIndex to 3, and the full refresh moves the check
                // there. A tap during removal reads -1 and clears every check.
                selectedIndex = holder.getAdapterPosition();
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return wallpaperResIds.length;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }
}
