/*
 * Declares the callback interfaces that hearing aid events are delivered through, plus the
 * contract a hub must meet to register, remove and notify them. Each listener type gets a matching
 * add and remove method taking the same instance, so a caller must keep its reference to
 * unregister. PhaseListener builds on ConnectionListener, so a phase observer always receives
 * connection events as well. The hub also exposes side state, connection type, context attachment
 * and disconnection.
 */
package com.dornevia.falcon.service.hearigaids;

import android.content.Context;

import com.dornevia.falcon.service.BluetoothAdapterSource;
import com.dornevia.falcon.service.hearigaids.config.side.ChannelSetting;
import com.dornevia.falcon.service.hearigaids.config.side.ConnectionState;
import com.dornevia.falcon.service.hearigaids.config.side.ConnectionState2;
import com.dornevia.falcon.service.hearigaids.config.side.Side;

import java.util.List;

public interface HearingAidListeners {

    /**
     * Battery levels arrive either as one read covering both sides at once or as a change for a
     * single side.
     */
    interface PairListener {
        void onBatteryLevelsRead(int leftLevel, int rightLevel);
        void onBatteryLevelChanged(Side side, int level);
    }

    interface StateListener {
        void onConnectionFlowStateChanged(ConnectionState connectionState);
    }

    interface ConnectionStateListener {
        void onConnectionStateReady(ConnectionState2 connectionState);
    }

    interface RefreshListener {
        void onRefresh();
    }

    interface ArrayListener {
        void onFinetuningChanged(int[] value);
        void onFinetuningRead(int[] value);
    }

    interface SettingListener {
        void onFwUpdateStateChanged(Side side, ChannelSetting setting);
    }

    interface ActionListener {
        void onAction();
    }

    /**
     * Because this extends ConnectionListener, implementers must also provide the four connection
     * callbacks, and an instance can be passed to addConnectionListener too.
     */
    interface PhaseListener extends ConnectionListener {

        void onPhaseIndex(int phaseIndex);

        void onSelectedProgramChanged(HearingAidProgram program);

        void onPhaseItems(List<HearingAidProgram> programs);

        void onPhaseArray(int[] state);

        void onPhaseItemRemoved(HearingAidProgram program);
    }

    interface PositionListener {

        void onPositionChanged(Side side, int index, int position);
    }

    interface IntListener {
        void onIntChanged(int value);
    }

    /**
     * Each change callback has a removal counterpart, in an index-and-status form and a plain
     * connected-flag form, all scoped to one Side.
     */
    interface ConnectionListener {

        void onConnectionIndexChanged(Side side, int index, int status);
        void onConnectionIndexRemoved(Side side, int index, int status);
        void onConnectionChanged(Side side, boolean connected);
        void onConnectionRemoved(Side side, boolean connected);
    }

    void setPhaseIndex(int index);

    void attachContext(Context serviceContext);

    void addAdapterSource(BluetoothAdapterSource source);

    /**
     * Unlike the other remove methods, this one identifies the registration by Side rather than by
     * listener instance.
     */
    void removePositionListener(Side side);

    void updatePhase(Side side, int completed, int verify, boolean reset);

    /**
     * Position listeners are registered per Side, which matches removal by Side alone.
     */
    void addPositionListener(Side side, PositionListener listener);

    void setSideState(Side side, boolean ensure, boolean state);

    void addDeviceListener(PairListener listener);

    void addStateListener(StateListener listener);

    void addConnectionStateListener(ConnectionStateListener listener);

    void addRefreshListener(RefreshListener listener);

    void addArrayListener(ArrayListener listener);

    void addSettingListener(SettingListener listener);

    void addActionListener(ActionListener listener);

    void addPhaseListener(PhaseListener listener);

    /**
     * Binds a phase listener to an index, separately from addPhaseListener, which takes no index.
     */
    void setSidePhase(PhaseListener listener, int index);

    void addIntListener(IntListener listener);

    void addConnectionListener(ConnectionListener listener);

    /**
     * Returns the same enum that HearingAidService.getConnectionType derives from a left and right
     * device.
     */
    ConnectionState2 getConnectionType();

    ConnectionState getSideState();

    void removeAdapterSource(BluetoothAdapterSource source);

    void removeDeviceListener(PairListener listener);

    void removeStateListener(StateListener listener);

    void removeRefreshListener(RefreshListener listener);

    void removeArrayListener(ArrayListener listener);

    void removeSettingListener(SettingListener listener);

    void removeActionListener(ActionListener listener);

    void removePhaseListener(PhaseListener listener);

    void removeIntListener(IntListener listener);

    void removeConnectionListener(ConnectionListener listener);

    boolean isSideReady(Side side);

    void disconnect();

    void notifyPair(PairListener listener);

    void notifyState(StateListener listener);

    void notifyArray(ArrayListener listener);

    void notifyPhase(PhaseListener listener);

    void notifyConnection(ConnectionListener listener);

    void refreshPhase(PhaseListener listener);

    void refreshConnection(ConnectionListener listener);
}
