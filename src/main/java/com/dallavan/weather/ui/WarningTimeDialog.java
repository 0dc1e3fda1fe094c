/*
 * Shows a dialog where the user steps an hour up or down one hour at a time and hands the chosen
 * hour of day to a listener. The starting hour is read from the stored "warning_time_of_day"
 * preference. The dialog itself never writes that preference back; the listener receives the hour.
 * The listener has to come through newInstance, because onCreate closes any instance that has
 * none.
 */
package com.dallavan.weather.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dallavan.weather.util.AppPrefs;
import com.radarscope.weather.forecast.weervoorspelling.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class WarningTimeDialog extends DialogFragment {

    /**
     * Null on any instance not built through newInstance; the confirm handler checks it again
     * before calling it.
     */
    private OnTimeSelectedListener listener;

    /**
     * The listener is kept only in this field, not in the arguments Bundle, so a dialog that the
     * system makes again has none.
     */
    public static WarningTimeDialog newInstance(OnTimeSelectedListener listener) {
        WarningTimeDialog dialog = new WarningTimeDialog();
        dialog.listener = listener;
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made again by the system (e.g. on rotation), it has no listener to take the hour, so it
        // closes rather than drop the pick silently.
        if (listener == null) {
            setShowsDialog(false);
            dismiss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_select_time, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        TextView timeText = view.findViewById(R.id.txt_time);

        // One Calendar, shared by all four click handlers, holds the shown hour. It starts at the
        // current time and only its hour is moved, so the minutes stay at the clock's value and
        // are hidden by the literal ":00" in the format.
        final Calendar calendar = Calendar.getInstance();
        // 7 is used when no hour is stored, which shows as "7:00 AM" in an English locale.
        int selectedTime = AppPrefs.getInstance().getInt("warning_time_of_day", 7);
        calendar.set(Calendar.HOUR_OF_DAY, selectedTime);
        final SimpleDateFormat sdf = new SimpleDateFormat("h':00' a", Locale.getDefault());
        timeText.setText(sdf.format(calendar.getTime()));

        view.findViewById(R.id.btn_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adding to HOUR rolls over midnight into the next day; only HOUR_OF_DAY is read
                // on confirm, so 11 PM plus one gives 0.
                calendar.add(Calendar.HOUR, 1);
                timeText.setText(sdf.format(calendar.getTime()));
            }
        });
        view.findViewById(R.id.btn_down).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calendar.add(Calendar.HOUR, -1);
                timeText.setText(sdf.format(calendar.getTime()));
            }
        });
        view.findViewById(R.id.btn_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Passes 0 to 23, e.g. 1 PM gives 13, whatever day the steps have rolled into.
                    listener.onTimeSelected(calendar.get(Calendar.HOUR_OF_DAY));
                }
                dismiss();
            }
        });
        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return builder.create();
    }

    interface OnTimeSelectedListener {
        void onTimeSelected(int hourOfDay);
    }
}
