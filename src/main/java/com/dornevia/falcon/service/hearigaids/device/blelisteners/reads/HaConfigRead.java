/*
 * Checks the hearing aid config characteristic and either reports an initialization failure or
 * converts it to a DeviceConfig for the listener. The converted config is passed together with the
 * status handler given at construction.
 */
package com.dornevia.falcon.service.hearigaids.device.blelisteners.reads;

import android.bluetooth.BluetoothGattCharacteristic;

import com.dornevia.android.util.log.LogDispatcher;
import com.dornevia.falcon.service.hearigaids.HearingAidsListener;
import com.dornevia.falcon.service.hearigaids.model.DeviceConfig;
import com.dornevia.falcon.service.hearigaids.ble.StatusListener;
import com.dornevia.falcon.service.hearigaids.device.blelisteners.ReadOperation;
import com.dornevia.falcon.service.hearigaids.dorneviaBleCom.CharacteristicMessages;
import com.dornevia.falcon.service.hearigaids.characteristics.HaConfigCharacteristic;

public class HaConfigRead extends BaseCharacteristicRead implements ReadOperation {
    private static final String LOG_TAG2 = "b";

    private HaConfigCharacteristic reader;
    private StatusListener handler;


    public HaConfigRead(BluetoothGattCharacteristic characteristic, HearingAidsListener listener, String deviceId, StatusListener handler) {
        super(listener, deviceId);
        this.handler = handler;
        this.reader = new HaConfigCharacteristic(characteristic);
    }

    @Override
    public void execute() {
        // An invalid value logs a fixed message rather than its bytes and goes straight to
        // onInitializationFailed, so no config is built.
        if (!reader.isValid()) {
            LogDispatcher.debug(LOG_TAG2, CharacteristicMessages.getValues());
            getListener().onInitializationFailed(getDeviceId());
        } else {
            logOnCharacteristicRead(getDeviceId(), reader);
            // Hearing config
            DeviceConfig deviceConfig = reader.toHearingConfig();
            // The StatusListener is passed along unchanged; this class never calls it itself.
            getListener().onDeviceConfigRead(getDeviceId(), deviceConfig, handler);
        }
    }
}
