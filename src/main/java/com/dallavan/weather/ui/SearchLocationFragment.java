/*
 * Lets the user search for a place by typing and hands the chosen location back through
 * OnLocationSelectedListener. Each text change is trimmed and passed to searchLocations, which
 * clears the list on empty input, warns when offline, or starts LocationSearch.search. Replies
 * arrive in onSearchResult, because the fragment registers with SearchCallbackManager in
 * onCreateView. Replies for a query that no longer matches the search box are dropped, and
 * accepted results fill the shared locations list before resultsHandler refreshes the list view.
 * onDestroy unregisters the fragment and drops the handler.
 */
package com.dallavan.weather.ui;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dallavan.weather.ui.adapters.LocationAdapter;
import com.dallavan.weather.ui.views.AVLoadingIndicatorView;
import com.dallavan.weather.util.NetworkUtils;
import com.bstech.weatherlib.manager.SearchCallbackManager;
import com.bstech.weatherlib.models.LocationModel;
import com.bstech.weatherlib.search.LocationSearch;
import com.radarscope.weather.forecast.weervoorspelling.R;

import java.util.ArrayList;
import java.util.List;

public class SearchLocationFragment extends BackNavigationFragment
        implements LocationAdapter.LocationActionListener, LocationSearch.Callback {


    // ===========================================================
    // Constants
    // ===========================================================
    private static final int MSG_RESULTS_READY = 21;

    // ===========================================================
    // Fields
    // ===========================================================
    @BindView(R.id.search_view)
    SearchView searchView;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.loading_indicator_view)
    AVLoadingIndicatorView loadingIndicatorView;

    @BindView(R.id.rv_location)
    RecyclerView rvLocation;

    /**
     * The adapter is given this same list, so changes made here appear on screen only after
     * notifyDataSetChanged.
     */
    private List<LocationModel> locations = new ArrayList<>();
    private LocationAdapter adapter;

    private OnLocationSelectedListener listener;

    /**
     * The handler is bound to the looper of the thread that creates the fragment, so the list
     * refresh runs there whichever thread delivered the results.
     */
    @SuppressLint("HandlerLeak")
    private Handler resultsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only MSG_RESULTS_READY is acted on: it hides the indicator, jumps back to the top of
            // the new results and redraws the list.
            if (msg.what == MSG_RESULTS_READY) {
                loadingIndicatorView.hide();
                rvLocation.scrollToPosition(0);
                adapter.notifyDataSetChanged();
            }
            super.handleMessage(msg);
        }
    };

    /**
     * The listener is kept only in a field, not in the arguments. A fragment recreated by the
     * framework has none, and onItemClick then skips the callback.
     */
    public static SearchLocationFragment newInstance(OnLocationSelectedListener listener) {
        SearchLocationFragment fragment = new SearchLocationFragment();
        fragment.listener = listener;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_location, container, false);
        ButterKnife.bind(this, view);
        // Register to listen search locations
        SearchCallbackManager.getInstance().register(this);

        // Init toolbar
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        // Init loading indicator view
        loadingIndicatorView.hide();

        // Init search location
        searchView.onActionViewExpanded();
        // The searchable configuration is taken from the hosting activity's component.
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning true marks the submit as handled, so SearchView does not launch its
                // search intent; searching happens only on text changes.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Trimming makes "  Paris " and "Paris" the same query, which matches the trimmed
                // text that onSearchResult compares against.
                searchLocations(newText.trim());
                return true;
            }
        });

        // Init list locations
        adapter = new LocationAdapter(locations, this, true);
        rvLocation.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvLocation.setAdapter(adapter);

        return view;
    }

    private void searchLocations(String location) {
        // An empty query clears the list at once and starts no search.
        if (location.isEmpty()) {
            loadingIndicatorView.hide();
            locations.clear();
            adapter.notifyDataSetChanged();
        } else {
            loadingIndicatorView.show();
            // When offline, no result will come: the indicator goes, a toast is shown and the old
            // results stay in the list.
            if (NetworkUtils.isNetworkAvailable(getContext())) {
                LocationSearch.search(getContext(), location);
            } else {
                loadingIndicatorView.hide();
                Toast.makeText(getContext(), R.string.network_not_found, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onDestroy() {
        SearchCallbackManager.getInstance().unregister();
        resultsHandler = null;
        super.onDestroy();
    }

    @Override
    public void onItemClick(int position) {
        // The position indexes the shared locations list, which is also the adapter's data.
        LocationModel location = locations.get(position);

        // Return result data
        goBack();
        if (listener != null) {
            // Each selection gets a new id built from the current time in milliseconds, so picking
            // the same place twice yields two different ids.
            location.setId("" + System.currentTimeMillis());
            listener.onLocationSelected(location);
        }
    }

    @Override
    public void goBack() {
        // The search view is collapsed before the fragment is popped.
        searchView.onActionViewCollapsed();
        getActivity().getSupportFragmentManager().popBackStack();
    }

    // ===============================================================
    // Listener
    // ===============================================================
    @Override
    public void onDeleteClick(int position) {
    }

    @Override
    public void onSearchResult(List<LocationModel> results, String query, boolean isLive) {
        // Example: a reply for "Par" that arrives after the box already holds "Paris" is dropped,
        // so a slow reply cannot overwrite newer results.
        String currentQuery = searchView.getQuery().toString().trim();
        if (query.equals(currentQuery)) {
            // A live reply is shown even when it is empty, which clears the list; only an empty
            // reply that is not live goes to the fallback search.
            if (isLive || !results.isEmpty()) {
                locations.clear();
                locations.addAll(results);
                // The handler is null after onDestroy, so a late reply still replaces the list
                // data but triggers no refresh.
                if (resultsHandler != null) {
                    resultsHandler.sendEmptyMessage(MSG_RESULTS_READY);
                }
            } else {
                // Nothing found, retry with the second search
                LocationSearch.searchFallback(getContext(), query);
            }
        }
    }

    // ===============================================================
    // Inner and Anonymous Classes
    // ===============================================================
    public interface OnLocationSelectedListener {
        void onLocationSelected(LocationModel location);
    }
}
