/*
 * Reports the mute state of one instrument, which a second instrument can override. toBundle first
 * works out a single mute flag. It then writes that flag under the left key, the right key or
 * both, depending on the primary device's side.
 */
package com.dornevia.falcon.service.hearigaids.action;

import android.os.Bundle;

import com.dornevia.falcon.service.hearigaids.model.HearingAidDevice;
import com.dornevia.falcon.service.hearigaids.pairing.DeviceUtils;

/**
 * This is the Action when the Mute state has changed.
 */

public class MutedStateAction extends StateAction implements Action {

    private HearingAidDevice secondaryState;

    public MutedStateAction(HearingAidDevice state, HearingAidDevice secondaryState) {
        super(state);
        this.secondaryState = secondaryState;
    }

    @Override
    public Bundle toBundle() {
        boolean mute = getState().isCurrentProgramEnabled();

        // The secondary device is used only when it is active, first-program flagged and the
        // primary reports false. A custom program then uses its mute value, where non-zero means
        // true, instead of isCurrentProgramEnabled.
        if(DeviceUtils.isActive(secondaryState) && secondaryState.isFirstProgramFlagged()) {
            if (!mute) {
                mute = secondaryState.isCurrentProgramEnabled();
                if (secondaryState.getCurrentProgram().isCustomProgram()) {
                    mute = secondaryState.getCurrentProgram().getMute() != 0;
                }
            }
        }

        Bundle bundle = new Bundle();
        bundle.putString("ExtraDeviceSide", getState().getSide().name());
        switch (getState().getSide()) {
            case LEFT:
                bundle.putBoolean("ExtraLeftMutedState", mute);
                break;

            case RIGHT:
                bundle.putBoolean("ExtraRightMutedState", mute);
                break;

            // Any side other than LEFT or RIGHT falls through to BOTH, so both keys get the same
            // flag.
            default:
            case BOTH:
                bundle.putBoolean("ExtraLeftMutedState", mute);
                bundle.putBoolean("ExtraRightMutedState", mute);
                break;
        }

        return bundle;
    }

    @Override
    public String getActionName() {
        return "ActionMutedStateChanged";
    }
}
