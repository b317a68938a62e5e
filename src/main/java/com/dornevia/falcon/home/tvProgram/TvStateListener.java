package com.dornevia.falcon.home.tvProgram;

/**
 * Receives the TV panel's sound-in slider and TV mute changes.
 */
public interface TvStateListener {
    void onTvVolumeChanged(int volume, boolean fromUser);

    void onTvStateChanged(boolean muted);
}
