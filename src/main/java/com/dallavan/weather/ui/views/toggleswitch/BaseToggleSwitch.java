/*
 * Keeps one TextView per label in a horizontal row, plus a single checkedPosition. Every change to
 * the labels, the selection or the padding ends by repainting the colours or the padding of all
 * toggles. A tap goes through onToggleClicked, which changes the position and only then notifies
 * the listener, while a selection made from code repaints without notifying.
 */
package com.dallavan.weather.ui.views.toggleswitch;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A row of labelled toggles of which exactly one is checked. The listener hears only the user's
 * taps on another toggle, not setCheckedTogglePosition.
 */
public class BaseToggleSwitch extends LinearLayout {

    private static final int COLOR_CHECKED = Color.parseColor("#1976D2");
    private static final int COLOR_UNCHECKED = Color.parseColor("#E0E0E0");
    private static final int TEXT_CHECKED = Color.WHITE;
    private static final int TEXT_UNCHECKED = Color.parseColor("#424242");

    /**
     * Mirrors the child views in order, so a toggle's index here is its position.
     */
    private final ArrayList<TextView> toggles = new ArrayList<>();
    private int checkedPosition = 0;
    /**
     * Left, top, right, bottom in dp; stored even with no toggles yet and applied when setLabels
     * creates them.
     */
    private int[] togglePadding = {12, 6, 12, 6};
    private OnToggleSwitchChangeListener listener;

    public BaseToggleSwitch(Context context) {
        this(context, null);
    }

    public BaseToggleSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * Replaces the toggles, one per label. The checked position is kept when it still exists.
     */
    public void setLabels(ArrayList<String> labels) {
        removeAllViews();
        toggles.clear();
        for (int i = 0; i < labels.size(); i++) {
            // Copied to a final local so each click listener keeps its own index.
            final int position = i;
            TextView toggle = new TextView(getContext());
            toggle.setText(labels.get(i));
            toggle.setGravity(Gravity.CENTER);
            toggle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            toggle.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onToggleClicked(position);
                }
            });
            toggles.add(toggle);
            addView(toggle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        // A selection beyond the new count resets to the first toggle: with position 2 checked,
        // two new labels check position 0.
        if (checkedPosition >= toggles.size()) {
            checkedPosition = 0;
        }
        applyPadding();
        updateToggles();
    }

    /**
     * Checks the toggle at this position without notifying the listener.
     */
    public void setCheckedTogglePosition(int position) {
        checkedPosition = position;
        updateToggles();
    }

    public void setOnToggleSwitchChangeListener(OnToggleSwitchChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Padding of each toggle, in dp.
     */
    public void setTogglePadding(int left, int top, int right, int bottom) {
        togglePadding = new int[]{left, top, right, bottom};
        applyPadding();
    }

    private void onToggleClicked(int position) {
        // Tapping the toggle that is already checked does nothing, and the listener is not called.
        if (position == checkedPosition) {
            return;
        }
        checkedPosition = position;
        updateToggles();
        if (listener != null) {
            // isChecked is always true, since only the newly checked toggle is reported.
            listener.onToggleSwitchChanged(position, true);
        }
    }

    private void applyPadding() {
        float density = getResources().getDisplayMetrics().density;
        for (TextView toggle : toggles) {
            // dp to px with truncation: 12 dp at density 2.75 is 33 px, and 6 dp is 16 px (16.5
            // cut).
            toggle.setPadding((int) (togglePadding[0] * density), (int) (togglePadding[1] * density),
                    (int) (togglePadding[2] * density), (int) (togglePadding[3] * density));
        }
    }

    private void updateToggles() {
        for (int i = 0; i < toggles.size(); i++) {
            boolean checked = i == checkedPosition;
            // Every toggle is repainted, so the previously checked one loses its colours without
            // being tracked separately.
            toggles.get(i).setBackgroundColor(checked ? COLOR_CHECKED : COLOR_UNCHECKED);
            toggles.get(i).setTextColor(checked ? TEXT_CHECKED : TEXT_UNCHECKED);
        }
    }

    public interface OnToggleSwitchChangeListener {
        void onToggleSwitchChanged(int position, boolean isChecked);
    }
}
