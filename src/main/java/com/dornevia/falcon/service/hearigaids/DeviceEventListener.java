package com.dornevia.falcon.service.hearigaids;

import com.dornevia.falcon.service.hearigaids.model.DeviceData;
import com.dornevia.falcon.service.hearigaids.model.DeviceProgram;

import java.util.List;

/**
 * Listener of hearing aid connection and state change events
 */
public interface DeviceEventListener {


    /**
     * Receives the connection and state events. Data-read and initialization events go through
     * ReadListener instead, and LoggingDeviceListener splits calls between the two.
     */
    void onScanComplete();

    void onDeviceConnecting(String deviceId);

    void onPersonalProgramListChanged2(String deviceId, List<DeviceProgram> programList);

    void onProgramChange2(String deviceId, DeviceData deviceData, boolean isNotified);

    void onProgramUpdated2(String deviceId, DeviceProgram deviceProgram, boolean isNotified);

    void onMutedStateChanged2(String deviceId, int muteState);

    void onDisconnected2(String deviceId);

    void onDeviceDataChanged2(String deviceId, DeviceData deviceData);

    void onDeviceReset(String deviceId);

    void onVolumeChange2(String deviceId, DeviceData deviceData);

    void onDeviceConnected3(String deviceId);

    void onSoundMixerChange2(String deviceId, DeviceData deviceData);

    void onCompatibleDeviceConfirmed2(String deviceId);

    void onFinetuningChange2(String deviceId, DeviceData deviceData);

    void onTvPair2(String deviceId);
}
