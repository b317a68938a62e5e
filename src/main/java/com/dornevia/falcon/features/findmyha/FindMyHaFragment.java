/*
 * Hosts a tabbed pager with a map page and a search page and relays the presenter's calls to them.
 * The connection state is kept in an observable field and forwarded to the map page, while map
 * refreshes and search calls go straight to the page fragments. Both page fragments exist only
 * after onCreateView has run setupPages, so the search methods need the view to have been created
 * first.
 */
package com.dornevia.falcon.features.findmyha;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.ObservableField;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.dornevia.dua.R;
import com.dornevia.falcon.BaseFragment;
import com.dornevia.falcon.features.beacon.BeaconFragment;
import com.dornevia.falcon.features.beacon.FindMyHaMapFragment;
import com.dornevia.falcon.features.beacon.TitledFragmentAdapter;
import com.dornevia.falcon.service.hearigaids.config.side.ConnectionState2;

import java.util.Objects;

public class FindMyHaFragment extends BaseFragment {

    /**
     * The state of the HAs.
     */
    private final ObservableField<ConnectionState2> state = new ObservableField<>();

    /**
     * Display the first tab (Map).
     */
    private FindMyHaMapFragment mapFragment;

    /**
     * Display the second tab (Search).
     */
    private BeaconFragment searchFragment;

    public static FindMyHaFragment newInstance() {
        return new FindMyHaFragment();
    }

    public ObservableField<ConnectionState2> getState() {
        return state;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_find_my_ha, container, false);
        bindViews(view);
        return view;
    }

    private void bindViews(View view) {
        TabLayout tabLayout = view.findViewById(R.id.tabs);
        ViewPager viewPager = view.findViewById(R.id.viewpager);
        setupPages(viewPager);
        tabLayout.setupWithViewPager(viewPager);
    }

    private void setupPages(ViewPager viewPager) {
        mapFragment = FindMyHaMapFragment.newInstance();
        searchFragment = BeaconFragment.newInstance(this);

        // The presenter must already be set as view model, which FindMyHaPresenter.attach does
        // before adding this fragment.
        searchFragment.setListener((FindMyHaPresenter) getViewModel());

        // Fires the state field's observers even though its value has not changed.
        state.notifyChange();

        // Pages are added in tab order, map first and search second; the presenter's help items
        // rely on these tab positions.
        TitledFragmentAdapter adapter = new TitledFragmentAdapter(getChildFragmentManager());
        adapter.addFragment(mapFragment, Objects.requireNonNull(getActivity()).getResources().getString(R.string.findmyhas_map));
        adapter.addFragment(searchFragment, getActivity().getResources().getString(R.string.findmyhas_search));
        viewPager.setAdapter(adapter);
    }

    /**
     * Before the view is created mapFragment is null, so the state is only stored in the field and
     * not passed to the map page.
     */
    public void setState(ConnectionState2 state) {
        this.state.set(state);
        if (mapFragment != null) {
            mapFragment.setConnectionState(state);
        }
    }

    public void refreshMap() {
        if (mapFragment != null) {
            mapFragment.loadMap();
        }
    }

    public void resetSearch() {
        searchFragment.hideDialog();
    }

    public void startSearch() {
        // Showing the search page again picks the side anew, which restarts the search and its
        // dialog.
        searchFragment.setUserVisibleHint(true);
    }

    public boolean hasSearchResults() {
        return searchFragment.isDialogShowing();
    }

    public boolean hasSearchLocation() {
        return searchFragment.isSearchReady();
    }
}
