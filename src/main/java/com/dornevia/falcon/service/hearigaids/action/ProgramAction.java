/*
 * Builds the full program-change Bundle for one instrument from its state, an optional second
 * instrument, the finetuning data and two debouncers that can override mute and volume. toBundle
 * picks the program state, calls updateVolume and then updateMuted, and both write into the shared
 * bundle field. It then adds finetuning, the optional program list and the sound mixer level. The
 * setters must be called before toBundle to take effect, and a second toBundle call writes into
 * the same Bundle instance.
 */
package com.dornevia.falcon.service.hearigaids.action;

import android.os.Bundle;

import com.dornevia.android.util.log.LogDispatcher;
import com.dornevia.falcon.service.hearigaids.HearingAidProgram;
import com.dornevia.falcon.service.hearigaids.config.side.ConnectionState2;
import com.dornevia.falcon.service.hearigaids.config.side.Side;
import com.dornevia.falcon.service.hearigaids.debounce.ChannelDebouncer;
import com.dornevia.falcon.service.hearigaids.debounce.ChannelDebouncerAlt;
import com.dornevia.falcon.service.hearigaids.mixer.SoundMixerCalculator;
import com.dornevia.falcon.service.hearigaids.model.DeviceData;
import com.dornevia.falcon.service.hearigaids.model.HearingAidDevice;
import com.dornevia.falcon.service.hearigaids.model.DeviceProgram;

import java.util.ArrayList;

/**
 * This is the Action when a program changed and all related states are updated.
 */
public class ProgramAction extends StateAction implements Action {

    private static final String TAG = "g";

    private final HearingAidDevice secondaryState;
    private final DeviceData finetuning;
    /**
     * Starts true and is not changed in this class, so the program and volume block in toBundle
     * runs on each call.
     */
    private boolean sendProgram = true;
    private boolean finetuningOverride = false;
    private ArrayList<HearingAidProgram> programList;
    private Bundle bundle = new Bundle();
    private ChannelDebouncer mutedResolver;
    private ChannelDebouncerAlt volumeResolver;
    private ConnectionState2 connectionState;

    public ProgramAction(HearingAidDevice state, HearingAidDevice secondaryState, DeviceData finetuning, ChannelDebouncer mutedResolver, ChannelDebouncerAlt volumeResolver, ConnectionState2 connectionState) {
        super(state);
        this.finetuning = finetuning;
        this.secondaryState = secondaryState;
        this.mutedResolver = mutedResolver;
        this.volumeResolver = volumeResolver;
        this.connectionState = connectionState;
    }

    public void setFinetuningOverride(boolean override) {
        this.finetuningOverride = override;
    }

    public void setProgramList(ArrayList<HearingAidProgram> programs) {
        this.programList = programs;
    }

    private HearingAidDevice getSecondaryState() {
        return secondaryState;
    }

    /**
     * Updates the mute data
     */
    private void updateMuted() {
        // True only with a usable second instrument and a TwoOfTwo connection. connectionState is
        // read only after the secondary checks pass, so it may be null when there is no usable
        // secondary. mutedResolver is called on every path and must be non-null.
        boolean isTwoOfTwo = (getSecondaryState() != null && getSecondaryState().isUsable()) && connectionState.equals(ConnectionState2.TwoOfTwo);
        if (isTwoOfTwo) {
            // mute values of both instruments
            boolean mainMute = getState().isCurrentProgramEnabled();
            boolean secondMute = getSecondaryState().isCurrentProgramEnabled();

            // When the second instrument is first-program flagged, this instrument's mute comes
            // from it: its mute field for a custom program, where non-zero is true, or else
            // isCurrentProgramEnabled. Otherwise this instrument's own custom mute value is used.
            if (getSecondaryState().isUsable() && getSecondaryState().isFirstProgramFlagged()) {
                if (!getSecondaryState().getCurrentProgram().isCustomProgram()) {
                    mainMute = getSecondaryState().isCurrentProgramEnabled();
                } else {
                    mainMute = getSecondaryState().getCurrentProgram().getMute() != 0;
                }
            } else if(getState().getCurrentProgram().isCustomProgram()) {
                mainMute = getState().getCurrentProgram().getMute() != 0;
            }

            if(getSecondaryState().getCurrentProgram().isCustomProgram()) {
                secondMute = getSecondaryState().getCurrentProgram().getMute() != 0;
            }

            // mainMute belongs to this instrument and secondMute to the other. On LEFT they map to
            // the left and right keys, on RIGHT they are swapped, and on BOTH nothing is written.
            if (getState().getSide() == Side.LEFT) {
                // A debouncer change for this instrument's mute takes priority: its level sets
                // both keys and the per-side values are skipped.
                if (mutedResolver.hasChanged(getState(), getState().getMute())) {
                    int level = mutedResolver.getLevel(getState());
                    bundle.putBoolean("ExtraLeftMutedState", level != 0);
                    bundle.putBoolean("ExtraRightMutedState", level !=0);
                    return;
                }

                bundle.putBoolean("ExtraLeftMutedState", mainMute);
                bundle.putBoolean("ExtraRightMutedState", secondMute);

            } else if (getState().getSide() == Side.RIGHT) {
                if (mutedResolver.hasChanged(getState(), getState().getMute())) {
                    int level = mutedResolver.getLevel(getState());
                    bundle.putBoolean("ExtraLeftMutedState", level != 0);
                    bundle.putBoolean("ExtraRightMutedState", level !=0);
                    return;
                }

                bundle.putBoolean("ExtraLeftMutedState", secondMute);
                bundle.putBoolean("ExtraRightMutedState", mainMute);
            }
        } else {
            // With a single instrument and no debouncer change, only this side's key is set, from
            // isCurrentProgramEnabled; custom mute values are not used here.
            if (!mutedResolver.hasChanged(getState(), getState().getMute())) {
                if (getState().getSide() == Side.LEFT) {
                    bundle.putBoolean("ExtraLeftMutedState", getState().isCurrentProgramEnabled());
                } else if (getState().getSide() == Side.RIGHT) {
                    bundle.putBoolean("ExtraRightMutedState", getState().isCurrentProgramEnabled());
                }
                return; // nothing else to do here
            }

            // After a change the debounced level decides, so level 0 gives false and level 2 gives
            // true.
            int level = mutedResolver.getLevel(getState());
            if (getState().getSide() == Side.LEFT) {
                bundle.putBoolean("ExtraLeftMutedState", level != 0);
            } else if (getState().getSide() == Side.RIGHT) {
                bundle.putBoolean("ExtraRightMutedState", level != 0);
            }
        }
    }

    /**
     * Updates the volume data
     */
    private void updateVolume() {
        // Volume comes from this device's program state for the finetuning key, not from the
        // secondary program that toBundle may pick.
        HearingAidProgram program = getState().getProgramState(finetuning.getProgramKey());

        int main = program.getVolume5();

        // overwrite with correct value if this is a custom program
        if(program.isCustomProgram()) {
            // Custom programs take the volume at index getProgVcMode() through getVolumeAt instead
            // of getVolume5.
            main = program.getVolumeAt(program.getProgVcMode());
        }

        boolean isTwoOfTwo = (getSecondaryState() != null && getSecondaryState().isUsable()) && connectionState.equals(ConnectionState2.TwoOfTwo);
        if (isTwoOfTwo) {
            HearingAidProgram secondProgram = getSecondaryState().getProgramState(finetuning.getProgramKey());

            int second = secondProgram.getVolume5();
            // overwrite with correct value if this is a custom program
            if(secondProgram.isCustomProgram()) {
                second = secondProgram.getVolumeAt(secondProgram.getProgVcMode());
            }

            // Only this instrument's volume goes through the debouncer and the second value is
            // sent as read. volumeResolver must be non-null on this path.
            if (volumeResolver.hasChanged(getState(), main)) {
                main = volumeResolver.getLevel(getState());
            }

            // for the right instrument the left and right volumes are swapped
            bundle.putString("ExtraDeviceSide", Side.BOTH.name());
            // On a LEFT device with main 7 and second 4, the bundle gets left 7 and right 4; on a
            // RIGHT device it gets left 4 and right 7. ExtraMainVolume is 7 in both cases, and
            // BOTH writes no per-side volumes.
            switch (getState().getSide()) {
                case LEFT:
                    bundle.putInt("ExtraVolumeLeft", main);
                    bundle.putInt("ExtraVolumeRight", second);
                    break;
                case RIGHT:
                    bundle.putInt("ExtraVolumeLeft", second);
                    bundle.putInt("ExtraVolumeRight", main);
                    break;
                case BOTH: break;
            }
            bundle.putInt("ExtraMainVolume", main);
        } else {
            // A null volumeResolver is allowed here and leaves the raw volume as it is.
            int volume = (volumeResolver != null && volumeResolver.hasChanged(getState(), main)) ?
                    volumeResolver.getLevel(getState()) : main;
            bundle.putString("ExtraDeviceSide", getState().getSide().name());
            bundle.putInt("ExtraMainVolume", volume);
        }
    }

    @Override
    public Bundle toBundle() {
        DeviceProgram selectedProgram = getState().getCurrentProgram();
        // With no current program the action returns null instead of a Bundle, so callers must
        // handle a null result.
        if (selectedProgram == null) {
            LogDispatcher.warn(TAG, "getData() | selectedProgram is null");
            return null;
        }

        // finetuning supplies the program key for this lookup and must be non-null.
        HearingAidProgram program = getState().getProgramState(finetuning.getProgramKey());

        // use the secondary instrument's program state when both instruments are on the same program
        if(secondaryState != null && secondaryState.isUsable() && secondaryState.isFirstProgramFlagged()) {
            // If both instruments are on program key 3 and the second is usable and flagged, the
            // second instrument's state for the finetuning key is sent instead.
            if(getState().getData().getProgramKey() == secondaryState.getData().getProgramKey()) {
                program = secondaryState.getProgramState(finetuning.getProgramKey());
            }
        }

        if (sendProgram) {
            bundle.putInt("ExtraProgramKey", getState().getData().getProgramKey());
            bundle.putParcelable("ExtraProgram", program);
            updateVolume();
        }

        // Runs on every call, after volume; its early returns skip only the remaining mute keys.
        updateMuted();

        // finetuningOverride forces the finetuning values even for a custom program.
        if (program.isCustomProgram() && !finetuningOverride) {
            // custom programs use the finetuning values of the selected program
            bundle.putIntArray("ExtraFinetuning", selectedProgram.getFinetuning());
        } else {
            bundle.putIntArray("ExtraFinetuning", finetuning.getFinetuningValues());
        }

        if (programList != null) {
            bundle.putParcelableArrayList("ExtraProgramList", programList);
        }

        // The mixer level is computed from this instrument only.
        bundle.putInt("ExtraSoundMixerPercentage", new SoundMixerCalculator(getState()).toLevel());

        return bundle;
    }

    @Override
    public String getActionName() {
        return "ActionProgramChanged";
    }
}
