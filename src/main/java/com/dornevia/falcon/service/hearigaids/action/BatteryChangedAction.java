/*
 * Reports a battery change of one hearing instrument as a Bundle with two keys, the device's side
 * name and its battery level, both read from the device given at construction when toBundle runs.
 */
package com.dornevia.falcon.service.hearigaids.action;

import android.os.Bundle;

import com.dornevia.falcon.service.hearigaids.model.HearingAidDevice;

/**
 * This is the Action when the battery changed within one hearing instrument.
 */
public class BatteryChangedAction extends StateAction implements Action {

    public BatteryChangedAction(HearingAidDevice state) {
        super(state);
    }

    @Override
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("ExtraDeviceSide", getState().getSide().name());
        bundle.putInt("ExtraBatteryLevel",getState().getData().getBatteryLevel());
        return bundle;
    }

    @Override
    public String getActionName() {
        return "ActionBatteryChanged";
    }
}
