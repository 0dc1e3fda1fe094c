/*
 * A dialog for choosing the app background: a preset from a two-column grid, no background, or an
 * image the user picks from the device. Each choice is saved under the "wallpaper_number"
 * preference and passed to MainActivity.setWallpaper. Both home screen widget providers are then
 * refreshed, and the dialog closes. Preset choices use the adapter's index, "hide" uses -1 and a
 * picked image uses -2. Picking an image first gets the storage permissions through Dexter, then
 * opens the system chooser with request code 11. onActivityResult starts a WallpaperTask that
 * saves the image off the main thread, and showResult finishes the same steps as a preset choice.
 */
package com.dallavan.weather.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.dallavan.weather.util.HtmlFileWriter;
import com.dallavan.weather.util.AppPrefs;
import com.dallavan.weather.util.NetworkUtils;
import com.dallavan.weather.ui.adapters.WallpaperAdapter;
import com.dallavan.weather.widget.WeatherWidgetBg1;
import com.dallavan.weather.widget.WeatherWidgetBg2;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.radarscope.weather.forecast.weervoorspelling.R;

import java.util.List;

public class ChangeWallpaperDialog extends DialogFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_change_wallpaper, container, false);

        // The adapter keeps the current selection; it is read only when Done is tapped, so
        // scrolling or tapping tiles changes nothing until then.
        final WallpaperAdapter adapter = new WallpaperAdapter(getContext());
        RecyclerView rvBackground = rootView.findViewById(R.id.rv_wallpaper);
        rvBackground.setLayoutManager(new GridLayoutManager(getContext(), 2));
        rvBackground.setAdapter(adapter);

        rootView.findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preference is written before refreshWidgets, so any widget update that reads
                // it sees the new value.
                AppPrefs.getInstance().setInt("wallpaper_number", adapter.getSelectedIndex());
                ((MainActivity) getActivity()).setWallpaper(adapter.getSelectedIndex());
                refreshWidgets();
                getDialog().dismiss();
            }
        });

        rootView.findViewById(R.id.text_no_thank).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });

        rootView.findViewById(R.id.btn_hide_background).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -1 is the "no background" value, kept apart from adapter indices (0 and up) and
                // the custom image value -2.
                AppPrefs.getInstance().setInt("wallpaper_number", -1);
                ((MainActivity) getActivity()).setWallpaper(-1);
                refreshWidgets();
                getDialog().dismiss();
            }
        });

        rootView.findViewById(R.id.btn_select_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fast path: if read access is already granted, go straight to the chooser without
                // asking for write access.
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {
                    pickImage();
                } else {
                    // Dexter asks for read and write together, and the chooser opens only if both
                    // are granted; a partial grant also leads to the denied dialog.
                    Dexter.withActivity(getActivity())
                            .withPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .withListener(new MultiplePermissionsListener() {
                                @Override
                                public void onPermissionsChecked(MultiplePermissionsReport report) {
                                    if (report.areAllPermissionsGranted()) {
                                        pickImage();
                                    } else {
                                        showPermissionDeniedDialog();
                                    }
                                }

                                @Override
                                public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                                    // Continuing without a rationale screen makes the system
                                    // permission prompt appear straight away.
                                    token.continuePermissionRequest();
                                }
                            }).check();
                }
            }
        });

        return rootView;
    }

    private void showPermissionDeniedDialog() {
        // Not cancelable, so it closes only through one of its two buttons.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialog);
        builder.setTitle(R.string.need_permissions);
        builder.setMessage(R.string.msg_need_permission);
        builder.setPositiveButton(R.string.goto_settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openAppSettings();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    private void openAppSettings() {
        // Opens this app's own page in system settings. onActivityResult acts only on request code
        // 11, so coming back from settings with code 12 starts nothing.
        Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
        i.setData(uri);
        startActivityForResult(i, 12);
    }

    private void pickImage() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, getString(R.string.select_image)), 11);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestFeature has to be called before the dialog gets its content, which is why this
        // runs right after super.onCreateDialog and before the view from onCreateView is attached.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    private void refreshWidgets() {
        // Each widget provider is refreshed with its own layout, and each has its own set of
        // placed widget ids.
        updateWidget(WeatherWidgetBg1.class, R.layout.weather_widget_bg_1);
        updateWidget(WeatherWidgetBg2.class, R.layout.weather_widget_bg_2);
    }

    private void updateWidget(Class<?> widgetClass, int widgetLayout) {
        Context context = getContext();
        // These are the ids of widgets of this provider placed on the home screen; with none
        // placed, nothing is pushed or broadcast.
        int[] ids = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, widgetClass));
        if(ids.length > 0) {
            // First pushes a RemoteViews holding only the bare layout to every instance. Then it
            // broadcasts ACTION_APPWIDGET_UPDATE with the ids to the provider, so the provider's
            // update handling fills in the content.
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), widgetLayout);
            ComponentName thisWidget = new ComponentName(context, widgetClass);
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            manager.updateAppWidget(thisWidget, remoteViews);

            //now update all widgets
            Intent updateIntent = new Intent(context, widgetClass);
            updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
            context.sendBroadcast(updateIntent);
        }


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a completed image pick is handled; a cancelled pick (RESULT_CANCELED) and the
        // settings screen result are ignored.
        if(requestCode == 11 && resultCode == Activity.RESULT_OK) {
            Uri imageUri = data.getData();

            // The constructor runs here on the main thread and shows the progress dialog.
            // THREAD_POOL_EXECUTOR runs the save in parallel instead of queueing it behind other
            // AsyncTasks on the default serial executor.
            wallpaperTask = new WallpaperTask(getActivity());
            wallpaperTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imageUri);
        }
    }

    @Override
    public void onDestroyView() {
        // The progress dialog belongs to this activity's window, which goes with it.
        if (wallpaperTask != null) wallpaperTask.progressDialog.dismiss();
        super.onDestroyView();
    }

    /**
     * Holds the most recently started task and is null until the first image pick; onDestroyView
     * uses it to reach that task's progress dialog.
     */
    private WallpaperTask wallpaperTask;

    /**
     * Saves the picked image as the background off the main thread. The constructor runs on the
     * main thread and shows a non-cancelable progress dialog, which stays up until onPostExecute
     * or until this dialog's view is destroyed.
     */
    private class WallpaperTask extends AsyncTask<Uri, Void, Boolean> {

        /**
         * The activity passed in at creation; doInBackground uses it to read the picked image and
         * save the background.
         */
        private Context context;
        private ProgressDialog progressDialog;

        WallpaperTask(Context context) {
            this.context = context;
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(getString(R.string.msg_loading));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Uri... args) {
            // Runs on a worker thread; the returned flag is handed to onPostExecute on the main
            // thread.
            return saveWallpaper(args);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            showResult(result);
        }

        protected Boolean saveWallpaper(Uri... args) {
            // Only the first Uri is used; onActivityResult always passes exactly one.
            Uri imageUri = args[0];
            // The picked content Uri is turned into a local file path, that file is read as an
            // image, and the result is saved as the background. Any exception from reading or
            // saving gives false.
            String copiedLocalPath = HtmlFileWriter.getPathFromUri(context, imageUri);
            try {
                NetworkUtils.saveBackground(context, NetworkUtils.readImage(context, copiedLocalPath));
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

            return true;
        }

        /**
         * On success the custom wallpaper (-2) is stored and applied, and the dialog closes. On
         * failure a toast is shown and the dialog stays open. Once the dialog has left its
         * activity (e.g. on rotation), nothing is shown.
         */
        protected void showResult(Boolean result) {
            // Dismissed before the isAdded check, so the spinner also goes away when the dialog
            // has already left its activity.
            progressDialog.dismiss();
            // When the fragment is not added, getActivity and getDialog cannot be relied on, so
            // the code returns here.
            if (!isAdded()) return;

            if(result) {
                // -2 marks a custom image, as opposed to preset indices and the -1 "no background"
                // value.
                AppPrefs.getInstance().setInt("wallpaper_number", -2);
                ((MainActivity) getActivity()).setWallpaper(-2);
                refreshWidgets();
                getDialog().dismiss();
            } else {
                // The dialog stays open after a failure, so the user can try another choice.
                Toast.makeText(getActivity(), R.string.msg_set_background_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
