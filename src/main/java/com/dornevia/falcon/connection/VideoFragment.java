/*
 * Plays a looping, muted intro video behind the connection screen's status views. onCreateView
 * inflates the data-bound layout with the ConnectionViewModel and waits for the TextureView's
 * surface. Once the surface is available, a MediaPlayer is created from a raw resource and
 * attached to a Surface that wraps the texture. The logo and status views are made visible when
 * the first video frame renders. Pause saves the playback position and resume seeks back to it.
 * Destroying the surface detaches and releases the Surface, and destroying the fragment resets and
 * releases the player.
 */
package com.dornevia.falcon.connection;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;

import com.dornevia.android.util.log.LogDispatcher;
import com.dornevia.dua.R;
import com.dornevia.falcon.BaseFragment;
import com.dornevia.falcon.binding.ConnectionBinding;

public class VideoFragment extends BaseFragment {

    private static final String TAG = "b";

    private View logoView;
    private View statusView;
    /**
     * Zero means nothing is saved. A pause at position 0 is treated the same way, so resume then
     * leaves the player alone.
     */
    private int savedPosition = 0;

    /**
     * Replaced each time the surface becomes available, and set to null by resetPlayer.
     */
    private MediaPlayer mediaPlayer = null;

    private Surface videoSurface = null;

    private final TextureView.SurfaceTextureListener surfaceListener = new SurfaceListener();

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // setConnection requires viewModel to be a ConnectionViewModel.
        final ConnectionBinding binding = DataBindingUtil.inflate(inflater, R.layout.fragment_connection, null, true);
        binding.setConnection((ConnectionViewModel) viewModel);
        View view = binding.getRoot();
        final TextureView videoView = view.findViewById(R.id.videoView);
        logoView = view.findViewById(R.id.dornevia_logo);
        statusView = view.findViewById(R.id.textStatus);
        // Creating the player waits for this listener, because the player needs a surface to
        // render into.
        videoView.setSurfaceTextureListener(surfaceListener);
        return view;
    }


    @Override
    public void onResume() {
        // BaseFragment.onResume has already shown the view model; a second onShow would start a
        // second dots animation.
        super.onResume();
        // savedPosition is only set in onPause while mediaPlayer is non-null, so playback resumes
        // from that point.
        if (savedPosition != 0) {
            mediaPlayer.seekTo(savedPosition);
            mediaPlayer.start();
        }
    }

    @Override
    public void onPause() {
        if (mediaPlayer != null) {
            savedPosition = mediaPlayer.getCurrentPosition();
            mediaPlayer.pause();
        }
        // BaseFragment.onPause hides the view model.
        super.onPause();
    }

    private void releasePlayer() {
        // Stops and releases any previous player before a new one is created. The field is
        // overwritten right after this call.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
    }

    private void resetPlayer() {
        if (mediaPlayer != null) {
            // The callbacks and surface are cleared before reset and release, and the field is
            // nulled so that onPause and onSurfaceTextureDestroyed skip it.
            mediaPlayer.setOnPreparedListener(null);
            mediaPlayer.setOnInfoListener(null);
            mediaPlayer.setSurface(null);
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }

    }

    @Override
    public void onDestroy() {
        resetPlayer();
        super.onDestroy();
    }

    private class SurfaceListener implements TextureView.SurfaceTextureListener {

        @Override
        public void onSurfaceTextureAvailable(final SurfaceTexture surface, final int width, final int height) {
            LogDispatcher.verbose(TAG, "onSurfaceTextureAvailable()");
            try {
                releasePlayer();
                // MediaPlayer.create returns null when creation fails. The next call then throws,
                // the catch below logs it, and mediaPlayer stays null.
                mediaPlayer = MediaPlayer.create(getContext(), R.raw.video);
                videoSurface = new Surface(surface);
                mediaPlayer.setSurface(videoSurface);
                // The video is muted, loops, and is scaled to fill the view with cropping.
                mediaPlayer.setVolume(0, 0);
                mediaPlayer.setLooping(true);
                mediaPlayer.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(final MediaPlayer mediaPlayer) {
                        mediaPlayer.start();
                    }
                });
                mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(final MediaPlayer mediaPlayer, final int what, final int extra) {
                        LogDispatcher.verbose(TAG, "mediaPlayer: what = " + what);
                        // The logo and status keep their layout visibility until the first frame
                        // is drawn.
                        if (MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START == what) {
                            logoView.setVisibility(View.VISIBLE);
                            statusView.setVisibility(View.VISIBLE);
                        }
                        return false;
                    }
                });
            } catch (Exception e) {
                LogDispatcher.error(TAG, "Error playing intro video: ", e);
            }
        }

        @Override
        public boolean onSurfaceTextureDestroyed(final SurfaceTexture surface) {
            // Returning true lets the TextureView release the SurfaceTexture; the Surface wrapping
            // it is released here.
            if (mediaPlayer != null) {
                // The player is detached before the Surface is released, so it stops drawing into
                // a Surface that is about to be released.
                mediaPlayer.setSurface(null);
            }
            if (videoSurface != null) {
                videoSurface.release();
                videoSurface = null;
            }
            return true;
        }

        @Override
        public void onSurfaceTextureSizeChanged(final SurfaceTexture surface, final int width, final int height) {
            // Nothing to do
        }

        @Override
        public void onSurfaceTextureUpdated(final SurfaceTexture surface) {
            // Nothing to do
        }
    }
}
