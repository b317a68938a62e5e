/*
 * Inflates the add-location layout unattached and, when the fragment is destroyed, releases
 * whatever view model was set on it.
 */
package com.dornevia.falcon.features.b;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.dornevia.dua.R;
import com.dornevia.falcon.BaseFragment;

public class AddLocationFragment extends BaseFragment {

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_add_location, container, false);

    return view;
  }

  @Override
  public void onDestroy() {
    // A fragment destroyed before a view model was set skips the release.
    if (getViewModel() != null) {
      getViewModel().releaseViewModel();
    }
    super.onDestroy();
  }
}
