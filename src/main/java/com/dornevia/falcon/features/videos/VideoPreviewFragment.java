/*
 * Hosts the video preview layout. When paused, it tells its VideoPreviewPresenter to record the
 * playback position and pause, so the next onShow resumes from there.
 */
package com.dornevia.falcon.features.videos;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.dornevia.dua.R;
import com.dornevia.falcon.BaseFragment;

public class VideoPreviewFragment extends BaseFragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_preview, container, false);
    }

    /**
     * Pauses the video and keeps its position.
     */
    @Override
    public void onPause() {
        super.onPause();

        // The model set on this fragment must be a VideoPreviewPresenter, or this cast throws.
        VideoPreviewPresenter viewModel = (VideoPreviewPresenter) this.viewModel;
        viewModel.onGeofenceRemoved();
    }
}
