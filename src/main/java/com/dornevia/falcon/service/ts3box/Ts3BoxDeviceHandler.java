package com.dornevia.falcon.service.ts3box;

/**
 * Events of the TV box: scan results, connection and firmware upgrade.
 */
public interface Ts3BoxDeviceHandler {

    void onSoftwareVersionRead(byte[] streamingId, byte[] version);

    /**
     * The box is ready for a connection.
     */
    void disconnect();

    /**
     * The box reports this version after an installation.
     */
    void onResponseRead(byte[] version);

    /**
     * Connected; the firmware upgrade has started.
     */
    void connect2();

    void onDeviceDisconnected(String deviceId);

    void onFirmwareUpToDate();

    void onFirmwareUpdateError(UpdateErrorType error);

    void onFirmwareUpdateProgress(float percentage);

    void onFirmwareUpdateCompleted();
}
