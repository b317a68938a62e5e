package com.dornevia.falcon.service.hearigaids.action;

import com.dornevia.falcon.service.hearigaids.model.HearingAidDevice;

/**
 * Base class for actions that carry a HearingAidDevice object.
 */

public class StateAction {
    /**
     * May be null, since ProgramListAction passes none; subclasses that read getState() need a
     * non-null device.
     */
    private HearingAidDevice state;

    public StateAction(final HearingAidDevice state) {
        this.state = state;
    }

    public HearingAidDevice getState() {
        return state;
    }
}
