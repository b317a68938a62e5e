/*
 * Read access to shared model state: one connection state, a summary built from the left and right
 * devices, two debouncer stores, and two maps from device id to timestamped ids.
 */
package com.dornevia.falcon.service.hearigaids.api;

import com.dornevia.falcon.service.hearigaids.model.TimestampedId;
import com.dornevia.falcon.service.hearigaids.config.side.ConnectionState;
import com.dornevia.falcon.service.hearigaids.config.side.ConnectionState2;
import com.dornevia.falcon.service.hearigaids.debounce.ChannelDebouncer;
import com.dornevia.falcon.service.hearigaids.debounce.ChannelDebouncerAlt;

import java.util.Map;

public interface BaseDataModel {
    /**
     * In DataModelImpl the id is ignored, because one connection state covers all devices.
     */
    void setConnectionState(String id, ConnectionState cs);

    ConnectionState2 getSidePair();

    ConnectionState getConnectionState();

    /* debounce */
    ChannelDebouncer getProgramStore();

    ChannelDebouncerAlt getSettingsStore();

    Map<String, TimestampedId> getPendingDevices();

    Map<String, TimestampedId> getActiveDevices();
}
