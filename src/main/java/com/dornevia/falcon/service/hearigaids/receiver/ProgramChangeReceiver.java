/*
 * Unpacks program change broadcasts for a phase listener, covering the selected program, the
 * program list, per-side volumes, mute states, finetuning values and the sound mixer percentage.
 * Each value is forwarded through its own callback when its extra is present, and every broadcast
 * is logged in full first. Only the ActionProgramChanged action is handled. The volume, mute,
 * finetuning and mixer parts are read only when the broadcast carries ExtraMainVolume.
 */
package com.dornevia.falcon.service.hearigaids.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dornevia.android.util.log.LogDispatcher;
import com.dornevia.falcon.service.hearigaids.HearingAidProgram;
import com.dornevia.falcon.service.hearigaids.HearingAidListeners;
import com.dornevia.falcon.service.hearigaids.config.side.Side;
import com.dornevia.falcon.service.hearigaids.util.IntentFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;

public class ProgramChangeReceiver extends BroadcastReceiver {

    private static final String TAG = "f";

    /**
     * The listener for this receiver.
     */
    private final HearingAidListeners.PhaseListener listener;

    /**
     * Ctor.
     *
     * @param listener the listener
     */
    public ProgramChangeReceiver(HearingAidListeners.PhaseListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LogDispatcher.debug(TAG, "ProgramChangeReceiver.onReceive() | " + IntentFormatter.formatIntent(intent));
        // anything interested in a program change?
        switch (Objects.requireNonNull(intent.getAction())) {
            case "ActionProgramChanged":
                // if intent has no extra program, no listener call
                if (intent.hasExtra("ExtraProgram")) {
                    // The parcelable is passed on as read, without a null check.
                    HearingAidProgram program = intent.getParcelableExtra("ExtraProgram");
                    listener.onSelectedProgramChanged(program);
                }

                // if intent has no extra program list, no listener call
                if (intent.hasExtra("ExtraProgramList")) {
                    ArrayList<HearingAidProgram> programs = intent.getParcelableArrayListExtra("ExtraProgramList");
                    // sort to consistent order
                    Collections.sort(programs, HearingAidProgram.PROGRAM_ORDER);
                    listener.onPhaseItems(programs);
                }

                // Handle volume changes
                if (intent.hasExtra("ExtraMainVolume")) {
                    // With no side extra, or one that fromString turns into null, no volume call
                    // is made, but the mute, finetuning and mixer extras below are still handled.
                    Side side = null;
                    if (intent.hasExtra("ExtraDeviceSide")) {
                        side = Side.fromString(intent.getStringExtra("ExtraDeviceSide"));
                    }

                    int mainVolume = intent.getIntExtra("ExtraMainVolume", 0);
                    if (side != null) {
                        switch (side) {
                            // For BOTH, the per-side extras ExtraVolumeLeft and ExtraVolumeRight
                            // are used, each defaulting to 0, and ExtraMainVolume is ignored. A
                            // single side gets ExtraMainVolume, with -1 for the other side.
                            case BOTH:
                                int leftVolume = intent.getIntExtra("ExtraVolumeLeft", 0);
                                int rightVolume = intent.getIntExtra("ExtraVolumeRight", 0);
                                listener.onConnectionIndexChanged(side, leftVolume, rightVolume);
                                break;
                            case LEFT:
                                listener.onConnectionIndexChanged(side, mainVolume, -1);
                                break;
                            case RIGHT:
                                listener.onConnectionIndexChanged(side, -1, mainVolume);
                                break;
                        }
                    }

                    // Handle mute state changes
                    if (intent.hasExtra("ExtraLeftMutedState") &&
                            intent.hasExtra("ExtraRightMutedState") &&
                            intent.getBooleanExtra("ExtraLeftMutedState", false) ==
                                    intent.getBooleanExtra("ExtraRightMutedState", false)) {
                        boolean isMuted = intent.getBooleanExtra("ExtraLeftMutedState", false);
                        listener.onConnectionChanged(Side.BOTH, isMuted);
                    } else {
                        if (intent.hasExtra("ExtraLeftMutedState")) {
                            boolean isMuted = intent.getBooleanExtra("ExtraLeftMutedState", false);
                            listener.onConnectionChanged(Side.LEFT, isMuted);
                        }

                        if (intent.hasExtra("ExtraRightMutedState")) {
                            boolean isMuted = intent.getBooleanExtra("ExtraRightMutedState", false);
                            listener.onConnectionChanged(Side.RIGHT, isMuted);
                        }
                    }

                    // Finetuning values go through onPhaseArray only when the array read is
                    // non-null.
                    if (intent.hasExtra("ExtraFinetuning")) {
                        int[] values = intent.getIntArrayExtra("ExtraFinetuning");
                        if (values != null) {
                            listener.onPhaseArray(values);
                        }
                    }
                    // The extra's default of -1 doubles as the missing marker, so a stored -1 is
                    // not forwarded either.
                    if (intent.hasExtra("ExtraSoundMixerPercentage")) {
                        int value = intent.getIntExtra("ExtraSoundMixerPercentage", -1);
                        // -1 marks a missing value
                        if (value != -1) {
                            listener.onPhaseIndex(value);
                        }
                    }
                }
        }
    }
}
