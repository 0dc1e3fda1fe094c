/*
 * Binds WallpaperAdapter.ViewHolder's two image views from a row view and clears them in unbind.
 * Both ids are required, and unbind throws on a second call.
 */
package com.dallavan.weather.ui.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.radarscope.weather.forecast.weervoorspelling.R;

public class WallpaperAdapter$ViewHolder_ViewBinding implements Unbinder {
    private WallpaperAdapter.ViewHolder target;

    @UiThread
    public WallpaperAdapter$ViewHolder_ViewBinding(WallpaperAdapter.ViewHolder target, View source) {
        this.target = target;

        target.ivWallpaper = Utils.findRequiredViewAsType(source, R.id.iv_wallpaper, "field 'ivWallpaper'", ImageView.class);
        // The check image is toggled by the adapter to mark the selected wallpaper.
        target.ivCheck = Utils.findRequiredViewAsType(source, R.id.iv_check, "field 'ivCheck'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        WallpaperAdapter.ViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivWallpaper = null;
        target.ivCheck = null;
    }
}
