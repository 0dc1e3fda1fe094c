/*
 * Base class for screens that close by popping the back stack; the host activity must be a
 * MainActivity, because goBack first calls its maybeShowPurchaseDialog.
 */
package com.dallavan.weather.ui;

import android.support.v4.app.Fragment;

public abstract class BackNavigationFragment extends Fragment {

    public void goBack() {
        if (getActivity() != null) {
            ((MainActivity) getActivity()).maybeShowPurchaseDialog();
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }
}
