/*
 * Supplies the view-settings screen's layout; the fragment only inflates it, and the view model
 * set on it binds the content.
 */
package com.dornevia.falcon.features.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.dornevia.dua.R;
import com.dornevia.falcon.BaseFragment;

public class ViewSettingsFragment extends BaseFragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_view_settings, container, false);
    }
}
