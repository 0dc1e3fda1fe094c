/*
 * Shows the saved list of weather locations and lets the user open, delete or add one. Each change
 * goes to a host through LocationCallback and to a JSON file in app storage. The generated binding
 * fills the view fields first. setupViews then loads the list from NetworkUtils into the same List
 * object that LocationAdapter displays, so editing `locations` and then calling a notify method
 * keeps the RecyclerView in step. Adding goes through SearchLocationFragment, which calls back
 * into onLocationSelected. Deleting asks for confirmation and also removes cached weather files
 * for that location's key. A banner ad is built only for non-premium users and is destroyed in
 * onDestroy.
 */
package com.dallavan.weather.ui;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dallavan.weather.MyApplication;
import com.dallavan.weather.util.AdBanner;
import com.dallavan.weather.util.AppPrefs;
import com.dallavan.weather.util.NetworkUtils;
import com.dallavan.weather.ui.adapters.LocationAdapter;
import com.bstech.weatherlib.models.LocationModel;
import com.bstech.weatherlib.utils.WeatherUtils;
import com.radarscope.weather.forecast.weervoorspelling.R;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManagerLocationFragment extends BackNavigationFragment implements SearchLocationFragment.OnLocationSelectedListener, LocationAdapter.LocationActionListener {

  /**
   * The callback is kept only in a field, not in the arguments Bundle, so a fragment the system
   * recreates has a null listener; every use of it checks for null.
   */
  public static ManagerLocationFragment newInstance(LocationCallback listener) {
    ManagerLocationFragment fragment = new ManagerLocationFragment();
    fragment.listener = listener;
    return fragment;
  }

  @Override
  @Nullable
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    // Binding must come before setupViews and updateWallpaper, since both use the @BindView
    // fields; a missing wallpaper_number gives -1, which selects the no-wallpaper branch.
    View root = inflater.inflate(R.layout.fragment_manager_location, container, false);
    ButterKnife.bind(this, root);
    setupViews(root);
    updateWallpaper(AppPrefs.getInstance().getInt("wallpaper_number", -1));
    return root;
  }

  private void setupViews(final View root) {
    toolbar.setNavigationIcon(R.drawable.ic_back);
    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        goBack();
      }
    });
    //admob
    if (!MyApplication.isPremium) {
      FrameLayout flAds = root.findViewById(R.id.fl_ad_banner);

      adBanner = new AdBanner.Builder(requireContext(), flAds)
        .setFacebookAdId(getString(R.string.facebook_banner_ad_id))
        .setAdmobAdId(getString(R.string.admob_banner_id))
        .build();
      adBanner.load();
    }

    // This list object is shared with the adapter, so later add and remove calls on it change what
    // the RecyclerView shows.
    locations = NetworkUtils.loadLocations(getContext());
    adapter = new LocationAdapter(locations, this, false);
    rvLocation.setLayoutManager(new LinearLayoutManager(getActivity()));
    rvLocation.setAdapter(adapter);

    // Shows an empty label when no current location name has been saved.
    textCurLocation.setText(AppPrefs.getInstance().getString("cur_location_name", ""));
  }

  /**
   * Indexed directly by a non-negative wallpaper_number, so valid numbers run from 0 to 11.
   */
  private int[] wallpapers = new int[] { R.drawable.wallpaper0,
    R.drawable.wallpaper1, R.drawable.wallpaper2, R.drawable.wallpaper3,
    R.drawable.wallpaper4, R.drawable.wallpaper5, R.drawable.wallpaper6,
    R.drawable.wallpaper7, R.drawable.wallpaper8, R.drawable.wallpaper9,
    R.drawable.wallpaper10, R.drawable.wallpaper11 };

  /**
   * Negative numbers are special: -2 shows a user bitmap from NetworkUtils, and any other negative
   * hides the image and paints the toolbar colorPrimary. If the -2 bitmap is null, nothing
   * changes. A number such as 3 shows wallpaper3 behind a transparent toolbar.
   */
  public void updateWallpaper(int wallpaperNumber) {
    if(wallpaperNumber < 0) {
      if(wallpaperNumber == -2) {
        Bitmap backgroundImage = NetworkUtils.loadWallpaperBitmap(requireContext());
        if(backgroundImage != null) {
          ivWallpaper.setImageBitmap(backgroundImage);
          ivWallpaper.setVisibility(View.VISIBLE);
          toolbar.setBackground(new ColorDrawable(ContextCompat.getColor(requireContext(), android.R.color.transparent)));
        }
      } else {
        ivWallpaper.setVisibility(View.GONE);
        toolbar.setBackground(new ColorDrawable(ContextCompat.getColor(requireContext(), R.color.colorPrimary)));
      }

    } else {
      ivWallpaper.setVisibility(View.VISIBLE);
      ivWallpaper.setImageResource(wallpapers[wallpaperNumber]);
      toolbar.setBackground(new ColorDrawable(ContextCompat.getColor(requireContext(), android.R.color.transparent)));
    }
  }

  @OnClick(R.id.text_cur_location)
  public void onHomeClick() {
    // Position 0 stands for the current location, which is why list rows are reported shifted by
    // one.
    if (listener != null) listener.onPositionSelected(0);
    goBack();
  }

  @OnClick(R.id.ll_add_location)
  public void onAddLocation() {
    // Uses add rather than replace so this fragment stays underneath, with a back-stack entry so
    // Back returns here; passing this makes the picked location arrive in onLocationSelected.
    requireActivity().getSupportFragmentManager().beginTransaction()
      .add(R.id.layout_main, SearchLocationFragment.newInstance(this))
      .addToBackStack(null)
      .commit();
  }

  @Override
  public void onDestroy() {
    // adBanner stays null for premium users, hence the check.
    if(adBanner != null) adBanner.destroy();
    super.onDestroy();
  }

  /**
   * Positions count the current location as 0, so the list entry at index i is reported as i + 1.
   */
  interface LocationCallback {
    void onPositionSelected(int position);
    void onLocationRemoved(LocationModel location, int position);
    void onLocationInserted(LocationModel location);
  }

  @BindView(R.id.toolbar)
  Toolbar toolbar;

  @BindView(R.id.rv_location)
  RecyclerView rvLocation;

  @BindView(R.id.text_cur_location)
  TextView textCurLocation;

  @BindView(R.id.iv_wallpaper)
  ImageView ivWallpaper;

  private List<LocationModel> locations;
  private LocationAdapter adapter;
  private LocationCallback listener;

  private AdBanner adBanner;

  /**
   * Rebuilds the whole file from `locations`, one object with three keys per entry, and overwrites
   * location_list.json in the files dir. An entry whose JSON building throws is left out, and
   * write failures are only logged. Two locations give an array of two objects.
   */
  public void saveLocationList() {
    JSONArray jsonArray = new JSONArray();
    for(LocationModel locationModel: locations) {
      try {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("location_key", locationModel.getKey());
        jsonObject.put("location_address", locationModel.address);
        jsonObject.put("location_listener_key", locationModel.getListenerKey());
        jsonArray.put(jsonObject);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    File file = new File(requireContext().getFilesDir(), "location_list.json");
    try {
      Writer writer = new BufferedWriter(new FileWriter(file));
      writer.write(jsonArray.toString());
      writer.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onItemClick(int position) {
    // Adds one so the list's first row becomes host position 1.
    if (listener != null) listener.onPositionSelected(position + 1);
    goBack();
  }

  @Override
  public void onDeleteClick(final int position) {
    new AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialog)
      .setTitle(R.string.delete_location)
      .setMessage(R.string.msg_delete_location)
      .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
          // The model is read before removal so its key can still name the cache files and be
          // handed to the host; position is the one captured when the dialog opened.
          LocationModel location = locations.get(position);
          locations.remove(position);
          adapter.notifyItemRemoved(position);

          // Each location keeps current, hourly and daily caches named after its key in the
          // WeatherUtils data dir.
          deleteCacheFile(location.getKey() + "_current.json");
          deleteCacheFile(location.getKey() + "_hourly.json");
          deleteCacheFile(location.getKey() + "_daily.json");

          if (listener != null) listener.onLocationRemoved(location, position + 1);

          // Saved last, after the in-memory list and the host both reflect the removal.
          saveLocationList();
        }
      })
      .setNegativeButton(android.R.string.cancel, null)
      .show();
  }

  private void deleteCacheFile(String fileName) {
    File file = new File(WeatherUtils.getDataDir(requireContext()), fileName);
    // Missing files are skipped and the result of delete is not checked.
    if (file.exists()) file.delete();
  }

  @Override
  public void onLocationSelected(LocationModel location) {
    // Without a listener the list is left unchanged but is still saved. A location whose key is
    // already listed returns early, before any save.
    if (listener != null) {
      for (LocationModel l : locations) {
        if (location.getKey().equals(l.getKey()))
          return;
      }
      locations.add(location);
      // Example: with 2 locations the new one lands at index 2, the adapter is told about index 2,
      // and setPosition stores 3, matching the +1 host numbering.
      adapter.notifyItemInserted(locations.size() - 1);
      location.setPosition(locations.size());
      listener.onLocationInserted(location);
    }

    saveLocationList();
  }
}
