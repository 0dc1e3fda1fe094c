/*
 * A ProgressBar subclass whose only additions are an always-indeterminate mode and show/hide
 * shortcuts.
 */
package com.dallavan.weather.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * An indeterminate spinner that starts visible. show() makes it visible, hide() removes it from
 * the layout.
 */
public class AVLoadingIndicatorView extends ProgressBar {

    public AVLoadingIndicatorView(Context context) {
        this(context, null);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        // GONE rather than INVISIBLE, so the hidden spinner takes no space and the views around it
        // shift.
        setVisibility(GONE);
    }
}
