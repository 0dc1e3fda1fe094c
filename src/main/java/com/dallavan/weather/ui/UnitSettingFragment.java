/*
 * A settings screen with six toggle switches for units: temperature, time format, distance, speed,
 * pressure and precipitation. setupViews loads each switch position from AppPrefs, then attaches
 * listeners. Each listener writes the new value to preferences at once and sets settingsChanged.
 * On back navigation, goBack calls ChangeListener.onUnitsChanged once if any switch was changed,
 * then pops the screen through BackNavigationFragment. The listener is set only through
 * newInstance; when it is null, the callback is skipped.
 */
package com.dallavan.weather.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dallavan.weather.util.AppPrefs;
import com.dallavan.weather.ui.views.toggleswitch.BaseToggleSwitch;
import com.dallavan.weather.ui.views.toggleswitch.ToggleSwitch;
import com.radarscope.weather.forecast.weervoorspelling.R;

import java.util.ArrayList;

public class UnitSettingFragment extends BackNavigationFragment {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.switch_temperature)
    ToggleSwitch switchTemperature;
    @BindView(R.id.switch_time_format)
    ToggleSwitch switchTimeFormat;
    @BindView(R.id.switch_distance)
    ToggleSwitch switchDistance;
    @BindView(R.id.switch_speed)
    ToggleSwitch switchSpeed;
    @BindView(R.id.switch_pressure)
    ToggleSwitch switchPressure;
    @BindView(R.id.switch_precipitation)
    ToggleSwitch switchPrecipitation;

    private AppPrefs prefs;
    private ChangeListener changeListener;
    /**
     * Set by any toggle, even one switched back to where it started, and read only in goBack; so
     * one or more changes cause a single callback.
     */
    private boolean settingsChanged = false;

    /**
     * Use this factory instead of the constructor, because it is the only place changeListener is
     * set.
     */
    public static UnitSettingFragment newInstance(ChangeListener changeListener) {
        UnitSettingFragment fragment = new UnitSettingFragment();
        fragment.changeListener = changeListener;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View viewRoot = inflater.inflate(R.layout.fragment_unit_setting, container, false);
        // Must run before setupViews: it fills the @BindView fields through
        // UnitSettingFragment_ViewBinding, and setupViews reads them.
        ButterKnife.bind(this, viewRoot);
        prefs = AppPrefs.getInstance();
        setupViews(viewRoot);
        return viewRoot;
    }

    private void setupViews(View view) {
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        // The label order defines the stored value, since speed_unit holds the selected position;
        // for example "m/s" is stored as 3, and the default 2 selects "km/h".
        ArrayList<String> speedLabels = new ArrayList<>();
        speedLabels.add("kph");
        speedLabels.add("mph");
        speedLabels.add("km/h");
        speedLabels.add("m/s");
        speedLabels.add("knots");
        speedLabels.add("ft/s");
        switchSpeed.setLabels(speedLabels);

        // pressure_unit likewise holds the position; the default 0 selects "mBar" and "mmHg" is
        // stored as 4.
        ArrayList<String> pressureLabels = new ArrayList<>();
        pressureLabels.add("mBar");
        pressureLabels.add("inHg");
        pressureLabels.add("psi");
        pressureLabels.add("bar");
        pressureLabels.add("mmHg");
        switchPressure.setLabels(pressureLabels);

        // For boolean units, the metric option is position 0 (celsius, km, mm), so the default
        // false selects position 1. Time format is the other way round: 24-hour is position 1.
        switchTemperature.setCheckedTogglePosition(prefs.getBoolean("is_celsius_unit", false) ? 0 : 1);
        switchTimeFormat.setCheckedTogglePosition(prefs.getBoolean("is_24h_format", false) ? 1 : 0);
        switchDistance.setCheckedTogglePosition(prefs.getBoolean("is_km_unit", false) ? 0 : 1);
        switchSpeed.setCheckedTogglePosition(prefs.getInt("speed_unit", 2));
        switchPressure.setCheckedTogglePosition(prefs.getInt("pressure_unit", 0));
        switchPrecipitation.setCheckedTogglePosition(prefs.getBoolean("is_mm_unit", false) ? 0 : 1);

        // Listeners are attached only after the saved positions are set, so loading values can
        // never write them back or set settingsChanged.
        switchTemperature.setOnToggleSwitchChangeListener(new BaseToggleSwitch.OnToggleSwitchChangeListener() {
            @Override
            public void onToggleSwitchChanged(int position, boolean isChecked) {
                // Position 0 stores true (celsius); position 1 stores false.
                prefs.setBoolean("is_celsius_unit", position == 0);
                settingsChanged = true;
            }
        });

        switchTimeFormat.setOnToggleSwitchChangeListener(new BaseToggleSwitch.OnToggleSwitchChangeListener() {
            @Override
            public void onToggleSwitchChanged(int position, boolean isChecked) {
                // Position 1 means 24-hour here, unlike the switches where 0 means true.
                prefs.setBoolean("is_24h_format", position == 1);
                settingsChanged = true;
            }
        });

        switchDistance.setOnToggleSwitchChangeListener(new BaseToggleSwitch.OnToggleSwitchChangeListener() {
            @Override
            public void onToggleSwitchChanged(int position, boolean isChecked) {
                prefs.setBoolean("is_km_unit", position == 0);
                settingsChanged = true;
            }
        });

        switchSpeed.setOnToggleSwitchChangeListener(new BaseToggleSwitch.OnToggleSwitchChangeListener() {
            @Override
            public void onToggleSwitchChanged(int position, boolean isChecked) {
                // The raw position is stored, so reordering speedLabels would change what stored
                // values mean.
                prefs.setInt("speed_unit", position);
                settingsChanged = true;
            }
        });

        switchPressure.setOnToggleSwitchChangeListener(new BaseToggleSwitch.OnToggleSwitchChangeListener() {
            @Override
            public void onToggleSwitchChanged(int position, boolean isChecked) {
                prefs.setInt("pressure_unit", position);
                settingsChanged = true;
            }
        });

        switchPrecipitation.setOnToggleSwitchChangeListener(new BaseToggleSwitch.OnToggleSwitchChangeListener() {
            @Override
            public void onToggleSwitchChanged(int position, boolean isChecked) {
                prefs.setBoolean("is_mm_unit", position == 0);
                settingsChanged = true;
            }
        });
    }

    @Override
    public void goBack() {
        // The listener is told before the back stack is popped, while this fragment is still
        // attached.
        if(settingsChanged && changeListener != null) {
            changeListener.onUnitsChanged();
        }
        super.goBack();
    }

    /**
     * Package-private, so only classes in this package can implement it and be passed to
     * newInstance.
     */
    interface ChangeListener {
        void onUnitsChanged();
    }
}
