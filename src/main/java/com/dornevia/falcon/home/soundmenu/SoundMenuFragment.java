/*
 * Supplies the sound menu screen by inflating its layout, and keeps the view model handed in
 * through setViewModel in the inherited field.
 */
package com.dornevia.falcon.home.soundmenu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.dornevia.dua.R;
import com.dornevia.falcon.BaseFragment;
import com.dornevia.falcon.BaseViewModel;

public class SoundMenuFragment extends BaseFragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false leaves the fragment manager to add the inflated view to the container, so
        // it is not attached twice.
        return inflater.inflate(R.layout.fragment_sound_menu, container, false);
    }

    @Override
    public void setViewModel(BaseViewModel viewModel) {
        this.viewModel = viewModel;
    }
}
