/*
 * Inflates the sound mixer layout as this fragment's view, and adds no behaviour of its own.
 */
package com.dornevia.falcon.features.soundmixer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.dornevia.dua.R;
import com.dornevia.falcon.BaseFragment;

public class SoundMixerFragment extends BaseFragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false leaves attaching the view to the fragment framework.
        return inflater.inflate(R.layout.fragment_sound_mixer, container, false);
    }
}
