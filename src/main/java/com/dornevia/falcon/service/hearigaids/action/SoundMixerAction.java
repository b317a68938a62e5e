/*
 * Reports a sound mixer change as a Bundle with a single key. Its value is the toLevel result of a
 * SoundMixerCalculator built from the device given at construction, computed again on each
 * toBundle call.
 */
package com.dornevia.falcon.service.hearigaids.action;

import android.os.Bundle;

import com.dornevia.falcon.service.hearigaids.mixer.SoundMixerCalculator;
import com.dornevia.falcon.service.hearigaids.model.HearingAidDevice;

/**
 * This is the Action when the sound mixer has changed.
 */
public class SoundMixerAction extends StateAction implements Action {

    public SoundMixerAction(HearingAidDevice state) {
        super(state);
    }

    @Override
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("ExtraSoundMixerPercentage", new SoundMixerCalculator(getState()).toLevel());

        return bundle;
    }

    @Override
    public String getActionName() {
        return "SoundMixerChanged";
    }
}
