/*
 * Holds no logic: it returns fragment_connection_guide inflated without attaching it to the
 * container, so the fragment manager can add the view.
 */
package com.dornevia.falcon.features.connectionguide;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.dornevia.dua.R;
import com.dornevia.falcon.BaseFragment;

/**
 * Only inflates the connection guide; ConnectionGuidePresenter sets up the toolbar.
 */
public class ConnectionGuideFragment extends BaseFragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_connection_guide, container, false);
    }
}
