/*
 * Translates volume and mute broadcasts for a device side into calls on a connection listener. The
 * side extra is checked first and gates both actions. The action then selects between reporting
 * per-side volumes through onConnectionIndexChanged and mute states through onConnectionChanged,
 * with -1 standing for the side a call does not cover.
 */
package com.dornevia.falcon.service.hearigaids.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dornevia.falcon.service.hearigaids.HearingAidListeners;
import com.dornevia.falcon.service.hearigaids.config.side.Side;

import java.util.Objects;

public class MainVolumeReceiver extends BroadcastReceiver {

    /**
     * The listener for this receiver.
     */
    private final HearingAidListeners.ConnectionListener listener;

    /**
     * Ctor.
     *
     * @param listener the listener
     */
    public MainVolumeReceiver(HearingAidListeners.ConnectionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // if intent has no side extra, no listener call
        final Side deviceSide = intent.hasExtra("ExtraDeviceSide") ? Side
                .fromString(intent.getStringExtra("ExtraDeviceSide")) : null;

        // A missing side extra, or one that Side.fromString turns into null, ends handling before
        // the action is read.
        if (deviceSide == null) {
            return;
        }

        // requireNonNull throws for a broadcast with no action; actions other than these two match
        // no case and do nothing.
        switch (Objects.requireNonNull(intent.getAction())) {
            case "ActionVolumeChanged":
                // For both sides the two per-side extras are read, each defaulting to 0 when
                // absent.
                if (Side.BOTH.equals(deviceSide)) {
                    final int leftVolume = intent.getIntExtra("ExtraMainVolumeLeft", 0);
                    final int rightVolume = intent.getIntExtra("ExtraMainVolumeRight", 0);
                    listener.onConnectionIndexChanged(Side.BOTH, leftVolume, rightVolume);
                } else {
                    // A single side needs ExtraMainVolume; for LEFT the call is (volume, -1) and
                    // for RIGHT it is (-1, volume).
                    if (intent.hasExtra("ExtraMainVolume")) {
                        final int volume = intent.getIntExtra("ExtraMainVolume", 0);

                        switch (deviceSide) {
                            case LEFT:
                                listener.onConnectionIndexChanged(deviceSide, volume, -1);
                                break;
                            case RIGHT:
                                listener.onConnectionIndexChanged(deviceSide, -1, volume);
                                break;
                            case BOTH:
                                listener.onConnectionIndexChanged(deviceSide, volume, volume);
                                break;
                        }
                    }
                }
                break;
            case "ActionMutedStateChanged":
                // A single BOTH call is made only when the side is BOTH and both mute extras are
                // present and equal. Otherwise each present extra is reported for its own side,
                // whatever the broadcast's side: left true with right false gives a LEFT true
                // call, then a RIGHT false call.
                if (Side.BOTH.equals(deviceSide) && intent.hasExtra
                        ("ExtraRightMutedState") && intent.hasExtra
                        ("ExtraLeftMutedState") && intent
                        .getBooleanExtra("ExtraLeftMutedState", false) ==
                        intent.getBooleanExtra("ExtraRightMutedState", false)) {
                    final boolean isMuted = intent.getBooleanExtra("ExtraLeftMutedState", false);
                    listener.onConnectionChanged(Side.BOTH, isMuted);
                } else {
                    if (intent.hasExtra("ExtraLeftMutedState")) {
                        final boolean isMuted = intent.getBooleanExtra("ExtraLeftMutedState", false);
                        listener.onConnectionChanged(Side.LEFT, isMuted);
                    }
                    if (intent.hasExtra("ExtraRightMutedState")) {
                        final boolean isMuted = intent.getBooleanExtra("ExtraRightMutedState", false);
                        listener.onConnectionChanged(Side.RIGHT, isMuted);
                    }
                }
                break;
        }
    }
}
