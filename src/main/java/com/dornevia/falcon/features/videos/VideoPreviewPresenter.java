/*
 * Plays one of three bundled raw videos, chosen by the id extra in the view's intent, and titles
 * the toolbar to match. It navigates back when playback completes. onShow seeks to the remembered
 * position, and playback starts only after the player is prepared and that seek has completed.
 * onGeofenceRemoved, called from the fragment's onPause, stores the current position and pauses.
 */
package com.dornevia.falcon.features.videos;

import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.VideoView;

import com.dornevia.dua.R;
import com.dornevia.falcon.BaseFragment;
import com.dornevia.falcon.BaseViewModel;
import com.dornevia.falcon.ScreenView;
import com.dornevia.falcon.DorneviaApp;
import com.dornevia.falcon.feature.Navigator;
import com.dornevia.falcon.util.ImageStorage;

public class VideoPreviewPresenter extends BaseViewModel {

    /**
     * Position in milliseconds passed to seekTo. It starts at 1 and is replaced by the current
     * position at each pause.
     */
    private int resumePosition = 1;
    private VideoView videoView;

    //region Factory method
    private VideoPreviewPresenter(ScreenView screen, int layoutId, BaseFragment fragment) {
        super(screen, layoutId, fragment);
    }

    public static void attach(ScreenView screen, int layoutId, BaseFragment fragment) {
        VideoPreviewPresenter model = new VideoPreviewPresenter(screen, layoutId, fragment);
        fragment.setViewModel(model);
        screen.getSupportFragmentManager().beginTransaction()
                .add(R.id.placeholder, fragment, "vm_fragment")
                .commitNow();
    }

    //endregion

    @Override
    public void onShow() {
        videoView = view.findViewById(R.id.video_view);
        Intent intent = view.getIntent();
        // A missing extra falls back to 1, the battery video. An id outside 1 to 3 leaves both the
        // title and the raw resource id at 0.
        int videoId = intent.getIntExtra("VideoPreviewFragment_EXTRA_VIDEO_ID_KEY", 1);

        int titleId = 0;
        int rawVideoPath = 0;

        switch (videoId) {
            case 1:
                titleId = R.string.videoguides_battery_short;
                rawVideoPath = R.raw.video_one;
                break;
            case 2:
                titleId = R.string.videoguides_onoff_short;
                rawVideoPath = R.raw.video_two;
                break;
            case 3:
                titleId = R.string.videoguides_waxguard_short;
                rawVideoPath = R.raw.video_three;
                break;
        }
        configureToolbar(true, titleId);

        Navigator navigator = (Navigator) DorneviaApp.getInstance().getSystemService(Navigator.TAG);

        // Use a VideoView and the videoView.setOnCompletionListener to close video screen when it finishes
        videoView.setVideoURI(ImageStorage.getResourceUri(view.getBaseContext(), rawVideoPath));
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                navigator.goBack(view);

            }
        });

        // Requested before the video is prepared; VideoView applies the pending seek once
        // preparation finishes, which triggers the seek-complete listener below.
        videoView.seekTo(resumePosition);

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                    @Override
                    public void onSeekComplete(MediaPlayer mp) {
                        // Starting only after the seek completes makes playback begin at
                        // resumePosition instead of at the start.
                        VideoPreviewPresenter.this.videoView.start();
                    }
                });

            }
        });
    }

    @Override
    public void onHide() {

    }

    public void onGeofenceRemoved() {
        // Recorded before pausing so the next onShow seeks back to this point.
        resumePosition = videoView.getCurrentPosition();
        videoView.pause();
    }
}
