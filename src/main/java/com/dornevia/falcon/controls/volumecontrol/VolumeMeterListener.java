/*
 * Callbacks for volume changes in whole steps, with a user flag, and for taps.
 */
package com.dornevia.falcon.controls.volumecontrol;

public interface VolumeMeterListener {
    void onVolumeChanged(int volume, boolean areUserEvents);
    void onTap();
}
