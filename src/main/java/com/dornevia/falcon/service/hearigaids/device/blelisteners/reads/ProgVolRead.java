/*
 * Checks the program and volume characteristic and, when it is valid, converts it into DeviceData
 * for the listener. An invalid value is treated as a failed initialization for the device.
 */
package com.dornevia.falcon.service.hearigaids.device.blelisteners.reads;

import android.bluetooth.BluetoothGattCharacteristic;

import com.dornevia.android.util.log.LogDispatcher;
import com.dornevia.falcon.service.hearigaids.HearingAidsListener;
import com.dornevia.falcon.service.hearigaids.model.DeviceData;
import com.dornevia.falcon.service.hearigaids.device.blelisteners.ReadOperation;
import com.dornevia.falcon.service.hearigaids.dorneviaBleCom.CharacteristicMessages;
import com.dornevia.falcon.service.hearigaids.characteristics.ProgramVolumeCharacteristic;

public class ProgVolRead extends BaseCharacteristicRead implements ReadOperation {
    private static final String LOG_TAG4 = "g";

    private ProgramVolumeCharacteristic reader;

    public ProgVolRead(BluetoothGattCharacteristic characteristic, HearingAidsListener listener, String deviceId) {
        super(listener, deviceId);
        this.reader = new ProgramVolumeCharacteristic(characteristic);
    }

    @Override
    public void execute() {
        // The invalid branch logs a fixed message instead of the bytes and reports no data.
        if (!reader.isValid()) {
            LogDispatcher.debug(LOG_TAG4, CharacteristicMessages.getSleep());
            getListener().onInitializationFailed(getDeviceId());
        } else {
            // Unlike the config and program reads, no status handler is passed on, because the
            // factory builds this read without one.
            logOnCharacteristicRead(getDeviceId(), reader);
            // Device Data
            DeviceData deviceData = reader.toHearingProgram();
            getListener().onDeviceDataRead(getDeviceId(), deviceData);
        }
    }
}
