/*
 * Callbacks for values read from a hearing aid during setup: PnP identity, config, device data,
 * programs, manufacturer, firmware versions and model name, plus initialization failure.
 * LoggingDeviceListener forwards these events to an implementation such as ProgramReadHandler,
 * which stores them. ProgramReadHandler reports back through the StatusListener passed to the two
 * methods that take one.
 */
package com.dornevia.falcon.service.hearigaids;

import com.dornevia.falcon.service.hearigaids.model.DeviceConfig;
import com.dornevia.falcon.service.hearigaids.model.DeviceData;
import com.dornevia.falcon.service.hearigaids.model.DeviceProgram;
import com.dornevia.falcon.service.hearigaids.model.FirmwareVersion;
import com.dornevia.falcon.service.hearigaids.model.HearingAidDevice;
import com.dornevia.falcon.service.hearigaids.ble.StatusListener;

/**
 * Listener of data read and initialization events of hearing aid devices
 */
public interface ReadListener {
    void onPnPRead(String deviceId, HearingAidDevice pnPDevice);

    void onDeviceConfigRead(String deviceId, DeviceConfig deviceConfig, StatusListener statusListener);

    void onDeviceDataRead(String deviceId, DeviceData deviceData);

    void onProgramRead(String deviceId, DeviceProgram deviceProgram, StatusListener statusListener);

    void onManufacturerRead(String deviceId, String manufacturer);

    void onSoftwareVersionRead(String deviceId, String action, FirmwareVersion firmwareVersion);

    void onModelNameRead(String deviceId, String modelName);

    void onInitializationFailed(String deviceId);
}
