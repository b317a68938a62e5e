/*
 * Fragment that only inflates the navigation drawer layout. NavDrawerPresenter.attach adds it
 * under a fixed tag and sets the presenter as its listener. The presenter then fills the drawer's
 * list.
 */
package com.dornevia.falcon.home.navdrawer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dornevia.dua.R;
import com.dornevia.falcon.binding.LifecycleFragment;

/**
 * Wrapper fragment to manage the Navigation Drawer
 */
public class NavDrawerFragment extends LifecycleFragment {

    /**
     * Factory with no arguments; no bundle is set, so nothing has to survive recreation.
     */
    public static NavDrawerFragment newInstance() {
        return new NavDrawerFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout must contain navDrawerRecyclerView, which the presenter looks up on the
        // activity in onShow.
        return inflater.inflate(R.layout.nav_drawer, container, false);
    }
}
