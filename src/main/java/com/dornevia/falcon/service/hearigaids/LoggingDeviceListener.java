/*
 * Implements HearingAidsListener by splitting its callbacks between two delegates. Connection,
 * program-change, volume, mixer, mute, fine-tuning and TV pairing events go to the
 * DeviceEventListener. Firmware, PnP, manufacturer, model name, device data, program and config
 * reads, plus initialization failure, go to the ReadListener. Most methods write a verbose log
 * line with TAG and the device id, then forward the arguments unchanged. onDeviceReset does
 * nothing at all, and only onDeviceDataRead guards its delegate call.
 */
package com.dornevia.falcon.service.hearigaids;

import com.dornevia.android.util.log.LogDispatcher;
import com.dornevia.falcon.service.hearigaids.ble.StatusListener;
import com.dornevia.falcon.service.hearigaids.model.DeviceConfig;
import com.dornevia.falcon.service.hearigaids.model.DeviceData;
import com.dornevia.falcon.service.hearigaids.model.DeviceProgram;
import com.dornevia.falcon.service.hearigaids.model.FirmwareVersion;
import com.dornevia.falcon.service.hearigaids.model.HearingAidDevice;

import java.util.List;

/**
 * HearingAidsListener envelope that logs events pass-through
 */
public class LoggingDeviceListener implements HearingAidsListener {

    /**
     * Log tag used for every verbose and error line written by this class.
     */
    private static final String TAG = "a";

    /**
     * Receives connection and state-change events. It is not null-checked, so it must be non-null
     * before the first of those events arrives.
     */
    private final DeviceEventListener deviceListener;
    /**
     * Receives read and initialization events; ProgramReadHandler is one implementation of this
     * interface.
     */
    private final ReadListener configListener;


    public LoggingDeviceListener(DeviceEventListener deviceListener, ReadListener configListener) {
        this.deviceListener = deviceListener;
        this.configListener = configListener;
    }

    /**
     * Forwarded without logging, as are onScanComplete, onModelNameRead and
     * onInitializationFailed.
     */
    @Override
    public void onDeviceConnecting(String deviceId) {
        deviceListener.onDeviceConnecting(deviceId);
    }

    @Override
    public void onScanComplete() {
        deviceListener.onScanComplete();
    }

    @Override
    public void onDisconnected(String deviceId) {
        LogDispatcher.verbose(TAG, "onDisconnected() | Device: " + deviceId);
        deviceListener.onDisconnected(deviceId);
    }

    @Override
    public void onDeviceConnected(String deviceId) {
        LogDispatcher.verbose(TAG, "onDeviceConnected() | Device: " + deviceId);
        deviceListener.onDeviceConnected(deviceId);
    }

    @Override
    public void onCompatibleDeviceConfirmed(String deviceId) {
        LogDispatcher.verbose(TAG, "onCompatibleDeviceConfirmed() | Device: " + deviceId);
        deviceListener.onCompatibleDeviceConfirmed(deviceId);
    }

    @Override
    public void onSoftwareVersionRead(String deviceId, String action, FirmwareVersion firmwareVersion) {
        LogDispatcher.verbose(TAG, "onSoftwareVersionRead() | Device: " + deviceId);
        // action names the firmware kind; ProgramReadHandler stores cf, mmfw and rf as patch, main
        // and loader firmware.
        configListener.onSoftwareVersionRead(deviceId, action, firmwareVersion);
    }

    @Override
    public void onPnPRead(String deviceId, HearingAidDevice pnPDevice) {
        LogDispatcher.verbose(TAG, "onPnPRead() | Device: " + deviceId);
        configListener.onPnPRead(deviceId, pnPDevice);
    }

    @Override
    public void onManufacturerRead(String deviceId, String manufacturer) {
        LogDispatcher.verbose(TAG, "onManufacturerRead() | Device: " + deviceId);
        configListener.onManufacturerRead(deviceId, manufacturer);
    }
    
    @Override
    public void onModelNameRead(String deviceId, String modifier) {
        configListener.onModelNameRead(deviceId, modifier);
    }

    @Override
    public void onDeviceDataRead(String deviceId, DeviceData deviceData) {
        LogDispatcher.verbose(TAG, "onDeviceDataRead() | Device: " + deviceId);
        // A NullPointerException thrown anywhere inside the read handler is caught and logged as
        // an error so it does not reach the caller. Other exceptions still propagate.
        try {
            configListener.onDeviceDataRead(deviceId, deviceData);
        } catch (NullPointerException e) {
            LogDispatcher.error(TAG, "HaDeviceHandler not properly shut down on disconnect", e);
        }
    }

    @Override
    public void onDeviceDataChanged(String deviceId, DeviceData deviceData) {
        LogDispatcher.verbose(TAG, "onDeviceDataChanged() | Device: " + deviceId);
        deviceListener.onDeviceDataChanged(deviceId, deviceData);
    }

    @Override
    public void onInitializationFailed(String deviceId) {
        configListener.onInitializationFailed(deviceId);
    }

    @Override
    public void onDeviceReset(String deviceId) {

    }

    /**
     * The StatusListener passes through untouched; ProgramReadHandler answers on it with onResult
     * or onError depending on where the program read stands.
     */
    @Override
    public void onProgramRead(String deviceId, DeviceProgram deviceProgram, StatusListener statusListener) {
        LogDispatcher.verbose(TAG, "onProgramRead() | Device: " + deviceId);
        configListener.onProgramRead(deviceId, deviceProgram, statusListener);
    }

    @Override
    public void onDeviceConfigRead(String deviceId, DeviceConfig deviceConfig, StatusListener statusListener) {
        LogDispatcher.verbose(TAG, "onDeviceConfigRead() | Device: " + deviceId);
        configListener.onDeviceConfigRead(deviceId, deviceConfig, statusListener);
    }

    @Override
    public void onPersonalProgramListChanged(String deviceId, List<DeviceProgram> programList) {
        LogDispatcher.verbose(TAG, "onPersonalProgramListChanged() | Device: " + deviceId);
        deviceListener.onPersonalProgramListChanged(deviceId, programList);
    }

    @Override
    public void onMutedStateChanged(String deviceId, int muteState) {
        LogDispatcher.verbose(TAG, "onMutedStateChanged() | Device: " + deviceId);
        deviceListener.onMutedStateChanged(deviceId, muteState);
    }

    @Override
    public void onProgramChange(String deviceId, DeviceData deviceData, boolean isNotified) {
        LogDispatcher.verbose(TAG, "onProgramChange() | Device: " + deviceId);
        deviceListener.onProgramChange(deviceId, deviceData, isNotified);
    }

    @Override
    public void onVolumeChange(String deviceId, DeviceData deviceData) {
        LogDispatcher.verbose(TAG, "onVolumeChange() | Device: " + deviceId);
        deviceListener.onVolumeChange(deviceId, deviceData);
    }

    @Override
    public void onSoundMixerChange(String deviceId, DeviceData deviceData) {
        LogDispatcher.verbose(TAG, "onSoundMixerChange() | Device: " + deviceId);
        deviceListener.onSoundMixerChange(deviceId, deviceData);
    }

    @Override
    public void onFinetuningChange(String deviceId, DeviceData deviceData) {
        LogDispatcher.verbose(TAG, "onFinetuningChange() | Device: " + deviceId);
        deviceListener.onFinetuningChange(deviceId, deviceData);
    }

    @Override
    public void onTvPair(String deviceId) {
        // Puts the device id inside the method-style prefix, unlike the other callbacks, which
        // append it after "Device:".
        LogDispatcher.verbose(TAG, "onTvPair(" + deviceId + ") | paired()");
        deviceListener.onTvPair(deviceId);
    }

    @Override
    public void onProgramUpdated(String deviceId, DeviceProgram deviceProgram, boolean isNotified) {
        // deviceProgram.toString() runs while the log line is built, so a null program throws
        // NullPointerException before the delegate is reached.
        LogDispatcher.verbose(TAG, "onProgramUpdated(" + deviceId + ") | " + deviceProgram.toString());
        deviceListener.onProgramUpdated(deviceId, deviceProgram, isNotified);
    }

}
