/*
 * Supplies the about screen's view by inflating its layout without attaching it, so the fragment
 * manager adds it to the container itself.
 */
package com.dornevia.falcon.features.a;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.dornevia.dua.R;
import com.dornevia.falcon.BaseFragment;

public class AboutFragment extends BaseFragment {

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_about, container, false);
    return view;
  }
}
