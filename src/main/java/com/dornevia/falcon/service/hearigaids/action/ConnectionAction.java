/*
 * Reports a connection change. toBundle packs the names of the two connection states, the
 * disconnect flag and, when a device is present, a copy of that device with its program lists
 * emptied. Both state arguments must be non-null because name() is called on them, while the
 * device may be null.
 */
package com.dornevia.falcon.service.hearigaids.action;

import android.os.Bundle;

import com.dornevia.falcon.service.hearigaids.config.side.ConnectionState;
import com.dornevia.falcon.service.hearigaids.config.side.ConnectionState2;
import com.dornevia.falcon.service.hearigaids.model.HearingAidDevice;

import java.util.ArrayList;

/**
 * This is the Action when the connection state of an instrument changed.
 */
public class ConnectionAction extends StateAction implements Action {
    private ConnectionState2 connectionState;
    private ConnectionState connectionFlowState;
    private boolean disconnect;

    /**
     * Shortcut for a connection event that is not a disconnect, with disconnect set to false.
     */
    public ConnectionAction(HearingAidDevice state, ConnectionState2 connectionState, ConnectionState connectionFlowState) {
        this(state,connectionState,connectionFlowState, false);
    }

    public ConnectionAction(HearingAidDevice state, ConnectionState2 connectionState, ConnectionState connectionFlowState, boolean disconnect) {
        super(state);
        this.connectionState = connectionState;
        this.connectionFlowState = connectionFlowState;
        this.disconnect = disconnect;
    }

    @Override
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("ExtraConnectionState", connectionState.name());
        if(getState() != null) {
            // A copy is parcelled, so the device held by this action keeps its program lists.
            bundle.putParcelable("ExtraHaDevice",withEmptyLists(getState()));
        }
        bundle.putString("ExtraConnectionFlowState", connectionFlowState.name());
        bundle.putBoolean("ExtraConnectionDisconnect", disconnect);
        return bundle;
    }

    /**
     * The two fresh empty lists are set on the new instance, not on haDevice, so the caller's
     * device is not changed.
     */
    public static HearingAidDevice withEmptyLists(HearingAidDevice haDevice) {
        // copy of the device with its program lists emptied
        HearingAidDevice haDevice1 = new HearingAidDevice(haDevice);
        haDevice1.setPersonalPrograms(new ArrayList<>());
        haDevice1.setPrograms(new ArrayList<>());
        return haDevice1;
    }

    @Override
    public String getActionName() {
        return "ActionConnected";
    }
}
