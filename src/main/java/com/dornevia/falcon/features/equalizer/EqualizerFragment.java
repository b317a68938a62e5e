/*
 * Supplies the equalizer screen's view. newInstance stores the host screen, onCreate turns on
 * options-menu callbacks, and onCreateView inflates the equalizer layout.
 */
package com.dornevia.falcon.features.equalizer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dornevia.dua.R;
import com.dornevia.falcon.BaseFragment;
import com.dornevia.falcon.ScreenView;
import com.dornevia.falcon.features.FeaturesScreen;

public class EqualizerFragment extends BaseFragment {

    private FeaturesScreen host;

    public static EqualizerFragment newInstance(ScreenView screen) {
        EqualizerFragment f = new EqualizerFragment();
        f.setHost(screen);
        return f;
    }

    private void setHost(ScreenView host) {
        // Fails with ClassCastException if the screen is not a FeaturesScreen.
        this.host = (FeaturesScreen) host;
    }

    @Override
    public void onCreate(final @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_equalizer, container, false);
    }

}
