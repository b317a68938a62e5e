/*
 * Callbacks for hearing aid scan, connection, program, mute, volume, mixer, fine-tuning and TV
 * pairing events, each keyed by a device id except scan completion. LoggingDeviceListener hands
 * these events to an implementation and logs most of them first, but it never calls onDeviceReset.
 */
package com.dornevia.falcon.service.hearigaids;

import com.dornevia.falcon.service.hearigaids.model.DeviceData;
import com.dornevia.falcon.service.hearigaids.model.DeviceProgram;

import java.util.List;

/**
 * Listener of hearing aid connection and state change events
 */
public interface DeviceEventListener {


    void onScanComplete();

    void onDeviceConnecting(String deviceId);

    void onPersonalProgramListChanged(String deviceId, List<DeviceProgram> programList);

    /**
     * deviceData and isNotified reach the implementation exactly as LoggingDeviceListener received
     * them.
     */
    void onProgramChange(String deviceId, DeviceData deviceData, boolean isNotified);

    void onProgramUpdated(String deviceId, DeviceProgram deviceProgram, boolean isNotified);

    void onMutedStateChanged(String deviceId, int muteState);

    void onDisconnected(String deviceId);

    void onDeviceDataChanged(String deviceId, DeviceData deviceData);

    void onDeviceReset(String deviceId);

    void onVolumeChange(String deviceId, DeviceData deviceData);

    void onDeviceConnected(String deviceId);

    void onSoundMixerChange(String deviceId, DeviceData deviceData);

    void onCompatibleDeviceConfirmed(String deviceId);

    void onFinetuningChange(String deviceId, DeviceData deviceData);

    void onTvPair(String deviceId);
}
