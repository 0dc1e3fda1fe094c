/*
 * Lets the user switch four weather alerts on or off and set each one's threshold, storing the
 * choices in AppPrefs. onCreateView binds the views and then calls bindSettings. bindSettings
 * fills the views from stored values, sets up the toolbar and attaches the seek bar listeners. The
 * four @OnClick methods toggle the switches. Seek bars update their label live while dragged but
 * write to AppPrefs only when the drag ends. Leaving through goBack first tells the CloseListener
 * passed to newInstance.
 */
package com.dallavan.weather.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dallavan.weather.util.AppPrefs;
import com.dallavan.weather.util.UnitConverter;
import com.radarscope.weather.forecast.weervoorspelling.R;

public class FeatureSettingFragment extends BackNavigationFragment {
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.enable_umbrella)
    RadioButton radioUmbrella;
    @BindView(R.id.enable_coat)
    RadioButton radioCoat;
    @BindView(R.id.enable_high_temp)
    RadioButton radioHighTemp;
    @BindView(R.id.enable_low_temp)
    RadioButton radioLowTemp;
    @BindView(R.id.sb_coat)
    SeekBar sbCoat;
    @BindView(R.id.sb_umbrella)
    SeekBar sbUmbrella;
    @BindView(R.id.sb_high_temp)
    SeekBar sbHighTemp;
    @BindView(R.id.sb_low_temp)
    SeekBar sbLowTemp;
    @BindView(R.id.value_umbrella)
    TextView valueUmbrella;
    @BindView(R.id.value_coat_temp)
    TextView valueCoatTemp;
    @BindView(R.id.value_high_temp)
    TextView valueHighTemp;
    @BindView(R.id.value_low_temp)
    TextView valueLowTemp;

    private AppPrefs settings;
    /**
     * Set only by newInstance and null when none was given, a case goBack allows for.
     */
    private CloseListener closeListener;

    public static FeatureSettingFragment newInstance(CloseListener listener) {
        FeatureSettingFragment fragment = new FeatureSettingFragment();
        fragment.closeListener = listener;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feature_setting, container, false);
        ButterKnife.bind(this, view);

        // settings must be assigned before bindSettings, which reads and writes through it.
        settings = AppPrefs.getInstance();
        bindSettings(view);
        return view;
    }

    @SuppressLint("SetTextI18n")
    private void bindSettings(View view) {
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        toolbar.inflateMenu(R.menu.menu_feature_setting);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Opens the notification settings on top of this screen in layout_main, on the
                // back stack, so going back returns here.
                if (item.getItemId() == R.id.action_notification) {
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    transaction.setCustomAnimations(R.anim.slide_right_enter, R.anim.slide_right_exit, R.anim.slide_left_enter, R.anim.slide_left_exit);
                    transaction.add(R.id.layout_main, NotificationSettingFragment.newInstance())
                            .addToBackStack(null).commitAllowingStateLoss();
                }
                // Returning false reports the menu item as not consumed.
                return false;
            }
        });

        // All four switches default to on when nothing is stored.
        radioUmbrella.setChecked(settings.getBoolean("enable_umbrella", true));
        radioCoat.setChecked(settings.getBoolean("enable_coat", true));
        radioHighTemp.setChecked(settings.getBoolean("enable_high_temp", true));
        radioLowTemp.setChecked(settings.getBoolean("enable_low_temp", true));

        // Seek bars start at 0, so stored temperatures are shifted by each bar's minimum
        sbUmbrella.setProgress(settings.getInt("value_umbrella", 50));
        // Coat bar progress is the temperature plus 1, so progress 0 means -1°, and the default of
        // 16 becomes progress 17.
        sbCoat.setProgress(settings.getInt("value_coat_temp", 16) + 1);
        // High bar progress is the temperature minus 30, so the default of 35 becomes progress 5.
        sbHighTemp.setProgress(settings.getInt("value_high_temp", 35) - 30);
        // Low bar progress is the temperature plus 20, so the default of 0 becomes progress 20.
        sbLowTemp.setProgress(settings.getInt("value_low_temp", 0) + 20);

        // Labels are read back from the bars and undo each shift: coat progress 17 shows 16,
        // converted to the display unit.
        valueUmbrella.setText(sbUmbrella.getProgress() + "%");
        valueCoatTemp.setText(UnitConverter.toDisplayTemperature(sbCoat.getProgress() - 1) + "°");
        valueHighTemp.setText(UnitConverter.toDisplayTemperature(sbHighTemp.getProgress() + 30) + "°");
        valueLowTemp.setText(UnitConverter.toDisplayTemperature(sbLowTemp.getProgress() - 20) + "°");

        ((TextView) view.findViewById(R.id.min_coat_temp)).setText(UnitConverter.toDisplayTemperature(-1.0) + "°");
        ((TextView) view.findViewById(R.id.max_coat_temp)).setText(UnitConverter.toDisplayTemperature(32.0) + "°");
        ((TextView) view.findViewById(R.id.min_high_temp)).setText(UnitConverter.toDisplayTemperature(30.0) + "°");
        ((TextView) view.findViewById(R.id.max_high_temp)).setText(UnitConverter.toDisplayTemperature(50.0) + "°");
        ((TextView) view.findViewById(R.id.min_low_temp)).setText(UnitConverter.toDisplayTemperature(-20.0) + "°");
        ((TextView) view.findViewById(R.id.max_low_temp)).setText(UnitConverter.toDisplayTemperature(20.0) + "°");

        // Listeners are attached after the setProgress calls above, so filling the bars does not
        // fire them. Each listener updates its label on every change but saves only in
        // onStopTrackingTouch.
        sbUmbrella.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                valueUmbrella.setText(progress + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The umbrella value is stored as the raw progress, a percentage.
                settings.setInt("value_umbrella", seekBar.getProgress());
            }
        });

        sbCoat.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                valueCoatTemp.setText(UnitConverter.toDisplayTemperature(progress - 1) + "°");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Undoes the plus-1 shift, so progress 17 saves 16.
                settings.setInt("value_coat_temp", seekBar.getProgress() - 1);
            }
        });

        sbHighTemp.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                valueHighTemp.setText(UnitConverter.toDisplayTemperature(progress + 30) + "°");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Undoes the minus-30 shift, so progress 5 saves 35.
                settings.setInt("value_high_temp", seekBar.getProgress() + 30);
            }
        });

        sbLowTemp.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                valueLowTemp.setText(UnitConverter.toDisplayTemperature(progress - 20) + "°");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Undoes the plus-20 shift, so progress 20 saves 0.
                settings.setInt("value_low_temp", seekBar.getProgress() - 20);
            }
        });
    }

    @OnClick(R.id.enable_umbrella)
    public void enableUmbrella() {
        // Flips the stored value rather than reading the button. The button is then set to match,
        // whatever the click did to its checked state. The other three toggles follow the same
        // steps.
        boolean enable = !settings.getBoolean("enable_umbrella", true);
        settings.setBoolean("enable_umbrella", enable);
        radioUmbrella.setChecked(enable);
    }

    @OnClick(R.id.enable_coat)
    public void enableCoat() {
        boolean enable = !settings.getBoolean("enable_coat", true);
        settings.setBoolean("enable_coat", enable);
        radioCoat.setChecked(enable);
    }

    @OnClick(R.id.enable_high_temp)
    public void enableHighTemp() {
        boolean enable = !settings.getBoolean("enable_high_temp", true);
        settings.setBoolean("enable_high_temp", enable);
        radioHighTemp.setChecked(enable);
    }

    @OnClick(R.id.enable_low_temp)
    public void enableLowTemp() {
        boolean enable = !settings.getBoolean("enable_low_temp", true);
        settings.setBoolean("enable_low_temp", enable);
        radioLowTemp.setChecked(enable);
    }

    @Override
    public void goBack() {
        // The listener is told before super.goBack runs.
        if (closeListener != null) {
            closeListener.onClose();
        }
        super.goBack();
    }

    /**
     * Callback for whoever opened this screen, called from goBack.
     */
    interface CloseListener {
        void onClose();
    }
}
