/*
 * Lets the user choose display units and writes each choice to AppPrefs as soon as a switch
 * changes. onCreateView binds the six switches, and initSwitches fills the speed and pressure
 * labels, sets every switch from its stored preference and then attaches the listeners. The
 * choices are already saved by then, so the Next button only clears the setup_unit_value flag and
 * notifies OnSetupFinishedListener.
 */
package com.dallavan.weather.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dallavan.weather.ui.views.toggleswitch.BaseToggleSwitch;
import com.dallavan.weather.ui.views.toggleswitch.ToggleSwitch;
import com.dallavan.weather.util.AppPrefs;
import com.radarscope.weather.forecast.weervoorspelling.R;

import java.util.ArrayList;

public class SetupUnitValueFragment extends Fragment {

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

    private AppPrefs preferences;
    private OnSetupFinishedListener listener;

    /**
     * The listener is kept only in a field. A fragment recreated by the framework has none, and
     * onNext then skips the callback.
     */
    public static SetupUnitValueFragment newInstance(OnSetupFinishedListener listener) {
        SetupUnitValueFragment fragment = new SetupUnitValueFragment();
        fragment.listener = listener;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setup_unit_value, container, false);
        ButterKnife.bind(this, view);

        // The preferences must be set before initSwitches, which both reads and writes them.
        preferences = AppPrefs.getInstance();
        initSwitches(view);

        return view;
    }

    private void initSwitches(View v) {
        // The order of the labels is the stored value: speed_unit holds the index, so "km/h" is 2
        // and "knots" is 4. Reordering the labels changes what the stored numbers mean.
        ArrayList<String> speed = new ArrayList<>();
        speed.add("kph");
        speed.add("mph");
        speed.add("km/h");
        speed.add("m/s");
        speed.add("knots");
        speed.add("ft/s");
        switchSpeed.setLabels(speed);

        ArrayList<String> pressure = new ArrayList<>();
        pressure.add("mBar");
        pressure.add("inHg");
        pressure.add("psi");
        pressure.add("bar");
        pressure.add("mmHg");
        switchPressure.setLabels(pressure);

        // Init current state
        switchTemperature.setCheckedTogglePosition(!preferences.getBoolean("is_celsius_unit", false) ? 1 : 0);
        // Boolean keys map to the two positions in different ways. Temperature, distance and
        // precipitation use position 0 for true, so their false default shows position 1, while
        // the time format uses position 1 for true.
        switchTimeFormat.setCheckedTogglePosition(preferences.getBoolean("is_24h_format", false) ? 1 : 0);
        switchDistance.setCheckedTogglePosition(!preferences.getBoolean("is_km_unit", false) ? 1 : 0);
        // With nothing stored, speed shows index 2, "km/h", and pressure shows index 0, "mBar".
        switchSpeed.setCheckedTogglePosition(preferences.getInt("speed_unit", 2));
        switchPressure.setCheckedTogglePosition(preferences.getInt("pressure_unit", 0));
        switchPrecipitation.setCheckedTogglePosition(!preferences.getBoolean("is_mm_unit", false) ? 1 : 0);

        // Listeners are attached only after the initial positions are set. Each one must write the
        // same position-to-value mapping that the reads above use.
        switchTemperature.setOnToggleSwitchChangeListener(new BaseToggleSwitch.OnToggleSwitchChangeListener() {
            @Override
            public void onToggleSwitchChanged(int position, boolean isChecked) {
                preferences.setBoolean("is_celsius_unit", position == 0);
            }
        });
        switchTimeFormat.setOnToggleSwitchChangeListener(new BaseToggleSwitch.OnToggleSwitchChangeListener() {
            @Override
            public void onToggleSwitchChanged(int position, boolean isChecked) {
                preferences.setBoolean("is_24h_format", position == 1);
            }
        });
        switchDistance.setOnToggleSwitchChangeListener(new BaseToggleSwitch.OnToggleSwitchChangeListener() {
            @Override
            public void onToggleSwitchChanged(int position, boolean isChecked) {
                preferences.setBoolean("is_km_unit", position == 0);
            }
        });
        switchSpeed.setOnToggleSwitchChangeListener(new BaseToggleSwitch.OnToggleSwitchChangeListener() {
            @Override
            public void onToggleSwitchChanged(int position, boolean isChecked) {
                // The raw index is stored; for example, choosing "ft/s" stores 5.
                preferences.setInt("speed_unit", position);
            }
        });
        switchPressure.setOnToggleSwitchChangeListener(new BaseToggleSwitch.OnToggleSwitchChangeListener() {
            @Override
            public void onToggleSwitchChanged(int position, boolean isChecked) {
                preferences.setInt("pressure_unit", position);
            }
        });
        switchPrecipitation.setOnToggleSwitchChangeListener(new BaseToggleSwitch.OnToggleSwitchChangeListener() {
            @Override
            public void onToggleSwitchChanged(int position, boolean isChecked) {
                preferences.setBoolean("is_mm_unit", position == 0);
            }
        });
    }

    @OnClick(R.id.btn_next)
    public void onNext() {
        // The flag is cleared even when no listener is set.
        preferences.setBoolean("setup_unit_value", false);

        if (listener != null) {
            listener.onSetupFinished();
        }
    }

    // ===============================================================
    // Inner and Anonymous Classes
    // ===============================================================
    public interface OnSetupFinishedListener {
        void onSetupFinished();
    }
}
