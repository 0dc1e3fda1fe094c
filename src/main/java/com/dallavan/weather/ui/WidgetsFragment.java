/*
 * Lists widgets in a two-column grid and handles a tap on one of them. Index 7 leads out of the
 * app: a fixed package is launched when it is installed, otherwise its store page opens. Every
 * other index pushes WidgetGuideFragment onto the back stack. A banner ad is loaded unless
 * MyApplication.isPremium is set.
 */
package com.dallavan.weather.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dallavan.core.AppUtils;
import com.dallavan.core.BannerAdLoader;
import com.dallavan.weather.MyApplication;
import com.dallavan.weather.ui.adapters.WidgetAdapter;
import com.google.android.gms.ads.AdSize;
import com.radarscope.weather.forecast.weervoorspelling.R;

public class WidgetsFragment extends BackNavigationFragment implements WidgetAdapter.OnWidgetClickListener {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_widgets, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        // Read once when the view is made; a later change to isPremium neither adds nor removes
        // the banner until the view is made again.
        if (!MyApplication.isPremium) {
            FrameLayout flBanner = view.findViewById(R.id.fl_ad_banner);
            new BannerAdLoader(getContext(), flBanner).setAdSize(AdSize.BANNER)
                    .setAdUnitId(getString(R.string.admob_banner_id))
                    .load();
        }

        // This fragment is the adapter's click listener, so taps come back through onWidgetClick
        // with the item index.
        WidgetAdapter adapter = new WidgetAdapter(getActivity(), this);
        RecyclerView rvWidgets = view.findViewById(R.id.rv_widgets);
        rvWidgets.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        rvWidgets.setAdapter(adapter);
    }

    @Override
    public void onWidgetClick(int index) {
        if (index == 7) {
            if (AppUtils.isAppInstalled("com.example.partnergame", requireActivity())) {
                Intent intent = requireActivity().getPackageManager().getLaunchIntentForPackage("com.example.partnergame");
                // getLaunchIntentForPackage returns null when the package has no launcher
                // activity, even if it is installed.
                if (intent != null) {
                    startActivity(intent);
                }
            } else {
                AppUtils.openStorePage(requireActivity(), "com.example.partnergame");
            }
        } else {
            // add rather than replace keeps this fragment under the guide, and addToBackStack lets
            // the guide's popBackStack show it again.
            requireActivity().getSupportFragmentManager().beginTransaction().add(R.id.layout_main, new WidgetGuideFragment())
                    .addToBackStack(null).commit();
        }
    }
}
