/*
 * Supplies the video guide screen's layout; the fragment only inflates it, and the view model set
 * on it adds the content.
 */
package com.dornevia.falcon.features.videos;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.dornevia.dua.R;
import com.dornevia.falcon.BaseFragment;

public class VideoGuideFragment extends BaseFragment {

    /**
     * The fragment takes no arguments, so the factory needs none.
     */
    public static VideoGuideFragment newInstance() {
        return new VideoGuideFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_guide, container, false);
    }
}
