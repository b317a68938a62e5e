package com.dornevia.falcon.service.hearigaids.change;

/**
 * Told when the streaming sources of the hearing aids start or stop: TV, W-Link and MFi.
 */
public interface MixerSettings {
    void onTvStreamingChanged(boolean isTvStreaming);

    void onWLinkStreamingChanged(boolean isWLinkStreaming);

    void onMfiStreamingChanged(boolean isMfiStreaming);
}
