package com.dornevia.falcon.features.volume;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.dornevia.dua.R;
import com.dornevia.falcon.BaseFragment;

/**
 * Only inflates the layout. RightLeftVolumePresenter.show attaches the presenter that looks up and
 * drives its views.
 */
public class RightLeftVolumeFragment extends BaseFragment {

    /**
     * Creates new fragment view
     *
     * @param inflater layout inflated
     * @param container view container
     * @param savedInstanceState saved instance state
     * @return inflated view
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_right_left_volume, container, false);
    }
}
