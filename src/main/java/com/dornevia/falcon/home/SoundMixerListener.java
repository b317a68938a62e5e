package com.dornevia.falcon.home;

/**
 * Told when TV streaming to the hearing aids starts or stops.
 */
public interface SoundMixerListener {
    void onTvStreamingStarted();

    void onTvStreamingStopped();
}
