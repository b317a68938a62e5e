/*
 * Inflates the FAQ screen layout as the fragment's view, passing false so the fragment framework,
 * not the inflater, adds it to the container.
 */
package com.dornevia.falcon.features.faq;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.dornevia.dua.R;
import com.dornevia.falcon.BaseFragment;

public class FaqFragment extends BaseFragment {
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_faq, container, false);
  }
}
