/*
 * Reports changed finetuning by putting the device's finetuning int array under one key, read when
 * toBundle runs; the device and its data must be non-null.
 */
package com.dornevia.falcon.service.hearigaids.action;

import android.os.Bundle;

import com.dornevia.falcon.service.hearigaids.model.HearingAidDevice;

/**
 * This is the Action when the finetuning has changed.
 */
public class FinetuningChangedAction extends StateAction implements Action {

    public FinetuningChangedAction(HearingAidDevice state) {
        super(state);
    }

    @Override
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putIntArray("ExtraFinetuning", getState().getData().getFinetuningValues());
        return bundle;
    }

    @Override
    public String getActionName() {
        return "ActionFinetuningChanged";
    }
}
